package com.welletec.android.library.viewmanager;

import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;

import java.io.IOException;
import java.io.InputStream;

/**
 * The activity's content: the game's GL view, with the loading image over it.
 */
public class ViewManager extends FrameLayout
{
	private final FatAppActivity activity;
	private final GLView glView;
	private final ImageView loadingImage;
	private int rotation;

	/**
	 * Made after the gateway has the activity, which is the view's context.
	 */
	public ViewManager( Configuration configuration )
	{
		// Needs the gateway's activity already set; it is the context of every view made here.
		super( Gateway.getActivity() );
		activity = Gateway.getActivity();
		glView = new GLView( activity );
		loadingImage = new ImageView( activity );
		loadingImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
		// Hidden until showLoadingImage is called.
		loadingImage.setVisibility( View.GONE );
		// The rotation at creation, so only later turns are reported.
		rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	}

	public void start()
	{
		// Children draw in the order added, so the loading image, added last, lies over the GL
		// view.
		addView( glView, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
		addView( loadingImage, new LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT ) );
	}

	public void resume()
	{
		glView.onResume();
	}

	public void pause()
	{
		glView.onPause();
	}

	/**
	 * The game view takes input and keeps the screen on while active.
	 */
	public void activate()
	{
		glView.setKeepScreenOn( true );
		glView.requestFocus();
	}

	public void deactivate()
	{
		glView.setKeepScreenOn( false );
	}

	public void showLoadingImage( String assetName )
	{
		try
		{
			InputStream in = activity.getAssets().open( assetName );
			try
			{
				loadingImage.setImageBitmap( BitmapFactory.decodeStream( in ) );
			}
			finally
			{
				in.close();
			}
		}
		catch( IOException e )
		{
			// A missing image is only logged; the image view is shown anyway.
			Log.w( "FatApps", "No loading image " + assetName );
		}
		loadingImage.setVisibility( View.VISIBLE );
	}

	public void hideLoadingImage()
	{
		loadingImage.setVisibility( View.GONE );
		// Drops the bitmap so the hidden view no longer holds it.
		loadingImage.setImageDrawable( null );
	}

	/**
	 * Called by the activity and by the view tree: the engine is told the display's rotation
	 * (Surface.ROTATION_0 to ROTATION_270) once for each turn.
	 */
	public void onConfigurationChanged( Configuration newConfig )
	{
		int turned = activity.getWindowManager().getDefaultDisplay().getRotation();
		// Both callers may report the same turn; this check tells the engine once.
		if( turned != rotation )
		{
			rotation = turned;
			Gateway.inputDeviceOrientationChange( turned );
		}
		// Layout is redone even when the rotation is unchanged.
		requestLayout();
	}
}
