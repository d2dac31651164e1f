/*
 * Turns a broadcast into a run of the ad request service, taking the shared wake lock first so the
 * device stays awake until the service starts.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        WakeIntentService.acquireStaticLock(context);
        context.startService(new Intent(context, AdRequesterServiceFromSolriVoAdServer.class));
    }
}
