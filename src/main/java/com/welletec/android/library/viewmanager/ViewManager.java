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
	private boolean active;

	/**
	 * Made after the gateway has the activity, which is the view's context.
	 */
	public ViewManager( Configuration configuration )
	{
		super( Gateway.getActivity() );
		activity = Gateway.getActivity();
		glView = new GLView( activity );
		loadingImage = new ImageView( activity );
		loadingImage.setScaleType( ImageView.ScaleType.CENTER_CROP );
		loadingImage.setVisibility( View.GONE );
	}

	public GLView getGLView()
	{
		return glView;
	}

	public ImageView getLoadingImage()
	{
		return loadingImage;
	}

	public boolean isActive()
	{
		return active;
	}

	public void start()
	{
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
		active = true;
		glView.setKeepScreenOn( true );
		glView.requestFocus();
	}

	public void deactivate()
	{
		active = false;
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
			Log.w( "FatApps", "No loading image " + assetName );
		}
		loadingImage.setVisibility( View.VISIBLE );
	}

	public void hideLoadingImage()
	{
		loadingImage.setVisibility( View.GONE );
		loadingImage.setImageDrawable( null );
	}

	public void onConfigurationChanged( Configuration newConfig )
	{
		requestLayout();
	}
}
