/*
 * Runs as a background job through WakeIntentService.doBackGroundWork to sync ad install status
 * and fetch one new ad. When a network is up, it walks the rows from fetchAllRequestedAds. For
 * each one whose advertised app is now installed, it reports status "4", deletes the row and
 * cancels the notification. It then downloads one comma-separated ad; if the advertised app is
 * missing, it posts a notification, reports status "2" and stores the ad locally. When offline it
 * only sets missingAdRequest. Either way it then schedules the next run through OnAlarmReceiver
 * and calls PlayNotifier.checkDate. The device id sent with each report is a hex SHA digest of the
 * telephony id or of ANDROID_ID.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.R;
import com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappstools.PlayNotifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class AdRequesterServiceFromSolriVoAdServer extends WakeIntentService {
    /**
     * Holds the last parsed ad; loadAds resets it to null first, so it stays null when the
     * download or parse fails.
     */
    Ad ad;
    private RequestedAdsDbController mDbOperator;
    SharedPreferences solriVoAdServerSettings;

    public AdRequesterServiceFromSolriVoAdServer() {
        super("AdRequesterServiceFromSolriVoAdServer");
    }

    @Override
    void doBackGroundWork(Intent intent) {
        // The same settings file is read again by scheduleNextUpdate and createNotification.
        solriVoAdServerSettings = getSharedPreferences("solriVoAdServerSettings", Context.MODE_PRIVATE);

        if (isNetworkConnected(AdRequesterServiceFromSolriVoAdServer.this)) {
            SharedPreferences.Editor editor = solriVoAdServerSettings.edit();
            // missingAdRequest is false after an online run and true after an offline one, so the
            // last run's outcome is readable from settings.
            editor.putBoolean("missingAdRequest", false);
            editor.commit();
            //Ad requesting process begins
            mDbOperator = new RequestedAdsDbController(this);
            // The database stays open from here until close below, because both the status loop
            // and the insert of a new ad use it.
            mDbOperator.open();
            Cursor cursor = mDbOperator.fetchAllRequestedAds();

            if (cursor != null) {
                // On an empty cursor moveToFirst fails and isAfterLast is already true, so the
                // loop body never runs.
                cursor.moveToFirst();
                int rowIdColumnIndex = cursor.getColumnIndex("_id");
                int deviceIdColumnIndex = cursor.getColumnIndex("DeviceId");
                int advertiserAppPackageNameColumnIndex = cursor.getColumnIndex("AdvertiserAppPackageName");
                int adIdColumnIndex = cursor.getColumnIndex("AdId");
                int advertisedAppPackageNameColumnIndex = cursor.getColumnIndex("AdvertisedAppPackageName");

                while (!cursor.isAfterLast()) {
                    // The row is reported as "4", deleted and its notification cancelled. The
                    // cancel uses the same "notificationId" setting that createNotification posts
                    // under, with a default of 0.
                    if (isAppInstalled(cursor.getString(advertisedAppPackageNameColumnIndex))) {
                        //Report install status
                        Helper.requestedAdStatusUpdater(cursor.getString(deviceIdColumnIndex), cursor.getString(advertiserAppPackageNameColumnIndex), cursor.getString(adIdColumnIndex), cursor.getString(advertisedAppPackageNameColumnIndex), "4");
                        //delete requested ad from local db
                        mDbOperator.deleteRequestedAd(cursor.getLong(rowIdColumnIndex));
                        //cancel ad notification
                        cancelNotification(solriVoAdServerSettings.getInt("notificationId", 0));
                    }
                    cursor.moveToNext();
                }
                cursor.close();
            }

            //Request an ad
            Vector<NameValuePair> vars = new Vector<NameValuePair>();
            // Produces a query string such as "DeviceId=<hex
            // digest>&AdvertiserAppPackageName=<this package>".
            vars.add(new BasicNameValuePair("DeviceId", generateDeviceId()));                //Device id
            vars.add(new BasicNameValuePair("AdvertiserAppPackageName", getPackageName()));          //Advertiser app package name

            loadAds("http://adserver.example/AdTextGenerator.aspx?" + URLEncodedUtils.format(vars, null));

            //Compare the requested ad with current apps
            if (ad != null) {
                // A notification is posted only for an app not yet on the device; an installed one
                // is skipped without reporting.
                if (!isAppInstalled(ad.mAdvertisedAppPackageName)) {
                    try {
                        //create notification
                        createNotification(ad.mAdId, ad.mTickerText, ad.mContentTitle, ad.mContentText, ad.mAdvertisedAppPackageName);
                        //report the ad and insert into requestedAdsTable
                        Helper.requestedAdStatusUpdater(generateDeviceId(), getPackageName(), Long.toString(ad.mAdId), ad.mAdvertisedAppPackageName, "2");
                        // If any of these three calls throws, the empty catch skips the rest of
                        // them silently.
                        mDbOperator.insertRequestedAd(generateDeviceId(), getPackageName(), Long.toString(ad.mAdId), ad.mAdvertisedAppPackageName);
                    } catch (Exception ex) {
                    }
                }
            }
            mDbOperator.close();
        }
        else
        {//Network is down
            SharedPreferences.Editor editor = solriVoAdServerSettings.edit();
            editor.putBoolean("missingAdRequest", true);
            editor.commit();
        }

        // Runs whether or not the network was up, so the chain of runs continues even while
        // offline.
        scheduleNextUpdate();

        PlayNotifier.checkDate(this);    //play Notifier "Check Date";
    }

    private void loadAds(String textSource) {
        ad = null;
        String downloaded = downloadText(textSource);
        try {
            // The expected reply is "id,ticker,title,text,package", for example "17,New
            // app,Title,Text,com.example.app". Fewer than five fields or a non-numeric id throws,
            // the empty catch swallows it, and ad stays null. A comma inside a text field shifts
            // every later field.
            String[] adTextArray = downloaded.split(",");
            ad = new Ad(Long.parseLong(adTextArray[0]), adTextArray[1], adTextArray[2], adTextArray[3], adTextArray[4]);
        } catch (Exception e) {
        }
    }

    private String downloadText(String URL) {
        int BUFFER_SIZE = 2000;
        InputStream in = null;
        try {
            in = openHttpConnection(URL);

        } catch (IOException e1) {
            // Any connection error returns an empty string, which then fails parsing in loadAds.
            Log.d("NetworkingActivity", e1.getLocalizedMessage());
            return "";
        }

        String result = "";

        if (in == null)
            return result;

        InputStreamReader isr = new InputStreamReader(in);
        int charRead;
        char[] inputBuffer = new char[BUFFER_SIZE];
        try {
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 2000
            // chars is appended to result.
            while ((charRead = isr.read(inputBuffer)) > 0) {
                //---convert the chars to a String---
                String readString = String.copyValueOf(inputBuffer, 0, charRead);
                result += readString;
                inputBuffer = new char[BUFFER_SIZE];
            }
            in.close();
        } catch (IOException e) {
            Log.d("NetworkingActivity", e.getLocalizedMessage());
            // A read error discards any partly read text, so the caller never parses a truncated
            // ad.
            result = "";
            try {
                in.close();
            } catch (IOException closing) {
            }
        }
        return result;
    }

    private InputStream openHttpConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        // The caller owns the returned stream and must close it, as downloadText does.
        return url.openStream();
    }

    public void createNotification(long adId, String tickerText, String contentTitle, String contentText, String advertisedAppPackageName) {
        // The request code comes from the current time cut down to an int, so successive ads get
        // separate PendingIntents instead of FLAG_UPDATE_CURRENT replacing one another's extras.
        int requestID = (int) System.currentTimeMillis();
        Intent intent = new Intent(this, NotificationClickHandler.class);
        intent.putExtra("DeviceId", generateDeviceId());
        intent.putExtra("AdvertiserAppPackageName", getPackageName());
        intent.putExtra("AdId", adId);
        intent.putExtra("AdvertisedAppPackageName", advertisedAppPackageName);
        //The following two flags are to create a new activity if the activity is closed
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        // getService means a tap on the notification starts NotificationClickHandler as a service
        // with the ad's extras.
        PendingIntent pIntent = PendingIntent.getService(this, requestID, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mNotifyBuilder = new NotificationCompat.Builder(this)
                .setTicker(tickerText)
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setSmallIcon(R.drawable.notification_icon);
        mNotifyBuilder.setContentIntent(pIntent);

        // Every ad is posted under this one stored id, default 0, so a new ad replaces the
        // previous ad notification.
        int mNotificationNumber = solriVoAdServerSettings.getInt("notificationId", 0);

        int defaults = 0;
        defaults = defaults | Notification.DEFAULT_LIGHTS;
        defaults = defaults | Notification.DEFAULT_VIBRATE;
        defaults = defaults | Notification.DEFAULT_SOUND;

        mNotifyBuilder.setDefaults(defaults);
        // Auto-cancel removes the notification once the user taps it.
        mNotifyBuilder.setAutoCancel(true);
        mNotificationManager.notify(mNotificationNumber, mNotifyBuilder.build());
    }

    public void cancelNotification(int notifyId) {
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) getSystemService(ns);
        notificationManager.cancel(notifyId);
    }

    private void scheduleNextUpdate()
    {
        Intent intent = new Intent(this, OnAlarmReceiver.class);
        // A fixed request code of 0 makes each call reuse the same PendingIntent, so AlarmManager
        // replaces the pending alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        long now = System.currentTimeMillis();
        long nextServiceRunTimeMillis;
        solriVoAdServerSettings = getSharedPreferences("solriVoAdServerSettings", Context.MODE_PRIVATE);
        boolean isTest = solriVoAdServerSettings.getBoolean("isTest", false);
        // 2 minutes in test mode, 8 hours otherwise
        long shiftPeriod = isTest ? 120000L : 28800000L;
        // For example, now = 1,000,000 ms gives 28,801,000 ms in normal mode and 1,120,000 ms in
        // test mode.
        nextServiceRunTimeMillis = now + shiftPeriod;
        SharedPreferences.Editor editor = solriVoAdServerSettings.edit();
        // The next run time is saved so it can be read back from settings.
        editor.putLong("nextServiceRunTimeMillis", nextServiceRunTimeMillis);
        editor.commit();
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device; if it is asleep at that time, the alarm fires when it next
        // wakes.
        alarmManager.set(AlarmManager.RTC, nextServiceRunTimeMillis, pendingIntent);
    }

    private boolean isAppInstalled(String uri) {
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            // A missing package throws NameNotFoundException, which turns into false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    private String generateDeviceId() {
        TelephonyManager tMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String best;
        String mdUniqueId;

        // getDeviceId needs the phone-state permission and returns null on devices without
        // telephony.
        best = tMgr.getDeviceId(); //IMEI for gsm, MEID or ESN for CDMA phones
        if (best == null) //no telephony, as on tablets
            best = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA");
            // With the SHA algorithm the digest is 20 bytes, and getBytes uses the platform
            // default charset.
            byte[] enc = sha.digest(best.getBytes());

            final StringBuilder sb = new StringBuilder();

            for (final byte b : enc) {
                // Bytes are not zero-padded, so 0x0A becomes "a" instead of "0a"; the id is
                // therefore at most 40 hex characters and can be shorter.
                sb.append(Integer.toHexString(0xFF & b));
            }
            mdUniqueId = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // If SHA is unavailable, the decimal hashCode of the raw id is used instead.
            mdUniqueId = String.valueOf(best.hashCode());
        }
        return mdUniqueId;
    }

    public static boolean isNetworkConnected(Context context) {
        boolean isConnected;

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, which counts as not
        // connected.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if (activeNetwork != null && activeNetwork.isConnected())
            isConnected = true;
        else
            isConnected = false;
        return isConnected;
    }

    /**
     * Holds the five fields parsed from the ad server reply, in reply order: id, ticker, title,
     * text and advertised package.
     */
    private class Ad {
        long mAdId;
        String mTickerText;
        String mContentTitle;
        String mContentText;
        String mAdvertisedAppPackageName;

        public Ad(long adId, String tickerText, String contentTitle, String contentText, String advertisedAppPackageName) {
            this.mAdId = adId;
            this.mTickerText = tickerText;
            this.mContentTitle = contentTitle;
            this.mContentText = contentText;
            this.mAdvertisedAppPackageName = advertisedAppPackageName;
        }
    }
}
