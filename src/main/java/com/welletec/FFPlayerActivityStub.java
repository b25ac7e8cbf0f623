/*
 * Unity's native player activity that handles each activity result normally and then passes the
 * same result on to Lifecycle.gActors.
 */
package com.welletec;

import android.content.Intent;

import com.welletec.fatapptrunk.Lifecycle;
import com.unity3d.player.UnityPlayerNativeActivity;

public class FFPlayerActivityStub extends UnityPlayerNativeActivity {
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Lifecycle.gActors.onActivityResult(requestCode, resultCode, data);
    }
}
