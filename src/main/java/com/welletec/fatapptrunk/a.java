/*
 * Ties the host player activity to the shared Lifecycle state and drives the registered actors. p
 * loads the native library, binds UnityHelper to the player class, and then, on the main thread,
 * fills Lifecycle's globals and runs onCreate, onStart and onResume on the actors. q maps a pause
 * flag to onPause and onStop, or to onStart and onResume, posted to the handler. r runs onDestroy
 * and clears the activity while the caller waits.
 */
package com.welletec.fatapptrunk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Used by the plugin to hook into activity lifecycle events.
 */
public class a {
	@NativeUse
	private static long c;


	public static void p(final Class<?> playerClass, final Activity activity) {
		System.loadLibrary("fatapptrunk-unityplugin");
		UnityHelper.init(playerClass);

		final Handler handler = new Handler(Looper.getMainLooper());

		// Executes on the UI thread.
		final Object monitor = new Object();
		final boolean[] ready = new boolean[1];
		handler.post(new Runnable() {
			@Override
			public void run() {
				Lifecycle.gApplicationContext = activity.getApplicationContext();
				Lifecycle.gActivity = activity;
				Lifecycle.gContentView = activity.getWindow().getDecorView().getRootView();
				// Only the first call stores the handler and passes it to native code; later calls
				// keep the original handler.
				if(Lifecycle.gHandler == null) {
					Lifecycle.gHandler = handler;
					i(handler);
				}

				// The caller is released once the globals are set, before the actors are created,
				// so those callbacks run while the caller continues.
				synchronized(monitor) {
					ready[0] = true;
					monitor.notify();
				}

				// Start everything now.
				Lifecycle.gActors.onCreate(null);
				Lifecycle.gActors.onStart();
				Lifecycle.gActors.onResume();
			}
		});

		synchronized(monitor) {
			while(!ready[0]) {
				try { monitor.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
	}

	private static native void i(Handler handler);


	/**
	 * Posts without waiting, so the actor callbacks run later on the handler's thread, in the
	 * order the calls were made.
	 */
	public static void q(boolean paused) {
		if(paused) {
			Lifecycle.gHandler.post(new Runnable() {
				@Override
				public void run() {
					Lifecycle.gActors.onPause();
					Lifecycle.gActors.onStop();
				}
			});
		} else {
			Lifecycle.gHandler.post(new Runnable() {
				@Override
				public void run() {
					Lifecycle.gActors.onStart();
					Lifecycle.gActors.onResume();
				}
			});
		}
	}


	/**
	 * Blocks the caller until the actors have been destroyed and gActivity has been cleared.
	 */
	public static void r() {
		// Executes on the handler's thread.
		final Object monitor = new Object();
		final boolean[] ready = new boolean[1];
		Lifecycle.gHandler.post(new Runnable() {
			@Override
			public void run() {
				Lifecycle.gActors.onDestroy();
				Lifecycle.gActivity = null;

				synchronized(monitor) {
					ready[0] = true;
					monitor.notify();
				}
			}
		});

		synchronized(monitor) {
			while(!ready[0]) {
				try { monitor.wait(); } catch (InterruptedException e) { e.printStackTrace(); }
			}
		}
	}


	/**
	 * A Runnable that hands its stored reference back to native code when it runs.
	 */
	@NativeUse
	static class b implements Runnable {
		final long mReference;


		b(long reference) {
			mReference = reference;
		}


		@Override
		public void run() {
			a(mReference);
		}


		private static native void a(long reference);
	}
}
