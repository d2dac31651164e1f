/*
 * Registers a repeating wake-up alarm whose broadcast goes to AlarmReceiver, so the bubble service
 * starts once an hour.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

public class AlarmTimeSchedule 
{
	Context context;
	
	public AlarmTimeSchedule(Context context)					//send context 
	{
		this.context=context;
	}
	
	public void setalarm()
	{
		
		 Calendar firstAlarm = Calendar.getInstance();
		 // Calendar is lenient, so minute 60 rolls over to minute 0 of the next hour while seconds
		 // and milliseconds are kept; at 14:37:12 the first alarm is 15:00:12.
		 firstAlarm.set(Calendar.MINUTE, 60);						// first alarm at the start of the next hour
		 
		 Intent mintent = new Intent(context, AlarmReceiver.class);
		 // With a fixed request code and FLAG_CANCEL_CURRENT, calling setalarm again cancels the
		 // earlier PendingIntent, so only the newest schedule fires.
		 PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1779, mintent,
		 PendingIntent.FLAG_CANCEL_CURRENT);
		              
		 AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
				 						// 1 hour interval
		 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, firstAlarm.getTimeInMillis(), AlarmManager.INTERVAL_HOUR, pendingIntent);
		 
	}
}
