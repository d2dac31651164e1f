/*
 * Handles each tap intent on the IntentService worker thread, reading the ad's fields from the
 * extras that the tapped notification carries.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

/** Runs when the ad notification is tapped: reports the click and opens the advertised app's store page. */
public class NotificationClickHandler extends IntentService {
    public NotificationClickHandler() {
        super("NotificationClickHandler");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String advertisedAppPackageName = intent.getStringExtra("AdvertisedAppPackageName");
        // A missing AdId extra is reported as "0"; the store page opens whether or not the report
        // got through, since Helper catches the IOException.
        Helper.requestedAdStatusUpdater(intent.getStringExtra("DeviceId"), intent.getStringExtra("AdvertiserAppPackageName"),
                Long.toString(intent.getLongExtra("AdId", 0)), advertisedAppPackageName, "3");

        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + advertisedAppPackageName));
        // A service has no activity task to join, so the store activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        store.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(store);
    }
}
