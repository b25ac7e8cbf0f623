/*
 * Base activity that brings up billing, the track engine and the view, and drives their pause and
 * resume through one state machine. Lifecycle callbacks, window focus and onAudioReady only set
 * the input flags resumed, windowFocused and audioReady, then call updateState. updateState
 * compares these flags with what has already been done (inputResumed, engineStarted, viewPaused,
 * loadingShown) and performs only the missing steps, so calling it again changes nothing.
 * Subclasses hook in through setup and resetValue and through the protected setters. Other code
 * registers paired Runnables that run when the engine starts and stops.
 */
package com.welletec.android.library;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.Menu;

import com.welletec.android.library.viewmanager.ViewManager;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.TrackManager;

public class FatAppActivity extends Activity
{	
	protected String defaultSplashImage = "Default.png";
	
	/**
	 * Public so that other classes can queue work; the BillingManager constructor adds its
	 * purchase processor here.
	 */
	public	ArrayList	pendingRunnables = new ArrayList();

	/**
	 * Kept in step with pauseCallbacks by the add and remove methods. Resume callbacks run after
	 * startTracks, and pause callbacks run before stopTracks.
	 */
	private ArrayList	resumeCallbacks = new ArrayList();
	private ArrayList	pauseCallbacks = new ArrayList();
	
	public boolean		resumed = false;
	private boolean		windowFocused = false;
	private boolean		inputResumed = false;
	private boolean		engineStarted = false;
	/**
	 * True once viewManager.activate has run and false after deactivate; onDestroy deactivates the
	 * view if it is still true.
	 */
	private boolean		viewPaused = false;
	private boolean		loadingShown = false;
	protected boolean		destroyed = false;
	/**
	 * While true, updateState neither shows the default splash nor deactivates the view on pause;
	 * it is changed only through setLoadingScreen.
	 */
	private boolean		loadingScreenActive = false;
	
	/**
	 * Cleared when the view is deactivated, so after each pause the engine waits for a new
	 * onAudioReady(true) before it starts.
	 */
	public boolean		audioReady = false;

	private	SensorManager		sensorManager;
	public	TouchHandler		sensorListener = null;
	public  ViewManager 		viewManager = null;
	
	protected	TrackManager	engineManager = null;
	String splashImage = null;
	private String flurryKey = null;
	
	public	LoadingListener	loadingListener = new DefaultLoadingListener(this);

	/**
	 * Hands the player's answer to the review dialog to the engine.
	 */
	public final ReviewCallback reviewCallback = new ReviewCallback()
	{
		public void onReviewChoice( int choice )
		{
			Gateway.inputResponseToAskForReview( choice );
		}
	};
	
	/**
	 * On resume the steps run in order: input, then the engine and resume callbacks once audio is
	 * ready, then the splash, then view activation once the window has focus, then hiding the
	 * splash once audio is ready. For example, if onResume comes before focus, the input is
	 * resumed and the splash is shown; focus then activates the view; onAudioReady(true) then
	 * starts the tracks and hides the splash.
	 */
	final void updateState()
	{
		if( resumed )
		{
			if( !inputResumed )
			{
				Gateway.mainThreadPauseResume( true );
				inputResumed = true;
			}
			
			if( !engineStarted && audioReady )
			{
				engineManager.startTracks();

				Iterator iter = resumeCallbacks.iterator();

				while (iter.hasNext())
				{
					Runnable r = (Runnable)iter.next();
					
					r.run();
				}
				
				engineStarted = true;
			}
			
			if( !viewPaused )
			{
				// Show loading image
				if( !loadingScreenActive && !loadingShown )
				{
					// Shown at most once per resume because loadingShown stays set until audio
					// readiness hides it.
					viewManager.showLoadingImage( defaultSplashImage );
					loadingShown = true;
				}
				
				if( windowFocused )
				{
					viewManager.activate();
					viewPaused = true;
				}
			}

			if( loadingShown && audioReady )
			{
				viewManager.hideLoadingImage();
				loadingShown = false;
			}
		}
		else
		{
			// The view is deactivated first. Input is paused only after the view is inactive, so
			// while a loading screen keeps the view active, input stays resumed as well.
			if( viewPaused && !loadingScreenActive )
			{
				viewManager.deactivate();
				audioReady = false;
				viewPaused = false;
			}
			
			if( inputResumed && !viewPaused )
			{
				Gateway.mainThreadPauseResume( false );
				inputResumed = false;
			}
			
			// Runs the pause callbacks before the tracks stop, the reverse of the resume order.
			if( engineStarted )
			{
				Iterator iter = pauseCallbacks.iterator();

				while (iter.hasNext())
				{
					Runnable r = (Runnable)iter.next();
					
					r.run();
				}
				
				engineManager.stopTracks();
				engineStarted = false;
			}
		}
	}

	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorListener = new TouchHandler();
        
