package com.welletec.android.library;

import com.welletec.android.library.audioresource.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundEngine;

/**
 * One sound loaded into an engine for a SoundInterface's buffer slot.
 */
class SoundBuffer
{
	final SoundInterface owner;
	final SoundEngine engine;
	final int soundId;
	final SoundDataProxy data;

	SoundBuffer( SoundInterface owner, SoundEngine engine, int soundId, SoundDataProxy data )
	{
		this.owner = owner;
		this.engine = engine;
		this.soundId = soundId;
		this.data = data;
	}

	/**
	 * The sound's length in milliseconds at normal rate.
	 */
	long durationMs()
	{
		// Frames over rate, in long arithmetic. For example, 88200 frames at 44100 give 2000 ms; a
		// rate of 0 gives 0.
		return data.mRate > 0 ? data.mNumFrames * 1000L / data.mRate : 0;
	}

	void unload()
	{
		engine.unload( soundId );
	}

	void waitUntilLoaded()
	{
		engine.waitUntilLoaded( soundId );
	}
}
