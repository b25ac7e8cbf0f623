package com.welletec.android.library.audioresource;

import com.welletec.android.library.FatApp;
import com.welletec.android.library.NativeUse;

import java.util.Collection;

/**
 * Exposes interfaces to C++/Java which need to be
 * called by each other, this is where this code
 * lives :]
 *
 */
public class SoundPoolSupplement extends SoundPoolBase implements AudioComponent
{
	native void nativeInitialise(int sampleRate, int bufferSizeInFrames, int bufferCount );
	
    static 
    {
        // The native audio library must be loaded before any native method of this class is
        // called.
        System.loadLibrary( "FatAppOpenSL" );
    }

    /**
     * Initialise the class with at least engine
     * related stuff
     * @param arg
     */
    SoundPoolSupplement( EngineConfig arg )
    {
    	// init the engine
    	nativeInitialise( arg.sampleRate, arg.bufferSizeInFrames, arg.bufferCount );    	
        // activate!
    	FatApp.audioComponents.insert( this );
    }

    	
    /*
     * Lock and load!
     */
    
    // call in order to add a sound to get sampled and buffered
    @Override
    public native int load( SoundDataProxy arg );    
    @Override
    public native void unload( int soundId );
    
    /*
     * Actually making the sounds (native handles)
     */
    @Override
    public native int play( int soundId, float leftVolume, float rightVolume,
                            boolean do_not_use_loop );    
    @Override
    public native void stop( int streamId );
    @Override
    public native void pause( int streamId );
    @Override
    public native void resume( int streamId );
    
    
    /*
     * Immediate sound modifications
     */
    @Override
    public native void setPlaybackRate( int streamId, float newRate );    
    @Override
    public native void setVolume( int streamId, float newVol );
    @Override
    public native void setLooping( int streamId, boolean loop );
    
    
    /*
     * Management 
     */
    @Override
    public native void onInsertion();
    @Override
    public native void onRemoval();
    
    @Override
    public native void onRelease();
    
    /**
     * Called from native code once its release is done, to finish the removal started by
     * requestRemoval.
     */
    @NativeUse
    private void finished()
    {
    	FatApp.audioComponents.completeRemoval( this );
    }
    
	@Override
	public void onEnter()
	{
	}

	@Override
	public void onLeave()
	{
	}

	@Override
	public void onShow( int onView )
	{
	}

	@Override
	public void onHide( int onView )
	{
	}

	@Override
	public void onInserted( Collection views )
	{
	}

	@Override
	public void onRemoving( Collection views )
	{
	}

	@Override
	public void requestRemoval()
	{
		FatApp.audioComponents.remove( this );
	}
	
	@Override
	public native void onAudioPause();
	@Override
	public native void onAudioResume();
}
