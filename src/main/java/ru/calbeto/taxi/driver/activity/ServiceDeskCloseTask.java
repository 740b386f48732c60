/*
 * Runnable that finishes the service-desk activity, reporting any exception rather than letting it
 * escape.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class ServiceDeskCloseTask implements Runnable {
    final SeviceDeskActivity activity;

    ServiceDeskCloseTask(SeviceDeskActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.finish();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
