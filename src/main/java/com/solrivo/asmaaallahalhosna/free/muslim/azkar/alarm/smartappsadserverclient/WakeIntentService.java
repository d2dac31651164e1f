/*
 * Base for background services that keep the CPU awake while they work. One partial wake lock,
 * created lazily and shared by the whole process, is taken by whoever starts the service. It is
 * released after the subclass's doBackGroundWork returns or throws.
 */
package com.solrivo.asmaaallahalhosna.free.muslim.azkar.alarm.smartappsadserverclient;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

public abstract class WakeIntentService extends IntentService {
    private static PowerManager.WakeLock lockStatic;

    public WakeIntentService(String name) {
        super(name);
    }

    abstract void doBackGroundWork(Intent intent);

    /** Taken by the starter (OnAlarmReceiver) so that the device stays awake until the work runs. */
    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    private static synchronized PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            lockStatic = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeIntentService:work");
        }
        return lockStatic;
    }

    @Override
    protected final void onHandleIntent(Intent intent) {
        PowerManager.WakeLock lock = getLock(this);
        // Taking the lock here also covers a start that skipped acquireStaticLock; the release in
        // finally runs even when the work throws.
        if (!lock.isHeld()) {
            lock.acquire();
        }
        try {
            doBackGroundWork(intent);
        } finally {
            if (lock.isHeld()) {
                lock.release();
            }
        }
    }
}
