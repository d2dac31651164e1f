/*
 * Shows a reminder notification once a set interval has passed since the last one, timing it with
 * a LAST_PLAY timestamp kept in the default shared preferences. checkDate picks the interval from
 * the isTest flag in the solriVoAdServerSettings preferences and stores the timestamp on the first
 * run. On later runs, when the interval is overdue, it builds the notification text, calls
 * createNotification and resets the timestamp. createNotification reads the static preferences
 * field that checkDate assigns, so checkDate has to run first.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappstools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.MainActivity;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;

public class PlayNotifier {
	
	static SharedPreferences solriVoAdServerSettings;
	/**
	 * Interval in milliseconds, rewritten on every checkDate call; the weekly value
	 * 1000*60*60*24*7 = 604,800,000 still fits in int arithmetic.
	 */
	static long periordToNotify ;
	public static void checkDate(Context context) {
		solriVoAdServerSettings = context.getSharedPreferences("solriVoAdServerSettings", Context.MODE_PRIVATE);
		boolean isTest = solriVoAdServerSettings.getBoolean("isTest", false);

		if (isTest)
			periordToNotify = 1000* 60*5;//5 Minutes
		else
			periordToNotify = 1000*60*60*24*7; // 1 Week

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = prefs.edit();
		// This must run once
		if (!prefs.contains("LAST_PLAY")) {
			edit.putLong("LAST_PLAY", System.currentTimeMillis());
			edit.commit();
		}else {
			long lastPlay = prefs.getLong("LAST_PLAY", System.currentTimeMillis());
			// For example, with lastPlay at 0 in live mode, a current time of 604,800,001 is
			// overdue and triggers the notification.
			if(System.currentTimeMillis() - lastPlay > periordToNotify){

				Resources res = context.getResources();
				// Ticker and title are both the app name; the body is one of five strings picked
				// at random.
				String[] notifPrams = {res.getString(R.string.app_name), res.getString(R.string.app_name), res.getString(choichTitle(context))};
				createNotification(context, notifPrams);
				// The timestamp is reset only after notifying, so the next notice waits a full
				// interval from now.
				edit.putLong("LAST_PLAY", System.currentTimeMillis());
				edit.commit();
			}
		}
	}

	public static boolean createNotification(Context context, String[] notifPrams) {
		
		NotificationManager mNotificationManager =
			(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Set the icon, scrolling text and timestamp
		int icon = R.drawable.ic_launcher;

		CharSequence tickerText = notifPrams[0];
		long when = System.currentTimeMillis();
		
		Notification.Builder builder = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText).setWhen(when);

		// Set the info for the views that show in the notification panel.
		CharSequence contentTitle = notifPrams[1];  // expanded message title
		CharSequence contentText = notifPrams[2];      // expanded message text

		Intent notificationIntent = new Intent(context, MainActivity.class);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();

		// Tapping the notification opens MainActivity and also dismisses it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		notification.flags |= Notification.FLAG_SHOW_LIGHTS; 
		// Send the notification.
		int NOTIF_ID =solriVoAdServerSettings.getInt("notificationIdPlayNotifier", 0);
		// The id is read from preferences (default 0), so each new notice replaces the earlier one
		// with the same id.
		mNotificationManager.notify(NOTIF_ID, notification);
		return true;
	}
	private static int choichTitle(Context context) {
		Log.v("", "generateRandomBetween(1, 5) : " +generateRandomBetween(1, 5))	;	
		int title = R.string.notification_title1;
	// This draws a fresh number, so it can differ from the value logged above; the default branch
	// is unreachable for results from 1 to 5.
	switch (generateRandomBetween(1, 5)) {
	case 1:
		title = R.string.notification_title1;
		break;
	case 2:
		title = R.string.notification_title2;
		break;
	case 3:
		title = R.string.notification_title3;
		break;
	case 4:
		title = R.string.notification_title4;
		break;
	case 5:
		title = R.string.notification_title5;
		break;
	default:
		break;
	}
		return title ;
	}

	// Returns a random int between x and y, both inclusive
	private static int generateRandomBetween(int x, int y) {
		// Math.random() is in [0,1), so for 1..5 the product is in [0,5) and truncates to 0..4;
		// adding x gives 1..5, e.g. 0.99*5 = 4.95 → 4 → 5.
		return (int) (Math.random() * (y - x + 1)) + x;
	}

}
