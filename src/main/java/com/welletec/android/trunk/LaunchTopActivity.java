/*
 * Acts as a launch trampoline: it asks the application object, through a reflected public
 * chooseStartingActivity(ActivityInfo[]) method, for the class name of the activity to open,
 * starts it in a new task without animation, then finishes itself. A recovery flag from the intent
 * or saved state, together with isTaskRoot, decides whether anything is started, and checked
 * lookup failures are rethrown unchecked.
 */
package com.welletec.android.trunk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LaunchTopActivity extends Activity
{

	private static final String kRecoveryMode = "recoveryMode";

	private boolean mInRecoveryMode;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// check if this was initiated as a recovery attempt.
		mInRecoveryMode = getIntent() != null && getIntent().getBooleanExtra(kRecoveryMode, false);
		// The flag also survives recreation of this activity, because onSaveInstanceState writes
		// it back.
		mInRecoveryMode |= savedInstanceState != null && savedInstanceState.getBoolean(kRecoveryMode, false);
		
		try
		{
			Application myApp = getApplication();
			Class<? extends Application> myAppClass = getApplication().getClass();
			Method chooseStartingActivity = myAppClass.getMethod("chooseStartingActivity", new Class[]{ActivityInfo[].class});
			
			// Start only on a normal launch at the root of its task, or on a recovery launch that
			// is not the root; a normal launch into an existing task, for example, starts nothing
			// and just finishes.
			final boolean regularLaunch = !mInRecoveryMode && isTaskRoot();
			final boolean recoveryWithoutRoot = mInRecoveryMode && !isTaskRoot();

			if(regularLaunch || recoveryWithoutRoot)
			{	
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES | PackageManager.GET_META_DATA);
				String nextActivityClassName = (String)chooseStartingActivity.invoke(myApp, new Object[]{packageInfo.activities});
				Class<?> nextActivityClass = Class.forName(nextActivityClassName);
				
				Intent start = new Intent(this, nextActivityClass);
				start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
				
				startActivity(start);
			}
		}
		catch (NoSuchMethodException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalAccessException e)
		{
			throw new RuntimeException(e);
		}
		catch (IllegalArgumentException e)
		{
			throw new RuntimeException(e);
		}
		catch (InvocationTargetException e)
		{
			// exception thrown by the application's chooseStartingActivity.
			throw new RuntimeException(e);
		}
		catch (ClassNotFoundException e)
		{
			// the chosen activity class name could not be resolved.
			throw new RuntimeException(e);
		}
		catch (PackageManager.NameNotFoundException e) 
		{
			throw new RuntimeException(e);
		}
		
		// Runs on every path that does not throw, whether or not another activity was started.
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if(mInRecoveryMode)
			outState.putBoolean(kRecoveryMode, true);
	}
	
}
