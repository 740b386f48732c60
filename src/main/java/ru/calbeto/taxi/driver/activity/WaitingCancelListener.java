/*
 * Clears the activity's waiting-dialog state when a dialog is cancelled, and interrupts and drops
 * the timer thread tied to it.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

/**
 * Forgets the waiting dialog once it is cancelled (also by its auto-close timer), so that the
 * next showWaitingDialog shows a new one; stops the timer.
 */
class WaitingCancelListener implements DialogInterface.OnCancelListener {
    final ActivityBase activity;

    WaitingCancelListener(ActivityBase activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Identity check: a cancel from an older dialog that was already replaced leaves the
        // current dialog and its timer alone.
        if (activity.waitingDialog == dialog) {
            activity.waitingDialog = null;
            if (activity.waitingThread != null) {
                activity.waitingThread.interrupt();
                activity.waitingThread = null;
            }
        }
    }
}
