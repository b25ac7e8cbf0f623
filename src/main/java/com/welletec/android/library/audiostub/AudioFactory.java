package com.welletec.android.library.audiostub;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes the engine's music and sound engines over the app's assets, and suspends them all while
 * the activity is away. The players read files, so an asset is copied to the cache once.
 */
public class AudioFactory
{
	private Context context;
	private final List<AudioEngine> musicEngines = new ArrayList<AudioEngine>();
	private final List<SoundEngine> soundEngines = new ArrayList<SoundEngine>();

	public void setContext( Context context )
	{
		this.context = context;
	}

	public synchronized AudioEngine createMusicEngine( MusicDescriptor descriptor )
	{
		AudioEngine engine = new AudioEngine( this );
		// Kept so that setSuspended reaches this engine until it shuts down.
		musicEngines.add( engine );
		return engine;
	}

	public synchronized SoundEngine createSoundEngine( SoundDescriptor descriptor )
	{
		// The stream limit comes from the descriptor; SoundEngine raises it to at least 1.
		SoundEngine engine = new SoundEngine( this, descriptor.limits.maxStreams );
		soundEngines.add( engine );
		return engine;
	}

	/**
	 * Takes Object so both kinds of engine use one call; an engine not held is ignored.
	 */
	synchronized void removed( Object engine )
	{
		musicEngines.remove( engine );
		soundEngines.remove( engine );
	}

	public synchronized void setSuspended( boolean suspended )
	{
		for( AudioEngine engine : musicEngines )
		{
			engine.setSuspended( suspended );
		}
		for( SoundEngine engine : soundEngines )
		{
			engine.setSuspended( suspended );
		}
	}

	/**
	 * The path of the asset's copy in the cache, or null when the app has no such asset.
	 */
	synchronized String file( String assetName )
	{
		File file = new File( new File( context.getCacheDir(), "audio" ), assetName );
		// A copy already in the cache is used as is, without comparing it with the asset.
		if( file.exists() )
		{
			return file.getPath();
		}
		try
		{
			InputStream in = context.getAssets().open( assetName );
			try
			{
				// The audio folder is made on the first copy.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream( file );
				try
				{
					byte[] chunk = new byte[8192];
					// Copies in 8192-byte chunks until read reports nothing more.
					for( int n; (n = in.read( chunk )) > 0; )
					{
						out.write( chunk, 0, n );
					}
				}
				finally
				{
					out.close();
				}
			}
			finally
			{
				in.close();
			}
			return file.getPath();
		}
		catch( IOException e )
		{
			Log.w( "FatApps", "No audio asset " + assetName );
			// A partial copy is removed, so a later call does not take it as complete.
			file.delete();
			return null;
		}
	}
}
