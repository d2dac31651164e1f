/*
 * Runs the ad request service once per test against a local HTTP ad server process, which is
 * reached through the JVM's proxy settings. Each test checks what a cycle leaves behind: the
 * posted notification, the status lines the server prints, the requested ads table and the next
 * alarm. The offline retry, the tap handler and PlayNotifier's weekly reminder are covered too.
 * The server process and the report queue are static, so they last for the whole class.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.MainActivity;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappstools.PlayNotifier;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AdCycleTest {
    private static final String AD = "com.example.advertised";
    private static Process adServer;
    /**
     * Holds each status line the server prints after its first line, in arrival order; lines one
     * test leaves unread stay for the next.
     */
    private static final BlockingQueue<String> reports = new LinkedBlockingQueue<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @BeforeClass
    public static void startTheAdServerStub() throws Exception {
        Path inventory = Files.createTempFile("inventory", ".txt");
        // One ad in the inventory order adId,ticker,title,text,package: id 41, title "Try it",
        // advertising AD.
        Files.write(inventory, List.of("41,New app,Try it,A fine app," + AD));
        // Port 0 lets the server take a free port, which it prints as its first line, "listening
        // PORT"; split(" ")[1] then picks the port.
        adServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/AdServer.java", "0", inventory.toString()).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(adServer.getInputStream()));
        // With these proxy properties, URL connections the app opens to the ad server's host reach
        // the local process, which accepts proxy-form requests.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", out.readLine().split(" ")[1]);
        // A daemon thread keeps draining the process output into the queue and cannot keep the JVM
        // alive after the tests.
        Thread reader = new Thread(() -> out.lines().forEach(reports::add));
        reader.setDaemon(true);
        reader.start();
    }

    @AfterClass
    public static void stopTheAdServerStub() {
        adServer.destroy();
    }

    @Before
    public void giveTheDeviceAnId() {
        // The server withholds an ad only for a device id and package pair reported with status 4,
        // and it keeps that pair for the whole class.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
    }

    private void runAdCycle() {
        Robolectric.buildIntentService(AdRequesterServiceFromSolriVoAdServer.class,
                new Intent(app, AdRequesterServiceFromSolriVoAdServer.class)).create().handleIntent();
    }

    private String nextReport() throws InterruptedException {
        // The server prints a report before it replies, but the reader thread may lag, so the poll
        // waits up to 10 seconds.
        String report = reports.poll(10, TimeUnit.SECONDS);
        return report.substring(0, report.lastIndexOf(' '));    // without the device id
    }

    private ShadowAlarmManager.ScheduledAlarm nextRun() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
    }

    private List<Notification> posted() {
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void onlineCycleNotifiesReportsShownStoresTheAdAndComesBackIn8Hours() throws Exception {
        runAdCycle();

        assertEquals("Try it", posted().get(0).extras.getString(Notification.EXTRA_TITLE));
        // Status 2 marks the ad as shown; the same cycle stores it and schedules the next run
        // about 8 hours ahead, within 1000 ms.
        assertEquals("status 2 41 " + AD, nextReport());
        RequestedAdsDbController db = new RequestedAdsDbController(app);
        db.open();
        assertEquals(1, db.fetchAllRequestedAds().getCount());
        db.close();
        assertEquals(System.currentTimeMillis() + 8 * AlarmManager.INTERVAL_HOUR, nextRun().getTriggerAtMs(), 1000);
    }

    @Test
    public void deviceWithoutPhoneIdStillGetsItsAdAndItsNextRun() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        // With the telephony id null and ANDROID_ID set, the test expects the cycle to run as
        // usual.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0f1e2d3c4b5a6978");
        runAdCycle();

        assertEquals("status 2 41 " + AD, nextReport());
        assertEquals(System.currentTimeMillis() + 8 * AlarmManager.INTERVAL_HOUR, nextRun().getTriggerAtMs(), 1000);
    }

    @Test
    public void storedAdWhoseAppIsInstalledIsReportedDeletedAndItsNotificationCancelled() throws Exception {
        RequestedAdsDbController db = new RequestedAdsDbController(app);
        db.open();
        // The stored row names this app as advertiser and AD as advertised; notification 0 is
        // posted so its cancellation can be checked.
        db.insertRequestedAd("stored-device", app.getPackageName(), "41", AD);
        notifications.notify(0, new Notification.Builder(app).setSmallIcon(R.drawable.notification_icon).build());
        PackageInfo installed = new PackageInfo();
        installed.packageName = AD;
        // Installing AD in the package manager makes the next cycle report status 4, delete the
        // row and cancel the notification.
        shadowOf(app.getPackageManager()).installPackage(installed);

        runAdCycle();

        assertEquals("status 4 41 " + AD, nextReport());
        assertEquals(0, db.fetchAllRequestedAds().getCount());
        assertTrue(posted().isEmpty());
        db.close();
    }

    @Test
    public void offlineCycleMarksTheMissedRequestAndItsAlarmStartsTheServiceAgainIn2TestMinutes() throws Exception {
        SharedPreferences settings = app.getSharedPreferences("solriVoAdServerSettings", Context.MODE_PRIVATE);
        // isTest shortens the offline retry to 2 minutes, 120000 ms; a null active network makes
        // the cycle offline.
        settings.edit().putBoolean("isTest", true).commit();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        runAdCycle();

        assertTrue(settings.getBoolean("missingAdRequest", false));
        ShadowAlarmManager.ScheduledAlarm alarm = nextRun();
        assertEquals(System.currentTimeMillis() + 120000, alarm.getTriggerAtMs(), 1000);
        // Clearing the started services leaves only the start caused by the alarm for the final
        // check.
        shadowOf(app).clearStartedServices();
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AdRequesterServiceFromSolriVoAdServer.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void tapOnTheAdReportsTheClickAndOpensTheStorePage() throws Exception {
        runAdCycle();
        // Consuming the status 2 report here makes the next line read the click's status 3.
        nextReport();
        Intent tap = shadowOf(posted().get(0).contentIntent).getSavedIntent();

        Robolectric.buildIntentService(NotificationClickHandler.class, tap).create().handleIntent();

        assertEquals("status 3 41 " + AD, nextReport());
        assertEquals("market://details?id=" + AD, shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void weeklyReminderIsPostedOnlyOnceAWeekHasPassed() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // The first check only records LAST_PLAY as now, and a second check within a week posts
        // nothing.
        PlayNotifier.checkDate(app);
        long firstRun = prefs.getLong("LAST_PLAY", 0);
        assertEquals(System.currentTimeMillis(), firstRun, 1000);
        PlayNotifier.checkDate(app);
        assertTrue(posted().isEmpty());

        // Setting LAST_PLAY to firstRun minus 604,801,000 ms, seven days plus one second, makes
        // the next check post the reminder.
        prefs.edit().putLong("LAST_PLAY", firstRun - 7 * AlarmManager.INTERVAL_DAY - 1000).commit();
        PlayNotifier.checkDate(app);
        Notification reminder = posted().get(0);
        assertEquals(app.getString(R.string.app_name), reminder.extras.getString(Notification.EXTRA_TITLE));
        List<String> titles = Arrays.asList(app.getString(R.string.notification_title1), app.getString(R.string.notification_title2),
                app.getString(R.string.notification_title3), app.getString(R.string.notification_title4), app.getString(R.string.notification_title5));
        // The text is one of five strings, so the test accepts any of them; the tap opens
        // MainActivity.
        assertTrue(titles.contains(reminder.extras.getString(Notification.EXTRA_TEXT)));
        assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
