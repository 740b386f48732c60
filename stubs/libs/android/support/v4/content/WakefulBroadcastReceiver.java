package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver, over the framework's
 * BroadcastReceiver: starts the service while holding a timed wake lock.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {

    public static ComponentName startWakefulService(Context context, Intent intent) {
        ComponentName comp = context.startService(intent);
        if (comp != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(60 * 1000);
            }
        }
        return comp;
    }
}
