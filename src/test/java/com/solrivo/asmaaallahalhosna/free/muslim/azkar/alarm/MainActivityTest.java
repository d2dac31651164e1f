/*
 * Checks under Robolectric what creating MainActivity sets going: an hourly alarm aimed at
 * AlarmReceiver, a start of the ad request service, and a theme choice that later bubbles pick up.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.view.View;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service.AlarmReceiver;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service.BubbleTest;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service.myService;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient.AdRequesterServiceFromSolriVoAdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startSetsTheHourlyAlarmAndTheAdCycleGoingAndThePickedThemeShows() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(AdRequesterServiceFromSolriVoAdServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // Clicking the button tagged "3" fires the group's listener, which stores theme "3" in the
        // preferences table.
        main.findViewById(R.id.themeGroup).findViewWithTag("3").performClick();
        // The bubble service plays a sound, so the media player needs media info for its source
        // before the service is created.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Robolectric.setupService(myService.class);
        List<View> windows = BubbleTest.bubbles(app);
        // The last added window is the newest bubble; theme "3" maps to drawable bubble2, one
        // below the theme number, as BubbleTest shows for themes 1 and 2.
        assertEquals(R.drawable.bubble2, BubbleTest.backgroundOf(windows.get(windows.size() - 1), R.id.backgroundTR));
    }
}
