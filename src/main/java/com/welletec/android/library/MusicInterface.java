/*
 * Keeps the music engine in a static field: native code builds it from a property array,
 * MusicPlayer and MusicQueuePlayer read it when they are created, and release shuts it down and
 * clears the field.
 */
package com.welletec.android.library;

import com.welletec.android.library.audiostub.AudioEngine;
import com.welletec.android.library.audiostub.MusicDescriptor;

public class MusicInterface 
{
	public static AudioEngine audioInterface = null;

	@NativeUse
	MusicInterface(int[] props) {
		MusicDescriptor md = new MusicDescriptor(props);
		audioInterface = FatApp.audioFactory.createMusicEngine(md);
	}

	@NativeUse
	void release() {
		if (audioInterface!=null) {
			audioInterface.shutdown();
			audioInterface = null;
		}
	}

}
