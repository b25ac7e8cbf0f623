package com.welletec.android.library.audiostub;

/**
 * The engine's description of the music it will play, as it hands it over.
 */
public class MusicDescriptor
{
	public final int[] props;

	public MusicDescriptor( int[] props )
	{
		// Keeps the caller's array itself, so later changes to it show here.
		this.props = props;
	}
}
