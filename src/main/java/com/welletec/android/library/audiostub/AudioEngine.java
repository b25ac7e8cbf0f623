/*
 * load has the factory copy a track's asset to a file and keeps the path at the next index;
 * prepare makes a MediaPlayer for that path and stores it under a new handle, and its completion
 * calls the given listener. Every other call looks the handle up and does nothing for an unknown
 * one. Each method locks the engine, so its lists change for one caller at a time; shutdown
 * releases every player and leaves the factory's list.
 */
package com.welletec.android.library.audiostub;

import android.media.MediaPlayer;
import android.util.SparseArray;

import com.welletec.android.library.audioresource.MusicDataProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's music on Android's MediaPlayer. A data handle (0 or more, -1 when the asset is
 * missing) names a loaded track; a playback handle (above 0, 0 on failure) is one prepared player
 * of it, paused until resumed.
 */
public class AudioEngine
{
	/**
	 * Told when a track that does not loop reaches its end.
	 */
	public interface Listener
	{
		void onTrackEnded( int handle );
	}

	private final AudioFactory factory;
	/**
	 * Indexed by data handle; an unloaded slot is set to null, not removed, so later handles keep
	 * their index.
	 */
	private final List<String> files = new ArrayList<String>();
	/**
	 * Live players by playback handle; a handle leaves only on release or shutdown.
	 */
	private final SparseArray<MediaPlayer> players = new SparseArray<MediaPlayer>();
	/**
	 * Players paused by setSuspended(true), to be started again by setSuspended(false).
	 */
	private final List<MediaPlayer> suspended = new ArrayList<MediaPlayer>();
	/**
	 * Incremented before use, so the first handle is 1 and 0 stays free to mean failure.
	 */
	private int lastHandle;

	AudioEngine( AudioFactory factory )
	{
		this.factory = factory;
	}

	public synchronized int load( MusicDataProxy data )
	{
		String file = factory.file( data.mName );
		if( file == null )
		{
			return -1;
		}
		files.add( file );
		// The first track loaded gets 0, the next 1; loading the same name again gives a new
		// index.
		return files.size() - 1;
	}

	public synchronized void unload( int dataHandle )
	{
		if( dataHandle >= 0 && dataHandle < files.size() )
		{
			files.set( dataHandle, null );
		}
	}

	public synchronized int prepare( int dataHandle, final Listener listener )
	{
		// An unknown or unloaded data handle gives 0 without making a player.
		if( dataHandle < 0 || dataHandle >= files.size() || files.get( dataHandle ) == null )
		{
			return 0;
		}
		MediaPlayer player = new MediaPlayer();
		try
		{
			player.setDataSource( files.get( dataHandle ) );
			// prepare() blocks until ready, so the player is prepared but not started on return;
			// on failure it is released before 0 is returned.
			player.prepare();
		}
		catch( Exception e )
		{
			player.release();
			return 0;
		}
		// Handles are not reused: after 1 and 2 the next is 3, even if 1 was released.
		final int handle = ++lastHandle;
		player.setOnCompletionListener( new MediaPlayer.OnCompletionListener()
		{
			public void onCompletion( MediaPlayer mp )
			{
				listener.onTrackEnded( handle );
			}
		} );
		players.put( handle, player );
		return handle;
	}

	public synchronized void release( int handle )
	{
		MediaPlayer player = players.get( handle );
		if( player != null )
		{
			players.remove( handle );
			// Also dropped from suspended, so setSuspended(false) never starts a released player.
			suspended.remove( player );
			player.release();
		}
	}

	public synchronized int getCurrentPosition( int handle )
	{
		MediaPlayer player = players.get( handle );
		return player == null ? 0 : player.getCurrentPosition();
	}

	public synchronized void pause( int handle )
	{
		MediaPlayer player = players.get( handle );
		// Skipped unless the player is playing.
		if( player != null && player.isPlaying() )
		{
			player.pause();
		}
	}

	public synchronized void resume( int handle )
	{
		MediaPlayer player = players.get( handle );
		if( player != null )
		{
			// Also the first start of a freshly prepared player.
			player.start();
		}
	}

	public synchronized void setVolume( int handle, float volume )
	{
		MediaPlayer player = players.get( handle );
		if( player != null )
		{
			player.setVolume( volume, volume );
		}
	}

	public synchronized void setLooping( int handle, boolean looping )
	{
		MediaPlayer player = players.get( handle );
		if( player != null )
		{
			player.setLooping( looping );
		}
	}

	public synchronized void seekTo( int handle, int positionMs )
	{
		MediaPlayer player = players.get( handle );
		if( player != null )
		{
			player.seekTo( positionMs );
		}
	}

	/**
	 * Pauses the players that are playing, and later starts the same ones again.
	 */
	synchronized void setSuspended( boolean suspend )
	{
		if( suspend )
		{
			for( int i = 0; i < players.size(); i++ )
			{
				MediaPlayer player = players.valueAt( i );
				// Only players playing at that moment are recorded, so one the game had paused
				// stays paused when suspension ends.
				if( player.isPlaying() )
				{
					player.pause();
					suspended.add( player );
				}
			}
		}
		else
		{
			for( MediaPlayer player : suspended )
			{
				player.start();
			}
			// Cleared so a second setSuspended(false) starts nothing.
			suspended.clear();
		}
	}

	public synchronized void shutdown()
	{
		for( int i = 0; i < players.size(); i++ )
		{
			players.valueAt( i ).release();
		}
		players.clear();
		suspended.clear();
		files.clear();
		// Deregistered so the factory's setSuspended no longer reaches this engine.
		factory.removed( this );
	}
}
