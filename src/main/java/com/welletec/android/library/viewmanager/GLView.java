/*
 * Sets up a translucent OpenGL ES 2 surface whose drawing and touch input are forwarded to the
 * engine through Gateway and the activity's TouchHandler. The constructor installs the config
 * chooser and context factory before setRenderer, as GLSurfaceView requires. The renderer shares
 * the clearColor array with the view, so a new color takes effect on the next frame.
 */
package com.welletec.android.library.viewmanager;

import android.graphics.Color;
import android.graphics.PixelFormat;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import com.welletec.android.library.FatAppActivity;
import com.welletec.android.library.Gateway;
import com.welletec.android.library.TouchHandler;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

public class GLView extends GLSurfaceView
{
    public GLView(FatAppActivity activity)
	{
        super(activity);

        touchHandler = activity.sensorListener;
        
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setEGLConfigChooser(new ConfigChooser());
        
        setEGLContextFactory(new ContextFactory());
        
        setRenderer(new Renderer(clearColor));
    }

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Every touch goes to the handler, whose result decides whether the event counts as
		// consumed.
		return touchHandler.handleTouch(ev);
	}
	
	/**
	 * One-element array so the Renderer reads the same storage; 0 is fully transparent, letting
	 * whatever lies behind the translucent surface show.
	 */
	final int[] clearColor = {0};
	private final TouchHandler touchHandler;

	/**
	 * Picks an RGBA 8888 configuration with a 16-bit depth buffer that renders OpenGL ES 2.
	 */
	static class ConfigChooser implements GLSurfaceView.EGLConfigChooser
	{
		/**
		 * EGL10 has no constant for this bit, so it is declared here.
		 */
		private static final int EGL_OPENGL_ES2_BIT = 4;

		public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
		{
			int[] attributes = {
				EGL10.EGL_RED_SIZE, 8, EGL10.EGL_GREEN_SIZE, 8, EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8, EGL10.EGL_DEPTH_SIZE, 16,
				EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT, EGL10.EGL_NONE };
			EGLConfig[] configs = new EGLConfig[1];
			int[] count = new int[1];
			// Only one matching config is requested; a false return or zero matches makes view
			// setup fail with an exception.
			if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0)
			{
				throw new IllegalArgumentException("No OpenGL ES 2 configuration");
			}
			return configs[0];
		}
	}

	/**
	 * Makes OpenGL ES 2 contexts.
	 */
	static class ContextFactory implements GLSurfaceView.EGLContextFactory
	{
		private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

		public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config)
		{
			// Asks for a client version 2 context, matching the ES 2 bit requested by
			// ConfigChooser.
			int[] attributes = { EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
			return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attributes);
		}

		public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context)
		{
			egl.eglDestroyContext(display, context);
		}
	}

	/**
	 * Clears each frame with clearColor (ARGB, read every frame) and lets the engine draw.
	 */
	static class Renderer implements GLSurfaceView.Renderer
	{
		private final int[] clearColor;

		Renderer(int[] clearColor)
		{
			this.clearColor = clearColor;
		}

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			Gateway.onRenderSurfaceCreated();
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Reports the same translucent format the holder was given in the constructor.
			Gateway.onRenderSurfaceChanged(PixelFormat.TRANSLUCENT, width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			int c = clearColor[0];
			// Scales each ARGB byte to 0..1: 0xFF336699 gives red 0.2, green 0.4, blue 0.6, alpha
			// 1.0.
			GLES20.glClearColor(Color.red(c) / 255f, Color.green(c) / 255f, Color.blue(c) / 255f, Color.alpha(c) / 255f);
			// Depth is cleared too, since the chosen config has a 16-bit depth buffer.
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			Gateway.onRenderDrawFrame();
		}
	}
}
