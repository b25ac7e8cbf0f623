/*
 * Wraps one music track on the shared engine: the constructor loads the data and prepares a
 * playback handle, and the public methods drive that handle under a private lock. PlayerState
 * keeps status (0 stopped, 1 playing, 2 paused), position, volume and looping, so settings made
 * while no handle exists are reapplied when play prepares one again. A dataHandle of -1 means
 * nothing is loaded, and a handle of 0 or below means no playback handle.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audioresource.MusicDataProxy;

public class MusicPlayer {
	@NativeUse
	public MusicPlayer(String name) {
		synchronized (lock ) {
			dataHandle = audio.load(new MusicDataProxy(name));
			prepare();
		}
	}

	protected void prepare() {
		if (dataHandle < 0) return;
		handle = audio.prepare(dataHandle, new PlaybackListener(this));
		// The prepared flag is set only for a positive handle; a failed prepare leaves it at 0.
		if (handle > 0) prepared = 1;

	}

	/**
	 * Not locked. Releases the playback handle before unloading its data, also when preparing
	 * failed, and always installs a fresh PlayerState.
	 */
	protected void reset() {
		if (prepared!=0 || dataHandle >= 0) {
			if (handle > 0) {
				audio.release(handle);
				handle = 0;
			}
			if (dataHandle >= 0) {
				audio.unload(dataHandle);
				dataHandle = -1;
			}
			prepared = 0;
		}
		state = new PlayerState(this);
	}

	@NativeUse
	public double getTime() {
		synchronized (lock ) {
			if (handle > 0) state.positionMs = audio.getCurrentPosition(handle);
			// Reads the live position when a handle exists, otherwise the last stored one, and
			// converts milliseconds to seconds, e.g. 2500 gives 2.5.
			return (float)state.positionMs/1000;
		}
	}

	@NativeUse
	public boolean isPlaying() {
		synchronized (lock) {
			return state.status == 1;
		}
	}

	@NativeUse
	public synchronized void pause() {
		synchronized (lock ) {
			if ((state.status == 1)&&(handle > 0)) audio.pause(handle);
			state.status = 2;
		}
	}

	@NativeUse
	public void play() {
		synchronized (lock ) {
			if (state.status != 1) {
				// the handle is released on stop, so prepare it again
				if (handle==0) {
					handle = audio.prepare(dataHandle, new PlaybackListener(this));
					if (handle > 0) {
						audio.setVolume(handle, state.volume);
						audio.setLooping(handle, state.looping);
					}
				}
				if (handle > 0) audio.resume(handle);
			}
			state.status = 1;
		}
	}

	@NativeUse
	public void release() {
		reset();
	}

	@NativeUse
	public void setLoops(boolean v) {
		synchronized (lock ) {
			state.looping = v;
			if (handle > 0) audio.setLooping(handle, state.looping);
		}
	}

	@NativeUse
	public void setTime(double timeMs) {
		// The argument is multiplied by 1000 before being stored as milliseconds, so 1.5 becomes
		// 1500, the same seconds scale getTime returns.
		int p = (int) (timeMs * 1000.0);
		synchronized (lock ) {
			state.positionMs=p;
			if (handle > 0 ) audio.seekTo(handle, state.positionMs);
		}
	}

	@NativeUse
	public void setVolume(float volume) {
		synchronized (lock ) {
			state.volume = volume;
			if (handle > 0 ) audio.setVolume(handle, state.volume);
		}
	}

	@NativeUse
	public void stop() {
		synchronized (lock ) {
			// The handle is released only when not already stopped; clearing it to 0 is what makes
			// the next play prepare a new handle.
			if (state.status != 0 ) {
				if (handle > 0 ) audio.release(handle);
				handle = 0;
			}
			state.status = 0;
			state.positionMs = 0;
		}
	}

	protected int prepared;
	int position; 
	int handle;

	private int dataHandle = -1;
	private Object lock = new Object();
	/**
	 * Captures whatever engine MusicInterface holds at construction time, so a player built before
	 * the engine exists keeps null.
	 */
	final AudioEngine audio = MusicInterface.audioInterface;

	/*package*/ PlayerState state = new PlayerState(this);
}
