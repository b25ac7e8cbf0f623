/*
 * Builds and posts a notification when a broadcast arrives. The icon, title and custom layout come
 * from app resources found by name. The body text comes from the intent's bodyText extra. Tapping
 * the notification relaunches the app, and the notification dismisses itself.
 */
package com.welletec.android.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.widget.RemoteViews;

public class LocalNotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context ctx, Intent intent )
	{
		try
		{

			final NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

			final Resources res = ctx.getResources();
			final PackageManager pm = ctx.getPackageManager();

			String packageName = ctx.getPackageName();

			// Looking up the icon by name gives 0 when no drawable called icon exists.
			int icon = res.getIdentifier("icon", "drawable", packageName);
			CharSequence contentTitle = res.getText(res.getIdentifier("app_name", "string", packageName));
			// This is null when the sender left out the extra.
			CharSequence contentText = intent.getCharSequenceExtra("bodyText");

			long when = System.currentTimeMillis();

			Context context = ctx;
			Intent notificationIntent = pm.getLaunchIntentForPackage(packageName);
			// Request code 0 and no flags mean every notification shares one pending intent for
			// the launch activity.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, notificationIntent, 0);

			RemoteViews notificationView = new RemoteViews(packageName,
					R.layout.custom_local_notfn);

			notificationView.setImageViewResource(R.id.local_notfn_icon,
					icon);
			notificationView.setTextViewText(R.id.local_notfn_title,
					contentTitle);
			notificationView.setTextViewText(R.id.local_notfn_text,
					contentText);

			Notification notification;

			// pre 3.0
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			{
				// Before API 11 the deprecated constructor is used, with its fields set directly.
				notification = new Notification(icon, contentTitle, when);
				notification.contentView = notificationView;
				notification.contentIntent =  contentIntent;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
			}
			// 3.0 and above
			else
			{
				Notification.Builder builder = new Notification.Builder(context)
						.setContentTitle(contentTitle)
						.setContentText(contentText)
						.setSmallIcon(icon)
						.setContent(notificationView)
						.setContentIntent(contentIntent)
						.setAutoCancel(true);

				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
				{
					// API 11 to 15 lack build(), so the older getNotification() is used there.
					notification = builder.getNotification();
				}	
				else
				{					
					notification = builder.build();
				}
			}

			// A fixed id makes each new notification replace the one already shown.
			final int NOTIFY_ID = 0;

			nm.notify(NOTIFY_ID, notification);

		}
		catch (Exception e)
		{
			// Any failure is only logged, so the broadcast finishes without a notification.
			e.printStackTrace();
		}

	}

}