        // Gateway.setActivity must come before BillingManager.Initialise, whose constructor reads
        // Gateway.getActivity.
        FatApp.init(this);
        Gateway.setActivity(this);
        BillingManager.Initialise(this);

        engineManager = new TrackManager();
        viewManager = new ViewManager(this.getResources().getConfiguration());
        
        // Subclass hooks run before the view is attached and before onStart reads flurryKey, so
        // overrides can set the splash image or the analytics key here.
        resetValue();
        setup();
        setContentView(viewManager);
        viewManager.start();
        
        Gateway.onActivityCreate();
    }
    
    protected void setup() { /* override me */ }

    protected void resetValue() { /* override me */ }

    
    
    @Override
    public void onStart()
    {
    	super.onStart();
    	
    	viewManager.resume();
    	sensorListener.setActive( true );
    	
    	// An analytics session is opened only when setFlurryKey has supplied a key; onStop ends it
    	// under the same check.
    	if( flurryKey != null )
    	{
    		com.flurry.android.FlurryAgent.onStartSession( this, flurryKey);
    		com.flurry.android.FlurryAgent.onPageView();
    	}
    }
    
    
    @Override
    public void onStop()
    {
    	super.onStop();

    	if( flurryKey  != null )
    	{
    		com.flurry.android.FlurryAgent.onEndSession( this );
    	}
    	
        sensorListener.setActive( false );
    	viewManager.pause();
    	
    	TrackManager.onActivityStop();
    }
	
    @Override
    public void onResume()
    {
        super.onResume();
        
		// The accelerometer listener is registered only between onResume and onPause.
		sensorManager.registerListener(sensorListener,
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        
        engineManager.onResume();
        
        // The flag is set after the engine's onResume, so updateState works from the new state.
        resumed = true;
        
        updateState();
    }

    @Override
    public void onPause()
    { 
        super.onPause();

        sensorManager.unregisterListener(sensorListener);
     
        engineManager.onPause();

        
        resumed = false;

        updateState();
    }
    
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);

    	windowFocused = hasFocus;
    	
    	updateState();
    }
    
    
    @Override
    public void onConfigurationChanged (Configuration newConfig) 
    {
    	super.onConfigurationChanged(newConfig);
    	
    	viewManager.onConfigurationChanged(newConfig);
    }
    
    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
    	super.onActivityResult( requestCode, resultCode, data );

    	// forward onactivity results to facebook
    	FacebookManager.getInstance().onActivityResult2( this, requestCode, resultCode, data );
    }

	@Override
	public boolean onPrepareOptionsMenu ( Menu menu )
	{
        Gateway.inputOptionsButtonPress( SystemClock.uptimeMillis() );

		// The press goes to the engine with the uptime, and returning false keeps the system
		// options menu from showing.
		return false;
	}    

	@Override
	public void onBackPressed()
	{
		// super is not called, so the back key does not finish the activity; the engine handles
		// the press.
		Gateway.inputBackButtonPress( SystemClock.uptimeMillis());
	}
	
    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // The view can still be active after onPause when a loading screen blocked deactivation,
        // so it is deactivated here before teardown.
        if( viewPaused )
        {
        	viewManager.deactivate();
        	viewPaused = false;
        }
        
        engineManager.destroy();
        BillingManager.Release();
        Gateway.onActivityDestroy();
        
        destroyed = true;
    }
    
    
 	protected final void setSplashImage( String filename )
	{
		splashImage = filename;
	}
 	
 	public final void setLoadingScreen( boolean active )
 	{
 		Log.i("rar","set loading screen on  - "+active);
 		
 		// Only a real change notifies the listener; setting the same value again is ignored.
 		// updateState is not called here.
 		if( loadingScreenActive != active )
 		{
 			loadingScreenActive = active;
 			
 			loadingListener.issue();
 		}
 	}
 	
	protected final void setFlurryKey( String key )
	{
		flurryKey = key;
	}
	
	
	/**
	 * Sets the audio flag that the engine start and the loading image wait for.
	 */
	public final void onAudioReady( boolean r )
	{
        Log.i("FatApps", "Audio readiness "+r);
        audioReady = r;

		updateState();
	}
	
	
	public final String getVersionString()
	{    
		String pkName = this.getPackageName();
		Resources myResources = this.getResources();
		
		// getIdentifier returns 0 when the string resource is absent, and the placeholder text is
		// then kept.
		int perForce = myResources.getIdentifier( "Perforce_Number", "string", pkName );
		int svnNumber = myResources.getIdentifier( "SVN_Number", "string", pkName );
		
		String perforceString = "P-?????";
		String svnString = "S-?????";
		
		if(  perForce != 0 )
		{
			perforceString = myResources.getString( perForce );
		}		
		
		if(  svnNumber != 0 )
		{
			svnString = myResources.getString( svnNumber );
		}

		return "Ver " + perforceString + " " + svnString;
	}
	
	
	public final int getPerforceNumber()
	{
		String packageName = this.getPackageName();
		Resources myResources = this.getResources();

		int perForce = myResources.getIdentifier( "Perforce_Number", "string", packageName);

		String perforceString = "P-?????";

		if (perForce != 0)
		{
			perforceString = myResources.getString(perForce);
		}

		// Strips the "P-" prefix and parses the rest; for example "P-1234" gives 1234. The
		// remainder must be a plain integer for parseInt.
		return Integer.parseInt( perforceString.replaceAll( "P-", "" ) );
	}
	
	
	public final String getAppVersion()
	{
		String packageName = this.getPackageName();

		String version = "";

		try
		{
			PackageInfo packageInfo = this.getPackageManager( ).getPackageInfo( packageName, 0 );

			// If the package lookup fails, the empty string is returned.
			version = packageInfo.versionName;
		}
		catch( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace( );
		}

		return version;
	}


	
	// Add two Runnables that are executed when the device is
	// resumed or paused. If already resumed, the resume
	// callback is run at once.
	
	/**
	 * Limits the device orientations the game follows. The filter holds one bit per device
	 * rotation: 1 upright, 2 turned 90 degrees, 4 upside down, 8 turned 270 degrees.
	 */
	public final void setOrientationFilter( int filter )
	{
		// Bits 1 and 4 fold into a 2-bit portrait index, and bits 2 and 8 fold into a landscape
		// index: 1 selects the normal orientation, 2 the reverse and 3 the sensor variant. For
		// example, filter 5 gives portrait 3 and so SENSOR_PORTRAIT; filter 3 sets both indexes
		// and gives FULL_SENSOR; filter 0 leaves UNSPECIFIED.
		int portrait = (filter & 1) | ((filter & 4) >> 1);
		int landscape = ((filter & 2) >> 1) | ((filter & 8) >> 2);
		int[] portraits = { -1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT };
		int[] landscapes = { -1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE };
		int orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		if( portrait != 0 && landscape != 0 )
		{
			orientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR;
		}
		else if( portrait != 0 )
		{
			orientation = portraits[portrait];
		}
		else if( landscape != 0 )
		{
			orientation = landscapes[landscape];
		}
		setRequestedOrientation( orientation );
	}

	/**
	 * The same Runnable objects must later be passed to removeResumePauseCallbacks, because each
	 * list removes its entry by equals on its own.
	 */
	public final void addResumePauseCallbacks( Runnable r, Runnable p )
	{
		if( engineStarted )
		{
			r.run();
		}

		resumeCallbacks.add( r);
		pauseCallbacks.add( p);
	}
	
	/**
	 * If the engine is running, the pause callback runs now, so a removed pair ends in its paused
	 * state.
	 */
	public final void removeResumePauseCallbacks( Runnable r, Runnable p )
	{
		if( engineStarted )
		{
			p.run();
		}
		
		resumeCallbacks.remove( r);
		pauseCallbacks.remove( p);		
	}
}
