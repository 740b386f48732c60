/*
 * Runnable that closes an AlertDialog only while it is showing and has a window with a window
 * manager, so a dialog whose window is already gone is left alone. Each failure kind is reported
 * under its own text and never rethrown.
 */
package ru.calbeto.taxi.driver.activity;

import android.support.v7.app.AlertDialog;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class DialogDismissTask implements Runnable {
    final ActivityBase activity;
    final AlertDialog dialog;
    /**
     * Starts equal to dialog, but run() reads only this field, so setting it to null before the
     * task runs turns run() into a no-op.
     */
    AlertDialog currentDialog;

    DialogDismissTask(ActivityBase activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
        this.currentDialog = this.dialog;
    }

    @Override
    public void run() {
        try {
            // Dismisses only a dialog that is still attached to a window
            if (currentDialog != null) {
                if (currentDialog.isShowing()) {
                    if (currentDialog.getWindow() != null) {
                        if (currentDialog.getWindow()
                                .getWindowManager() != null) {
                            // dismiss() closes without calling the dialog's OnCancelListener,
                            // unlike the cancel() used by the button listeners.
                            currentDialog.dismiss();
                        }
                    }
                }
            }
        } catch (IllegalStateException e) {
            // IllegalStateException and IllegalArgumentException get distinct report texts; any
            // other exception falls to the generic report below.
            ErrorReporter2.reportError("Ошибка при закрытии диалога (is)", e);
        } catch (IllegalArgumentException iae) {
            ErrorReporter.reportWithMessage("Ошибка при закрытии диалога (iae)", iae);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при закрытии диалога", e);
        }
    }
}
