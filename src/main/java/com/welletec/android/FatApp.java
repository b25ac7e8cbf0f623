/*
 * Application subclass with three jobs. On creation it finishes any activity that is revived
 * outside the task root, until the first task-root activity appears. It picks the first declared
 * activity that is not the launcher. It also opens a share chooser: the static entry point gets
 * Unity's current activity through reflection, writes an optional Base64 image into the cache
 * directory and joins an optional URL onto the text. It then calls the private overload, which
 * builds the ACTION_SEND intent on the main thread with a FileProvider URI and a matching chooser
 * title.
 */
package com.welletec.android;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Base64;
import android.util.Log;

import com.welletec.fatapp.R;
import com.dralatec.DralatecApp;
import com.welletec.android.trunk.LaunchTopActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

public class FatApp extends DralatecApp {  
	@Override public void onCreate() {
		super.onCreate();
		
		// Activities revived outside the task root are finished; once the root is created the callbacks are removed.
		registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				if (activity.isTaskRoot()) {
					Handler handler = new Handler(Looper.getMainLooper());
					// Inside the Runnable below, this would refer to the Runnable itself, so the
					// callbacks object is captured here first so that it can unregister itself.
					final Application.ActivityLifecycleCallbacks callbacks = this;
					// The removal is posted as a later main-thread message instead of happening
					// inside this callback, so any activity created before that message runs is
					// still checked.
					handler.post(new Runnable() {
						@Override
						public void run() {
							FatApp.this.unregisterActivityLifecycleCallbacks(callbacks);
						}
					});
					
				} else {
					Log.i("FatApp", "finishing revived " + activity.getClass().getName());
					
					// A caller waiting on startActivityForResult gets RESULT_CANCELED instead of
					// the activity's own result.
					activity.setResult(Activity.RESULT_CANCELED);
					activity.finish();
				}
			}
			
			@Override public void onActivityDestroyed(Activity activity) { }
			@Override public void onActivityPaused(Activity activity) { }
			@Override public void onActivityResumed(Activity activity) { }
			@Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
			@Override public void onActivityStarted(Activity activity) { }
			@Override public void onActivityStopped(Activity activity) { }
		});
	}
	
	/**
	 * Called by LaunchTopActivity: the first declared activity other than the launcher is started.
	 */
	public String chooseStartingActivity(ActivityInfo[] activities) {
		// Array order decides the result. For example, [LaunchTopActivity, A, B] gives A. An empty
		// array, or one that holds only the launcher, gives null.
		for (ActivityInfo info : activities) {
			if (!info.name.equals(LaunchTopActivity.class.getName())) {
				return info.name;
			}
		}
		return null;
	}

	/**
	 * All work is posted to the main looper, so the intent is built and the chooser is started on
	 * the UI thread whatever thread the caller is on.
	 */
	private static void showShareSheet(final Activity activity, final String text, final String subject, final File imageFile) {
		
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() { public void run() {
			
	        String authority = null;
	        // The authority is looked up only when an image file is given. Without one it stays
	        // null and the share carries text only.
	        if (imageFile != null) {
		        PackageInfo pi;
		        try {
		            pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PROVIDERS);
		            // The authority is read from this package's manifest entry for FileProvider,
		            // so it stays in step with the declared provider. A manifest with no providers
		            // gives none.
		            if (pi.providers != null) {
		                for (ProviderInfo pri : pi.providers) {
		                    // Providers are matched by class name string, and the first match
		                    // wins.
		                    if (pri.name.equals("android.support.v4.content.FileProvider")) {
		                        authority = pri.authority;
		                        break;
		                    }
		                }
		            }
		        } catch (PackageManager.NameNotFoundException e) {
		            // A failed package lookup leaves authority null, so the share falls back to
		            // text.
		            e.printStackTrace();
		        }
	        }
	        
			// This default title is used when neither branch below changes it, for example when
			// only a subject is given.
			int chooserStringId = R.string.send_unknown_to;
			
	        Intent shareIntent = new Intent();
	        shareIntent.setAction(Intent.ACTION_SEND);
	        if (authority != null) {
		        Uri fileUri = FileProvider.getUriForFile(activity, authority, imageFile);
		        // The MIME type comes from the content resolver for the FileProvider URI, not from
		        // the file name.
		        shareIntent.setDataAndType(fileUri, activity.getContentResolver().getType(fileUri));
		        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
		        // This lets the receiving app read the content URI even though the provider is not
		        // exported to it.
		        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		        chooserStringId = R.string.send_image_to;
	        }
	        
	        if (text != null) {
	        	shareIntent.putExtra(Intent.EXTRA_TEXT, text);
	        
		        // With both an image and text, the image type and the send_image_to title are kept
		        // and the text travels as an extra. With text alone, the type becomes text/plain.
		        if (shareIntent.getData() == null) {
			        // No URI, no image.
		        	chooserStringId = R.string.send_text_to;
		        	shareIntent.setType("text/plain");
		        }
	        }
	        
	        if (subject != null) {
	        	shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        }
	        
			Intent chooser = Intent.createChooser(shareIntent, activity.getText(chooserStringId));
			activity.startActivity(chooser);
		}});
	}

	static void showShareSheet(String text, String subject, String imageTextureData, String url) {

		try {
			// UnityPlayer is resolved by name at runtime, and its public static currentActivity
			// field is read through reflection.
			Class<?> unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
			Field currentActivityField = unityPlayerClass.getField("currentActivity");
			Activity activity = (Activity)currentActivityField.get(unityPlayerClass);
			
			boolean spriteDecoded = false;
			File directory = new File(activity.getCacheDir(), "images");
			// The file name is fixed, so each share overwrites the previous image.
			File file = new File(directory, "screenshot_image.png");
		    // The image is written only when data is given and the images directory already exists
		    // or can be created. If mkdirs fails, the share goes ahead without an image.
		    if (imageTextureData != null && (directory.exists() || directory.mkdirs())) {
		    	byte[] textureData = Base64.decode(imageTextureData, 0);
		    	FileOutputStream fos = new FileOutputStream(file);
		    	try {
		    		fos.write(textureData);
		    	} finally {
		    		// The stream is closed even when the write throws.
		    		fos.close();
		    	}
		    	spriteDecoded = true;
		    }
		    
		    // For example, text "Score" with url "u" gives "Score u". A null text with url "u"
		    // gives "u". If both are null, text stays null.
		    if (text != null) {
		    	text = (url == null) ? text : text + " " + url;
		    } else if (text == null) {
		    	text = (url == null) ? null : url;
		    }
		    
		    showShareSheet(activity, text, subject, spriteDecoded ? file : null);
		    
		} catch (Exception e) {
			// Unchecked exceptions are rethrown unchanged. Checked ones, such as reflection or I/O
			// failures, are wrapped in a RuntimeException.
			if (e instanceof RuntimeException) {
				throw (RuntimeException)e;
			} else {
				throw new RuntimeException(e);
			}
		}		
	}
	
}
