/*
 * Runnable that asks the messages activity to request replies again, reporting any exception
 * rather than letting it escape.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class MessagesRefreshTask implements Runnable {
    final SeviceDeskMessagesActivity activity;

    MessagesRefreshTask(SeviceDeskMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.requestReplies();
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }
}
