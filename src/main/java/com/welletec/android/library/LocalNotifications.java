/*
 * queue sets a wake-up alarm whose broadcast intent carries the id as request code, and records
 * the id in private preferences; cancelAll rebuilds a matching intent for each recorded id,
 * cancels its alarm and clears the record.
 */
package com.welletec.android.library;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Queues notifications that LocalNotificationReceiver shows when their alarm goes off. The delay
 * is in seconds; the ids queued are kept so that all can be cancelled.
 */
class LocalNotifications
{
	private static final String kPrefs = "local_notifications";
	private static final String kIds = "ids";

	private static PendingIntent alarm( Context context, int id, String msg )
	{
		Intent intent = new Intent( context, LocalNotificationReceiver.class );
		if( msg != null )
		{
			intent.putExtra( "bodyText", msg );
		}
		// The same id yields a matching intent, since extras are not compared, so queuing an id
		// again updates its text and replaces its alarm.
		return PendingIntent.getBroadcast( context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	}

	static void queue( Context context, int delay, String msg, int id )
	{
		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		// Multiplying by 1000L keeps the sum in long: a delay of 90 fires 90,000 ms from now.
		am.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay * 1000L, alarm( context, id, msg ) );
		SharedPreferences prefs = context.getSharedPreferences( kPrefs, Context.MODE_PRIVATE );
		// Copied, since the stored set must not be changed in place; a duplicate id is kept once.
		Set<String> ids = new HashSet<String>( prefs.getStringSet( kIds, new HashSet<String>() ) );
		ids.add( String.valueOf( id ) );
		prefs.edit().putStringSet( kIds, ids ).commit();
	}

	static void cancelAll( Context context )
	{
		AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
		SharedPreferences prefs = context.getSharedPreferences( kPrefs, Context.MODE_PRIVATE );
		for( String id : prefs.getStringSet( kIds, new HashSet<String>() ) )
		{
			am.cancel( alarm( context, Integer.parseInt( id ), null ) );
		}
		prefs.edit().remove( kIds ).commit();
	}
}
