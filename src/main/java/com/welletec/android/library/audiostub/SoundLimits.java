/*
 * SoundDescriptor fills these in order from the engine's properties; AudioFactory sizes each
 * SoundPool by maxStreams.
 */
package com.welletec.android.library.audiostub;

public class SoundLimits
{
	public final int maxPlayers;
	public final int maxBuffers;
	public final int maxStreams;

	public SoundLimits( int maxPlayers, int maxBuffers, int maxStreams )
	{
		this.maxPlayers = maxPlayers;
		this.maxBuffers = maxBuffers;
		this.maxStreams = maxStreams;
	}
}
