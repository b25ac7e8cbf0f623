package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioEngine;

/**
 * A player whose track ends stops, unless it loops.
 */
class PlaybackListener implements AudioEngine.Listener
{
	private final MusicPlayer player;

	PlaybackListener( MusicPlayer player )
	{
		this.player = player;
	}

	public void onTrackEnded( int handle )
	{
		// Only the end of this player's current handle counts; ends of older handles are ignored.
		if( handle == player.handle && !player.state.looping )
		{
			player.stop();
		}
	}
}
