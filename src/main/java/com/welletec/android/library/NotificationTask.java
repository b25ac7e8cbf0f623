/*
 * run builds a notification from the activity the gateway holds and posts it under one fixed id; a
 * tap relaunches that activity's class.
 */
package com.welletec.android.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Posts a notification with a title and text; msg is its ticker. Tapping it opens the app.
 */
class NotificationTask implements Runnable
{
	/**
	 * Every notification posted here shares this id, so a new one replaces the one still shown.
	 */
	static final int kNotificationId = 1;

	private final String title;
	private final String text;
	private final String msg;

	NotificationTask( String title, String text, String msg )
	{
		this.title = title;
		this.text = text;
		this.msg = msg;
	}

	public void run()
	{
		// Needs the gateway to hold an activity: its class is relaunched on tap, and its app icon
		// is the small icon.
		FatAppActivity activity = Gateway.getActivity();
		Intent open = new Intent( activity, activity.getClass() );
		PendingIntent content = PendingIntent.getActivity( activity, 0, open, PendingIntent.FLAG_IMMUTABLE );
		Notification notification = new Notification.Builder( activity )
				.setSmallIcon( activity.getApplicationInfo().icon )
				.setContentTitle( title )
				.setContentText( text )
				.setTicker( msg )
				.setContentIntent( content )
				.setAutoCancel( true )
				.build();
		NotificationManager nm = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
		nm.notify( kNotificationId, notification );
	}
}
