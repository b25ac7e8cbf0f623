package com.welletec.android.library;

/**
 * One of a SoundInterface's players. state is 0 when free, 1 when reserved and 2 once started;
 * active is false while paused.
 */
class SoundChannel
{
	final SoundInterface owner;
	int state;
	boolean active;
	int streamId;
	SoundBuffer buffer;

	private boolean looping;
	private float rate = 1.0f;
	private float volume = 1.0f;
	private long startedAt;
	private long pausedAt;

	SoundChannel( SoundInterface owner )
	{
		this.owner = owner;
	}

	void start( SoundBuffer b )
	{
		buffer = b;
		// Volume, looping and rate set before start apply to the new stream.
		streamId = b.engine.play( b.soundId, volume, looping, rate );
		startedAt = b.engine.playClock();
		state = 2;
		active = true;
	}

	void stop()
	{
		// Only a started channel has a stream to stop; a reserved one is just freed.
		if( state >= 2 )
		{
			buffer.engine.stop( streamId );
		}
		state = 0;
		active = false;
	}

	/**
	 * Pauses or resumes the play time; time spent paused is not played.
	 */
	void setActive( boolean a )
	{
		if( active != a )
		{
			long now = buffer.engine.playClock();
			if( a )
			{
				// Shifts the start by the pause. For example, started at 1000, paused at 3000 and
				// resumed at 5000, the start becomes 3000 and 2000 ms count as played.
				startedAt += now - pausedAt;
			}
			else
			{
				pausedAt = now;
			}
			active = a;
		}
	}

	/**
	 * A started sound that does not loop has finished once it has played its length at its rate,
	 * leaving out the time it and its engine were paused; a paused one is not finished.
	 */
	boolean isFinished()
	{
		if( state < 2 || looping || !active )
		{
			return false;
		}
		// The duration is divided by rate: at rate 2, a 2000 ms sound finishes after 1000 ms.
		return buffer.engine.playClock() - startedAt >= buffer.durationMs() / rate;
	}

	void setLooping( boolean loop )
	{
		looping = loop;
		// Before start the value is only kept; start applies it to the stream.
		if( state >= 2 )
		{
			buffer.engine.setLoop( streamId, loop );
		}
	}

	void setRate( float rate )
	{
		this.rate = rate;
		if( state >= 2 )
		{
			buffer.engine.setRate( streamId, rate );
		}
	}

	void setVolume( float volume )
	{
		this.volume = volume;
		if( state >= 2 )
		{
			buffer.engine.setVolume( streamId, volume );
		}
	}
}
