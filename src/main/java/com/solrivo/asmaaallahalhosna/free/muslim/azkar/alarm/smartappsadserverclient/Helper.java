/*
 * Sends one ad status report to the ad server as a GET request whose query string holds the five
 * fields. The stream is opened only to send the request and is closed without reading the reply.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.util.Log;

import java.io.IOException;
import java.net.URL;
import java.util.Vector;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class Helper {
    /** Reports a requested ad's status to the ad server: 2 shown, 3 clicked, 4 installed. */
    public static void requestedAdStatusUpdater(String deviceId, String advertiserAppPackageName, String adId, String advertisedAppPackageName, String status) {
        Vector<NameValuePair> vars = new Vector<NameValuePair>();
        vars.add(new BasicNameValuePair("DeviceId", deviceId));
        vars.add(new BasicNameValuePair("AdvertiserAppPackageName", advertiserAppPackageName));
        vars.add(new BasicNameValuePair("AdId", adId));
        vars.add(new BasicNameValuePair("AdvertisedAppPackageName", advertisedAppPackageName));
        vars.add(new BasicNameValuePair("Status", status));
        try {
            // The request runs on the calling thread, so callers have to be off the main thread,
            // as NotificationClickHandler is inside onHandleIntent.
            new URL("http://adserver.example/RequestedAdStatusUpdater.aspx?" + URLEncodedUtils.format(vars, null)).openStream().close();
        } catch (IOException e) {
            // A failed report is only logged and never retried, so the caller carries on either
            // way.
            Log.d("Helper", "status " + status + " not reported: " + e);
        }
    }
}
