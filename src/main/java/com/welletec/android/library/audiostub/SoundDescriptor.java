package com.welletec.android.library.audiostub;

/**
 * The engine's sound properties: players, buffers and streams, in that order.
 */
public class SoundDescriptor
{
	public final SoundLimits limits;

	public SoundDescriptor( int[] props )
	{
		// Needs at least three props; with fewer, an ArrayIndexOutOfBoundsException is thrown.
		limits = new SoundLimits( props[0], props[1], props[2] );
	}
}
