package com.welletec.android.library.audioresource;

import com.welletec.android.library.NativeUse;

/**
 * Exposes interfaces to C++/Java which need to be
 * called by each other, this is where this code
 * lives :]
 *
 */
@NativeUse
public class SoundDataProxy
{
    /**
     * Private constructor, so only native code builds these; the parameter order must match its
     * native caller.
     */
    private SoundDataProxy( String resourceName, int numFrames, int rate, long nativeData, long nativeMethod )
    {
        mName = resourceName;
        mNumFrames = numFrames;
        mRate = rate;
        mNativeData = nativeData;
        mNativeMethod = nativeMethod;
    }
    
    // Allocate a buffer
    public native short[] createBuffer( int firstFrame, int numFrames );
    
    // name of the compressed resource
    public String mName;
    
    // meta-data about the sound
    public int mNumFrames;
    public int mRate;
    
    // native entity to tell about our data
    private long mNativeData;
    // function which takes the above
    private long mNativeMethod;
}
