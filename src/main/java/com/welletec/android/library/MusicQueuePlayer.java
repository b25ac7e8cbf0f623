/*
 * Plays a list of tracks in order on the shared engine. prepare loads every track, makes the
 * chosen one current and, if a later track exists, prepares it as next and turns looping off on
 * the current one. The last track in the list loops. Status uses 0 reset, 1 playing and 2 paused,
 * and promoteNext resumes a new current track only while playing.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audioresource.MusicDataProxy;

public class MusicQueuePlayer {
	@NativeUse
	public void selectStage(int index) {

	}
	@NativeUse
	public void setStageCap(int cap) {

	}

	@NativeUse
	public synchronized void prepare(String names[] ,float volume, int index) {
		// Releases any previous queue and creates a fresh listener before the new tracks are
		// loaded.
		reset();
		this.volume = volume;
		lastIndex = -1;
		this.index = -1;
		if (names.length > 0) {
			lastIndex = names.length - 1;
			this.index = index;
			// An out-of-range start index is clamped to the last track; e.g. 3 names with index 5
			// gives 2, so that track loops alone. An empty array leaves handles null and nothing
			// prepared.
			if ((this.index > lastIndex)||(this.index < 0)) this.index = lastIndex;
			handles = new int[names.length];
			for (int i=0;i<names.length;i++) {
				handles[i] = audio.load(new MusicDataProxy(names[i]));
			}
			prepareNext();
			// The state is still 0 after reset, so the new current track waits for play.
			promoteNext();
			// if another track follows, queue it and let the current one end
			if (advanceIndex()) {
				prepareNext();
				audio.setLooping(currentHandle, false);
			}
		}
	}

	@NativeUse
	public synchronized void setVolume(float volume) {
		this.volume = volume;
		audio.setVolume(currentHandle, this.volume);
	}

	@NativeUse
	public synchronized void pause() {
		if (state != 2) {
			audio.pause(currentHandle);
			state = 2;
		}
	}

	@NativeUse
	public synchronized void play() {
		if (state != 1) {
			audio.resume(currentHandle);
			state = 1;
		}
	}

	@NativeUse
	public void release() {
		reset();
	}

	protected int[] handles;
	protected int currentHandle;
	protected int nextHandle;
	protected float volume;

	int lastIndex;
	int index;

	int state; 
	int reserved;

	private QueueListener listener;
	final AudioEngine audio = MusicInterface.audioInterface;	

	private void reset() {
		listener = new QueueListener(this);
		if (currentHandle > 0) audio.release(currentHandle);
		if (nextHandle > 0) audio.release(nextHandle);
		if (handles != null) {
			for (int handle: handles) {
				audio.unload(handle);
			}
		}
		handles = null;
		state = 0;
		currentHandle = 0;
		nextHandle = 0;
	}

	protected void promoteNext() {
		currentHandle = nextHandle;
		nextHandle = 0;
		if (currentHandle!= 0) {
			audio.setVolume(currentHandle, volume);
			audio.setLooping(currentHandle, true);
			if (state == 1) audio.resume(currentHandle);
		}
	}

	protected boolean advanceIndex() {
		if ((index + 1) <= lastIndex) {
			index++;
			return true;
		}
		return false;
	}

	/**
	 * Requires handles to be loaded and index within 0..lastIndex.
	 */
	protected void prepareNext() {
		nextHandle = audio.prepare(handles[index], listener);
	}
}
