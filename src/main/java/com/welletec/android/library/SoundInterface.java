/*
 * Manages a fixed pool of sound channels and buffer slots sized by the SoundDescriptor limits.
 * Native code loads buffers by 1-based id, reserves a free channel index, then plays a buffer on
 * it and controls it by that index. Channel state 0 means free, 1 means reserved, and 2 or more
 * means pause, resume and stop will act on its stream. Channel methods synchronize on this object,
 * while bufferData and waitOnBuffer do not.
 */
package com.welletec.android.library;

import android.util.Log;

import com.welletec.android.library.audioresource.SoundDataProxy;
import com.welletec.android.library.audiostub.SoundDescriptor;
import com.welletec.android.library.audiostub.SoundEngine;
import com.welletec.android.library.audiostub.SoundLimits;

public class SoundInterface {

	void log(String s) {
		Log.i("SIt",s);
	}

	boolean isPlayerBusy(int index) {
		// Returns the channel's isFinished result, so a finished channel counts as reusable in
		// obtainUnusedPlayer and hasStopped.
		return players[index].isFinished();
	}

	@NativeUse
	void bufferData(int index,SoundDataProxy data) {
		// buffer ids from native code start at 1
		index--;
		// Ids outside 1..maxBuffers are ignored; e.g. id 1 maps to slot 0.
		if ((index < 0)||(index >= buffers.length)) return;
		if (data == null) {
			if (buffers[index] != null) {
				bufferNames[index] = null;
				buffers[index].unload();
				buffers[index] = null;
			}
		} else {
			bufferNames[index] = data.mName;
			buffers[index] = new SoundBuffer(this,backend,backend.load(data),data);
		}
	}

	@NativeUse
	int[] getLimits() {
		// Native code receives the limits in this fixed order: players, buffers, streams.
		int[] result = new int[] {
				limits.maxPlayers,
				limits.maxBuffers,
				limits.maxStreams
		};
		return result;
	}

	@NativeUse
	synchronized boolean hasStopped(int index) {
		return (players[index].state<=0)||(isPlayerBusy(index));
	}

	@NativeUse
	synchronized int obtainUnusedPlayer() {
		int max = limits.maxPlayers;
		for (int i=0;i<max;++i) {
			// Finished channels are reclaimed during the scan. The first free one is marked
			// reserved and returned, or -1 when every channel is in use.
			if ((players[i].state != 0)&&(isPlayerBusy(i))) players[i].state = 0;
			if (players[i].state == 0) {
				players[i].state = 1;
				return i;
			}
		}
		log("Failed to find unused player");
		return -1;
	}

	@NativeUse
	synchronized void pause(int index) {
		if (players[index].state >= 2) {
			players[index].buffer.engine.pause(players[index].streamId);
			players[index].setActive(false);
		}
	}

	@NativeUse
	synchronized boolean play(int index, int buffer) {
		// Buffer ids are 1-based like bufferData. An unknown or empty slot frees the reserved
		// channel and returns false.
		buffer--;
		SoundBuffer b = null;
		if ((buffer >= 0)&&(buffer<buffers.length)) b = buffers[buffer];
		boolean result=false;
		if (b != null) {
			players[index].start(b);
			result = true;
			int max = limits.maxPlayers;
			int group = players[index].streamId;
			// stop any other player that uses the same stream
			for (int i=0;i<max;++i) {
				if ((i!=index)&&(players[i].state>0)) {
					if (players[i].streamId==group) players[i].stop();
				}
			}
		} else {
			players[index].state=0;
		}
		return result;
	}

	@NativeUse
	void release() {
		if (backend != null) backend.shutdown();
		players = null;
		buffers = null;
		bufferNames = null;
	}

	@NativeUse
	synchronized void resume(int index) {
		if (players[index].state>=2) {
			players[index].buffer.engine.resume(players[index].streamId);
			players[index].setActive(true);
		}
	}

	@NativeUse
	synchronized void setLooping(int index, boolean loop) {
		players[index].setLooping(loop);
	}

	@NativeUse
	synchronized void setRate(int index, float rate) {
		players[index].setRate(rate);
	}

	@NativeUse
	synchronized void setVolume(int index, float volume) {
		players[index].setVolume(volume);
	}

	@NativeUse
	synchronized void stop(int index) {
		// A channel that is only reserved (state 1) is left untouched.
		if (players[index].state>=2) {
			players[index].buffer.engine.stop(players[index].streamId);
			players[index].state=0;
		}
	}

	@NativeUse
	void waitOnBuffer(int index) {
		index--;
		// Blocks on the slot with the same 1-based id, and skips ids out of range or with an empty
		// slot.
		if ((index >=0 )&&(index<buffers.length)&&(buffers[index]!= null)) buffers[index].waitUntilLoaded();
	}

	@NativeUse
	SoundInterface(int[] props) {
		SoundDescriptor sd = new SoundDescriptor(props);
		limits = sd.limits; 
		int poolSize = limits.maxPlayers;
		players = new SoundChannel[poolSize];
		for (int i=0;i<poolSize;i++) players[i]=new SoundChannel(this);
		buffers = new SoundBuffer[sd.limits.maxBuffers];
		bufferNames = new String[sd.limits.maxBuffers];
		// The engine is created last, after the channel pool and slot arrays already exist.
		backend = FatApp.audioFactory.createSoundEngine(sd);
	}

	SoundEngine backend;
	SoundLimits limits;
	SoundChannel[] players;
	SoundBuffer[] buffers;
	String[] bufferNames;
}
