package com.welletec.android.library.viewmanager;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.TouchHandler;

public class GLView extends GLSurfaceView
{
    public GLView(FatAppActivity activity)
	{
        super(activity);

        touchHandler = activity.sensorListener;
        
        // A translucent surface lets content behind the view show through.
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLConfigChooser(new ConfigChooser());
        
        setEGLContextFactory(new ContextFactory());
        
        setRenderer(new Renderer(clearColor));
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		return touchHandler.handleTouch(ev);
	}
	
	/**
	 * Shared with the renderer, so changes here reach it.
	 */
	final int[] clearColor = {0};
	private final TouchHandler touchHandler;
}
