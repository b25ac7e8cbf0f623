/*
 * Process-wide static slots for the current activity, application context, content view and
 * handler, plus the single shared relay that lifecycle actors register with.
 */
package com.welletec.android.trunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welletec.android.trunk.lifecycle.LifecycleMultiActor;

public class Lifecycle 
{
	public static Activity gActivity;
	public static Context gApplicationContext;
	public static View gContentView;
	public static Handler gHandler;
	public final static LifecycleMultiActor gActors = new LifecycleMultiActor();
}
