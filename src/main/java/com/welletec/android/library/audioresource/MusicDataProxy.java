package com.welletec.android.library.audioresource;

import com.welletec.android.library.NativeUse;

/**
 * Exposes interfaces to C++/Java which need to be
 * called by each other, this is where this code
 * lives :]
 *
 */
@NativeUse
public class MusicDataProxy
{
    public MusicDataProxy( String resourceName )
    {
        // Stores the compressed resource name for the native audio side to read.
        mName = resourceName;
    }
    
    // name of the compressed resource
    public String mName;
}
