package unnamed;

import android.content.Context;
import android.media.AudioManager;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;

/**
 * Looks after the engine's audio for the activity: audio is ready while the activity holds the
 * audio focus, and the engine's tracks play only while the activity runs.
 */
public class TrackManager implements AudioManager.OnAudioFocusChangeListener
{
	/**
	 * The manager that last asked for focus, kept static so onActivityStop can give the focus back
	 * without an instance.
	 */
	private static TrackManager focusHolder;

	private final FatAppActivity activity;
	private final AudioManager audioManager;

	public TrackManager()
	{
		activity = Gateway.getActivity();
		audioManager = (AudioManager) activity.getSystemService( Context.AUDIO_SERVICE );
	}

	public void onResume()
	{
		int result = audioManager.requestAudioFocus( this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN );
		// Recorded even when the request is refused, so a later stop still abandons it.
		focusHolder = this;
		activity.onAudioReady( result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED );
	}

	public void onPause()
	{
	}

	@Override
	public void onAudioFocusChange( int focusChange )
	{
		// Any change but a full gain, transient losses included, marks audio as not ready.
		activity.onAudioReady( focusChange == AudioManager.AUDIOFOCUS_GAIN );
	}

	public void startTracks()
	{
		FatApp.audioFactory.setSuspended( false );
	}

	public void stopTracks()
	{
		FatApp.audioFactory.setSuspended( true );
	}

	public void destroy()
	{
		audioManager.abandonAudioFocus( this );
		// Cleared only if still this manager, so destroying an older one keeps a newer holder.
		if( focusHolder == this )
		{
			focusHolder = null;
		}
	}

	/**
	 * A stopped activity gives the audio focus back.
	 */
	public static void onActivityStop()
	{
		if( focusHolder != null )
		{
			focusHolder.audioManager.abandonAudioFocus( focusHolder );
			focusHolder = null;
		}
	}
}
