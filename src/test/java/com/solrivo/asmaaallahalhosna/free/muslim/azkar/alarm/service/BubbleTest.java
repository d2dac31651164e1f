/*
 * Drives the bubble service myService under Robolectric. Each test writes a theme and a zero-based
 * idtime into the preferences table and creates the service. It then inspects the window the
 * service adds, that window's drawables and the media player it starts. The hourly path from
 * AlarmTimeSchedule through AlarmReceiver is checked too, and the static helpers are shared with
 * MainActivityTest.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.TextViewActivity;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.database.DatabaseAdapter;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MediaPlayer player;

    @Before
    public void giveTheDeviceItsMedia() {
        // Each source gets 60000 ms of duration and a 500 ms preparation delay, which is why the
        // playing check idles the looper for 500 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 500));
        // Keeps the newest player for the assertions; EMULATE makes calls in a wrong state behave
        // as on a device instead of being ignored.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            player = mediaPlayer;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        });
    }

    /**
     * The preferences are written before create because the service reads them when created; the
     * returned controller lets a test destroy the service later.
     */
    static ServiceController<myService> showBubble(Context context, String theme, String idtime) {
        DatabaseAdapter db = new DatabaseAdapter(context);
        db.updateStrPreferences("theme", theme);
        db.updateStrPreferences("idtime", idtime);
        return Robolectric.buildService(myService.class).create();
    }

    public static List<View> bubbles(Context context) {
        // The list holds every window added so far in the test, so a second bubble is at index 1.
        return ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    public static int backgroundOf(View bubble, int viewId) {
        return shadowOf(bubble.findViewById(viewId).getBackground()).getCreatedFromResId();
    }

    @Test
    public void hourlyAlarmReachesAlarmReceiverWhichStartsTheBubble() throws Exception {
        new AlarmTimeSchedule(app).setalarm();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar first = Calendar.getInstance();
        first.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        // The first trigger falls on a whole hour still ahead, and the alarm then repeats hourly.
        assertEquals(0, first.get(Calendar.MINUTE));
        assertTrue(first.after(Calendar.getInstance()));

        // Sending the PendingIntent and idling the main looper delivers the broadcast to
        // AlarmReceiver, which should start myService.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(myService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bubbleShowsTheStoredThemeTheNameAndPlaysItsSound() throws Exception {
        showBubble(app, "2", "5");
        View bubble = bubbles(app).get(0);
        // Theme "2" selects bubble1 and info2; idtime 5 selects name6 and sound s6, one above the
        // stored index.
        assertEquals(R.drawable.bubble1, backgroundOf(bubble, R.id.backgroundTR));
        assertEquals(R.drawable.info2, backgroundOf(bubble, R.id.infoButton));
        assertEquals(R.drawable.name6, backgroundOf(bubble, R.id.namesofallahIM));
        assertEquals(DataSource.toDataSource("http://sounds.example/mp3/s6.mp3"), shadowOf(player).getDataSource());
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());    // loads off the main thread
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(player.isPlaying());

        // With no local file the sound comes from the web; once s6.mp3 exists under NamesofAllah
        // in external storage, the next bubble plays that file instead.
        File sounds = new File(Environment.getExternalStorageDirectory(), "NamesofAllah");
        assertTrue(new File(sounds, "s6.mp3").createNewFile());
        showBubble(app, "1", "5");
        assertEquals(R.drawable.bubble, backgroundOf(bubbles(app).get(1), R.id.backgroundTR));
        assertEquals(DataSource.toDataSource(sounds + "/s6.mp3"), shadowOf(player).getDataSource());
    }

    @Test
    public void soundThatFailsToLoadIsNotStarted() {
        // Making setDataSource throw for the web source should leave the player in END, that is
        // released and never started.
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://sounds.example/mp3/s6.mp3"), new IOException("unreachable"));
        showBubble(app, "1", "5");
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void tapOnTheNameClosesTheBubbleAndWrapsAfterTheLastName() {
        // idtime 99 is the last of the 100 names, so the tap moves it on to 0, not 100.
        ServiceController<myService> bubble = showBubble(app, "1", "99");
        bubbles(app).get(0).findViewById(R.id.namesofallahIM).performClick();

        assertEquals(myService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        bubble.destroy();
        assertTrue(bubbles(app).isEmpty());
        assertEquals("0", new DatabaseAdapter(app).getStrPreferences("idtime"));
    }

    @Test
    public void infoButtonMovesOnAndOpensTheNameText() {
        showBubble(app, "1", "5");
        bubbles(app).get(0).findViewById(R.id.infoButton).performClick();
        // The info button advances idtime from 5 to 6 and starts an activity whose intent carries
        // adFlag "1".
        assertEquals("6", new DatabaseAdapter(app).getStrPreferences("idtime"));

        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals("1", open.getStringExtra("adFlag"));
        // Feeding the captured intent to TextViewActivity shows it carries the nameID extra that
        // the text screen parses.
        TextViewActivity text = Robolectric.buildActivity(TextViewActivity.class, open).setup().get();
        TextView shown = (TextView) ((ViewGroup) text.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("As-Salam\nThe Source of Peace", shown.getText().toString());
    }
}
