/*
 * Starts the app's background work and lets the user pick the bubble theme. Each creation of the
 * activity schedules the hourly alarm, takes the shared wake lock and starts the ad request
 * service. It then shows the stored theme and writes every new choice back to the preferences
 * table.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.database.DatabaseAdapter;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service.AlarmTimeSchedule;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient.AdRequesterServiceFromSolriVoAdServer;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient.WakeIntentService;

public class MainActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		new AlarmTimeSchedule(this).setalarm();			// the hourly bubble
		WakeIntentService.acquireStaticLock(this);		// the ad cycle, as OnAlarmReceiver starts it
		startService(new Intent(this, AdRequesterServiceFromSolriVoAdServer.class));

		final DatabaseAdapter db = new DatabaseAdapter(this);
		RadioGroup themeGroup = (RadioGroup) findViewById(R.id.themeGroup);
		// Each radio button's tag must equal a stored theme value; if no child carries the stored
		// tag, findViewWithTag returns null and getId throws.
		themeGroup.check(themeGroup.findViewWithTag(db.getStrPreferences("theme")).getId());
		themeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)		// the bubble theme: 1, 2 or 3
			{
				db.updateStrPreferences("theme", (String) group.findViewById(checkedId).getTag());
			}
		});
	}
}
