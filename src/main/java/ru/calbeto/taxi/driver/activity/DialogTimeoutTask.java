/*
 * Runnable that blocks its thread for a number of seconds and then cancels the dialog that was
 * activity.waitingDialog at construction. It sleeps by waiting on a private lock object, so it has
 * to run off the UI thread to avoid freezing the screen.
 */
package ru.calbeto.taxi.driver.activity;

import android.app.Dialog;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class DialogTimeoutTask implements Runnable {
    final ActivityBase activity;
    final Dialog dialog;
    final int seconds;
    final int timeoutMillis;

    DialogTimeoutTask(ActivityBase activity, int seconds) {
        this.activity = activity;
        this.seconds = seconds;
        // Captured now, so a later change to activity.waitingDialog does not change which dialog
        // gets cancelled.
        this.dialog = activity.waitingDialog;
        // 5 seconds gives 5000 ms; 0 gives wait(0), which has no time limit, and a negative value
        // makes wait throw, which is caught and reported.
        this.timeoutMillis = seconds * 1000;
    }

    @Override
    public void run() {
        try {
            // Waits for the timeout, then cancels the dialog
            Object o = new Object();
            // wait() requires holding the monitor of o; without synchronized it would throw
            // IllegalMonitorStateException.
            synchronized (o) {
                o.wait(timeoutMillis);
            }
            dialog.cancel();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
