/*
 * Wake lock ids are drawn from a plain counter and kept in a shared map. Unlike the support
 * library, there is no synchronization and no wrap of the id.
 */
package android.support.v4.content;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Stand-in for the support library's WakefulBroadcastReceiver, over the framework's
 * BroadcastReceiver: starts the service while holding a timed wake lock, which the service
 * releases with completeWakefulIntent.
 */
public abstract class WakefulBroadcastReceiver extends BroadcastReceiver {
    private static final String EXTRA_WAKE_LOCK_ID = "android.support.content.wakelockid";
    private static final SparseArray<PowerManager.WakeLock> wakeLocks = new SparseArray<>();
    private static int nextId = 1;

    public static ComponentName startWakefulService(Context context, Intent intent) {
        int id = nextId++;
        intent.putExtra(EXTRA_WAKE_LOCK_ID, id);
        ComponentName comp = context.startService(intent);
        if (comp != null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (pm != null) {
                PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:" + comp.flattenToShortString());
                lock.setReferenceCounted(false);
                lock.acquire(60 * 1000);
                wakeLocks.put(id, lock);
            }
        }
        return comp;
    }

    /** Releases the wake lock that startWakefulService took for this intent. */
    public static boolean completeWakefulIntent(Intent intent) {
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        PowerManager.WakeLock lock = wakeLocks.get(id);
        // An intent without a held lock gives false; the support library returns true for any
        // nonzero id, found or not.
        if (lock == null) {
            return false;
        }
        lock.release();
        wakeLocks.remove(id);
        return true;
    }
}
