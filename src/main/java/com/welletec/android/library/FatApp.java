package com.welletec.android.library;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.welletec.android.library.audiostub.AudioFactory;

/**
 * Process-wide statics of the library: the application's name, the UI thread's handler, the
 * dispatcher that runs state changes there, and the factory of the engine's audio.
 */
public final class FatApp
{
	public static String appName = "";

	/**
	 * Bound to the main looper, so anything posted runs on the UI thread, whatever thread posts
	 * it.
	 */
	public static final Handler mainThread = new Handler( Looper.getMainLooper() );

	public static final Dispatcher dispatcher = new Dispatcher();

	public static final AudioFactory audioFactory = new AudioFactory();

	/**
	 * Called by the activity when it is created, before anything reads appName.
	 */
	static void init( Activity activity )
	{
		// The label the launcher shows for the app, read from its application info.
		appName = activity.getApplicationInfo().loadLabel( activity.getPackageManager() ).toString();
		// The factory keeps the application context, which lives as long as the process.
		audioFactory.setContext( activity.getApplicationContext() );
	}

	public static final class Dispatcher
	{
		public void dispatch( Runnable r )
		{
			mainThread.post( r );
		}
	}

	private FatApp() {}
}
