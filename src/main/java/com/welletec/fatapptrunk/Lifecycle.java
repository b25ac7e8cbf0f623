/*
 * Static state shared across the plugin: the current activity, its application context and root
 * view, the UI handler, and the registered lifecycle actors, all filled in by a.p.
 */
package com.welletec.fatapptrunk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;

import com.welletec.fatapptrunk.lifecycle.LifecycleMultiActor;

public class Lifecycle {
	public static Activity gActivity;
	public static Context gApplicationContext;
	public static View gContentView;
    public static Handler gHandler;

	public final static LifecycleMultiActor gActors = new LifecycleMultiActor();
}
