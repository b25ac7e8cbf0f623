package com.welletec.android.library;

/**
 * What a MusicPlayer keeps across its playback handles: status (0 stopped, 1 playing, 2 paused),
 * position, volume and looping.
 */
class PlayerState
{
	final MusicPlayer player;
	/**
	 * A new state is stopped at position 0, at full volume, and not looping.
	 */
	int status;
	int positionMs;
	float volume = 1.0f;
	boolean looping;

	PlayerState( MusicPlayer player )
	{
		this.player = player;
	}
}
