/*
 * Gives the Android side static entry points into the native library. Activity lookup and
 * game-thread scheduling go to one shared bridge instance. Input, rendering, pause and resume, and
 * review-response events go straight to native methods. Creation hands native code the
 * NativeGateway class and the activity the bridge currently reports.
 */
package com.welletec.android.library;

/*
 * Application Android entry points
 */
public class Gateway
{
	/**
	 * One bridge serves every static call for the process's lifetime.
	 */
	private static PlatformBridge platformBridge = new PlatformBridge();
	
	static public GatewayListener listener = null;
	
	static public FatAppActivity getActivity()
	{
		return platformBridge.getActivity();
	}

	static public void setActivity( FatAppActivity activity )
	{
		platformBridge.setActivity( activity );
	}
	
	static public void runOnGameThread( Runnable r )
	{
		platformBridge.runOnGameThread( r );
	}
	
	static public void runOnGameThreadDelayed( Runnable r, int delay )
	{
		platformBridge.runOnGameThreadDelayed( r, delay );
	}
	
	static public void onActivityCreate()
	{
		// The activity is read from the bridge at this point, so it is set beforehand.
		nativeActivityCreate( NativeGateway.class, platformBridge.getActivity() );
	}

	static public void onActivityDestroy()
	{
		nativeActivityDestroy();
		// Native teardown runs first, while the bridge and its threads still exist.
		platformBridge.shutdown();
	}	
	
	static public native void inputTouchEvent( float t, int i, float x, float y );
	static public native void inputDeviceOrientationChange( int deviceOrientation );
	public static native void inputBackButtonPress(float t);
	public static native void inputOptionsButtonPress(float t);
	static public native void inputAccelerometerUpdate(float x, float y, float z);
	static public native boolean onRenderDrawFrame();
	static public native void onRenderSurfaceCreated();
	static public native void onRenderSurfaceChanged( int format, int width, int height );
	static public native void mainThreadPauseResume( boolean resume );
	static public native void inputResponseToAskForReview( int responseCode );

	static native void mainThreadUpdate();
	
	private static native void nativeActivityCreate( Class nativeGatewayClass, Object params );
	static private native void nativeActivityDestroy();
}
