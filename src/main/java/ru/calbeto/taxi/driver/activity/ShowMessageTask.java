/*
 * Runnable that passes a stored message to the activity's onInfo, reporting any exception instead
 * of throwing it.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class ShowMessageTask implements Runnable {
    final ActivityBase activity;
    final String message;

    ShowMessageTask(ActivityBase activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            activity.onInfo(message);
        } catch (Exception ee) {
            ErrorReporter.report(ee);
        }
    }
}
