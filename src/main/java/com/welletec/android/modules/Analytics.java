/*
 * Sends analytics events from native code to Flurry and Countly. A static one-time setup sets
 * console logging and optionally starts Flurry, tying its sessions to activity start and stop.
 * After that, instance requests set a Countly server, start Countly with an app ID, and log events
 * routed by a bitmask. Server changes are applied only when evaluateCountlyInit runs: during init
 * and on each activity start and stop. init throws if the one-time setup has not run.
 */
package com.welletec.android.modules;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;
import com.welletec.fatapptrunk.Lifecycle;
import com.welletec.fatapptrunk.NativeUse;
import com.welletec.fatapptrunk.lifecycle.DefaultLifecycleActor;

import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;
import ly.count.android.sdk.DeviceId;

public class Analytics {
	/**
	 * Prints only when console output was enabled in oneTimeInit.
	 */
	static void MyLog(String message) {
		if (gEnableOutputToConsole) {
			Log.i("FatApp","Analytics:"+message);
		}
	}

	static private boolean gOneTimeInitCalled;
	static private boolean gEnableOutputToConsole;
	static private boolean gFlurryEnabled;
	static private boolean gCountlyEnabled;
	private static void oneTimeInit(String flurry_id,boolean enable_output_to_console,Context context) {
		gEnableOutputToConsole=enable_output_to_console;
		// A missing ID leaves gFlurryEnabled false, so logEvent skips Flurry, but the setup still
		// counts as done.
		if (flurry_id==null||flurry_id.equals("")) {
			Log.i("FatApp","Analytics:not initialising Flurry : flurry identifier has not been supplied");
		}
		else {
			if (enable_output_to_console) {
				FlurryAgent.setLogLevel(Log.INFO);
				FlurryAgent.setLogEnabled(true);
			}
			else {
				FlurryAgent.setLogEnabled(false);
			}
			FlurryAgent.setLogEvents(true);
			
			
			
			FlurryAgent.init(context,flurry_id);
			// Ties Flurry sessions to activity start and stop through an actor added once here.
			Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
				public void onStart() { 
					FlurryAgent.onStartSession(Lifecycle.gActivity);
				}
				
				public void onStop() { 
					FlurryAgent.onEndSession(Lifecycle.gActivity);
				}
			});
			gFlurryEnabled=true;
		}
		gOneTimeInitCalled=true;
	}
	
	
	/**
	 * This public overload passes the application context, while oneTimeInitIfNeeded passes the
	 * current activity.
	 */
	public static void oneTimeInit(String flurry_id,boolean enable_output_to_console) {
		oneTimeInit(flurry_id,enable_output_to_console,Lifecycle.gApplicationContext);
	}
	
	// called from native code
	@NativeUse
	public static void oneTimeInitIfNeeded(String flurry_id,boolean enable_output_to_console) {
		// Guards against repeated native calls registering extra lifecycle actors or starting
		// Flurry again.
		if (!gOneTimeInitCalled) {
			oneTimeInit(flurry_id, enable_output_to_console, Lifecycle.gActivity);
		}
	}
	
	@NativeUse
	private void dispatch(int msg,Object[] args) {
		switch (msg) {
		case kRequestCountlyServer:
			setCountlyServer((String)args[0]);
		break;
		case kRequestInit:
			init((String)args[0]);
		break;
		case kRequestLogEvent:
			logEvent(
					(Integer)args[0],
					(Integer)args[1],
					(Integer)args[2],
					(Double)args[3],
					(String)args[4],
					(String[])args[5]);
		break;
		}
	}
	
	
	/**
	 * The requested server can change at any time, and the current server catches up with it only
	 * in evaluateCountlyInit.
	 */
	private String mCountlyAppID="";
	private String mRequestedCountlyServer="";
	private String mCurrentCountlyServer="";

	void setCountlyServer(String countly_server) {
		mRequestedCountlyServer=countly_server;
	}
	
	/**
	 * Acts only when the requested server differs from the current one. An empty request disables
	 * Countly; any other value starts Countly with the stored app ID and advertising-ID device
	 * mode. Example: setCountlyServer("A") then init starts Countly on A; a later
	 * setCountlyServer("") disables it at the next start or stop.
	 */
	void evaluateCountlyInit() {
		if (!mCurrentCountlyServer.equals(mRequestedCountlyServer)) {
			if (mRequestedCountlyServer.isEmpty()) {
				MyLog("disabling logging to countly");
				gCountlyEnabled=false;
			}
			else {
				MyLog("enabling logging to countly server "+mRequestedCountlyServer);
				DeviceId.Type deviceIDMode=DeviceId.Type.ADVERTISING_ID;
				Countly.sharedInstance().init(Lifecycle.gApplicationContext, mRequestedCountlyServer, mCountlyAppID,null,deviceIDMode);
				gCountlyEnabled=true;
				
			}
			mCurrentCountlyServer=mRequestedCountlyServer;
		}
	}
	
	
	void init(String app_id) {
		// oneTimeInit or oneTimeInitIfNeeded must run first.
		if (!gOneTimeInitCalled) {
			Log.i("FatApp","Analytics:developer error:oneTimeInit() not called");
			throw new RuntimeException();
		}
		if (app_id==null||app_id.length()<=0) {
			Log.i("FatApp","Analytics:not initialising Countly : app ID has not been supplied");
		}
		else {
			
			if (gEnableOutputToConsole) {
				MyLog("enabling countly debug output");
				Countly.sharedInstance().setLoggingEnabled(true);				
			}
			
			mCountlyAppID=app_id;
			// The server is checked before a session starts and after it stops, so a pending
			// change never splits a running session.
			Lifecycle.gActors.addActor(new DefaultLifecycleActor() {
				public void onStart() { 
					evaluateCountlyInit();
					if (gCountlyEnabled) {
						Countly.sharedInstance().onStart(Lifecycle.gActivity);						
					}
				}
				
				public void onStop() { 
					if (gCountlyEnabled) {
						Countly.sharedInstance().onStop();
					}
					evaluateCountlyInit();
				}
			});
			evaluateCountlyInit();
		}
	}
	
	
	void logEvent(int loggerMask,int eventTimedType,
			int countlyCount,double countlySum,
			String eventName,String[] segmentsArray) {
		Map<String,String> segments=new HashMap<String,String>();

		// Reads key/value pairs until it reaches an empty element or a missing value. Example:
		// {"k","v","","x","a"} gives only k=v.
		for (int i=0;i<segmentsArray.length&&i+1<segmentsArray.length&&segmentsArray[i].length()!=0&&segmentsArray[i+1].length()!=0;i+=2) {
			segments.put(segmentsArray[i],segmentsArray[i+1]);
		}
				
		MyLog("mask:"+loggerMask+":event:"+eventName);
		// The mask bits choose which services get the event; a disabled service ignores it.
		if ((loggerMask&Analytics.kMaskFlurry)!=0) {
			if (gFlurryEnabled) {
				// A start-time event opens a Flurry timed event, and an end-time event with the
				// same name closes it.
				if (eventTimedType==kEventUntimed) {
					FlurryEventRecordStatus result=FlurryAgent.logEvent(eventName,segments,false);
					MyLog("flurry:logEvent:"+result);
				}
				else if (eventTimedType==kEventStartTime) {
					FlurryEventRecordStatus result=FlurryAgent.logEvent(eventName,segments,true);
					MyLog("flurry:logEvent:"+result);
				}
				else if (eventTimedType==kEventEndTime) {
					FlurryAgent.endTimedEvent(eventName,segments);
					MyLog("flurry:endTimedEvent");
				}
			}
		}
		if ((loggerMask&Analytics.kMaskCountly)!=0) {
			if (gCountlyEnabled) {
				// Countly receives only untimed events, carrying the count and sum.
				if (eventTimedType==kEventUntimed) {
					Countly.sharedInstance().recordEvent(eventName, segments, countlyCount, countlySum);
					MyLog("countly:recordEvent");
				}
			}
		}
		
	}
	
	
	public static final int kRequestCountlyServer=0;
	public static final int kRequestInit=1;
	public static final int kRequestLogEvent=2;
		
	
	public static final int kMaskFlurry=(1<<0);
	public static final int kMaskCountly=(1<<1);
	
	public static final int kEventUntimed=0;
	public static final int kEventStartTime=1;
	public static final int kEventEndTime=2;
	
}
