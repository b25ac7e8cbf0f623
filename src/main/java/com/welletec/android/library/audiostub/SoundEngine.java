/*
 * load hands the asset's cached file to a SoundPool whose load callback marks the id in loaded and
 * wakes waiters; waitUntilLoaded blocks on that set for up to five seconds. Play and the stream
 * calls pass straight to the pool, with looping as -1 (forever) or 0 (once). The play clock stops
 * while the factory suspends the engine, so callers can time streams the pool reports nothing
 * about.
 */
package com.welletec.android.library.audiostub;

import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.SystemClock;
import android.util.SparseBooleanArray;

import com.welletec.android.library.audioresource.SoundDataProxy;

/**
 * The engine's sounds on Android's SoundPool. A sound id above 0 names a loaded sound (0 when
 * the asset is missing); a stream id is one playing instance.
 */
public class SoundEngine
{
	private static final long kLoadWaitMs = 5000;

	private final AudioFactory factory;
	private final SoundPool pool;
	/**
	 * Ids whose load finished; also the monitor that waiters block on, locked apart from the
	 * engine itself.
	 */
	private final SparseBooleanArray loaded = new SparseBooleanArray();
	/**
	 * -1 when not suspended, else the uptime at which suspension began.
	 */
	private long suspendedAt = -1;
	/**
	 * Total milliseconds of finished suspensions, which playClock subtracts.
	 */
	private long suspendedFor;

	SoundEngine( AudioFactory factory, int maxStreams )
	{
		this.factory = factory;
		// At least one stream, so a descriptor giving 0 or less still yields a usable pool.
		pool = new SoundPool.Builder()
				.setMaxStreams( Math.max( 1, maxStreams ) )
				.setAudioAttributes( new AudioAttributes.Builder().setUsage( AudioAttributes.USAGE_GAME ).build() )
				.build();
		pool.setOnLoadCompleteListener( new SoundPool.OnLoadCompleteListener()
		{
			public void onLoadComplete( SoundPool soundPool, int sampleId, int status )
			{
				synchronized( loaded )
				{
					// Marked whatever the status, so a failed load also ends the wait.
					loaded.put( sampleId, true );
					loaded.notifyAll();
				}
			}
		} );
	}

	public int load( SoundDataProxy data )
	{
		String file = factory.file( data.mName );
		// For a missing asset 0 is returned, and waitUntilLoaded returns at once because it waits
		// only for ids above 0.
		return file == null ? 0 : pool.load( file, 1 );
	}

	/**
	 * Waits a while at most for the sound's data, as a sound that never loads would hold the game.
	 */
	public void waitUntilLoaded( int soundId )
	{
		long end = System.currentTimeMillis() + kLoadWaitMs;
		synchronized( loaded )
		{
			// The deadline is checked on each pass, since a wake-up may be for another id.
			while( soundId > 0 && !loaded.get( soundId ) && System.currentTimeMillis() < end )
			{
				try
				{
					// At least 1 ms, because wait(0) would wait without a time limit.
					loaded.wait( Math.max( 1, end - System.currentTimeMillis() ) );
				}
				catch( InterruptedException e )
				{
					// An interrupt ends the wait even if the sound is still loading.
					return;
				}
			}
		}
	}

	public void unload( int soundId )
	{
		pool.unload( soundId );
		synchronized( loaded )
		{
			loaded.delete( soundId );
		}
	}

	public int play( int soundId, float volume, boolean loop, float rate )
	{
		// Same volume on both sides, priority 1; the pool returns 0 when the stream could not
		// start.
		return pool.play( soundId, volume, volume, 1, loop ? -1 : 0, rate );
	}

	public void pause( int streamId )
	{
		pool.pause( streamId );
	}

	public void resume( int streamId )
	{
		pool.resume( streamId );
	}

	public void stop( int streamId )
	{
		pool.stop( streamId );
	}

	public void setVolume( int streamId, float volume )
	{
		pool.setVolume( streamId, volume, volume );
	}

	public void setRate( int streamId, float rate )
	{
		pool.setRate( streamId, rate );
	}

	public void setLoop( int streamId, boolean loop )
	{
		pool.setLoop( streamId, loop ? -1 : 0 );
	}

	/**
	 * The engine's play time in milliseconds: the time since boot less the time spent suspended.
	 */
	public synchronized long playClock()
	{
		long now = SystemClock.uptimeMillis();
		// Suspended from uptime 10,000 to 12,000 and again since 15,000: at 16,000 the clock reads
		// 16,000 - 2,000 - 1,000 = 13,000.
		return now - suspendedFor - (suspendedAt < 0 ? 0 : now - suspendedAt);
	}

	synchronized void setSuspended( boolean suspend )
	{
		if( suspend )
		{
			pool.autoPause();
			// A repeated suspend keeps the first start, so no suspended time drops out of the
			// count.
			if( suspendedAt < 0 )
			{
				suspendedAt = SystemClock.uptimeMillis();
			}
		}
		else
		{
			pool.autoResume();
			// A resume without a suspend leaves the clock unchanged.
			if( suspendedAt >= 0 )
			{
				suspendedFor += SystemClock.uptimeMillis() - suspendedAt;
				suspendedAt = -1;
			}
		}
	}

	public void shutdown()
	{
		pool.release();
		factory.removed( this );
	}
}
