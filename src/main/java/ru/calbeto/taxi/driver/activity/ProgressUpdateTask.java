/*
 * Self-rescheduling Runnable that advances a progress bar by one step per second on the given
 * Handler.
 */
package ru.calbeto.taxi.driver.activity;

import android.os.Handler;
import android.widget.ProgressBar;

import ru.calbeto.taxi.driver.util.ErrorReporter2;

class ProgressUpdateTask implements Runnable {
    final ActivityBase activity;
    final ProgressBar progressBar;
    final Handler handler;

    ProgressUpdateTask(ActivityBase activity, ProgressBar progressBar, Handler handler) {
        this.activity = activity;
        this.progressBar = progressBar;
        this.handler = handler;
    }

    @Override
    public void run() {
        try {
            // ProgressBar clamps values above its max, so the bar stops growing at max while the
            // task keeps reposting.
            progressBar.setProgress(progressBar.getProgress() + 1);
            // Reposts itself every 1000 ms; after 10 runs progress is 10 above its start. It only
            // stops when handler.removeCallbacks(this) is called or an exception skips this line.
            handler.postDelayed(this, 1000);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при обновлении прогресса диалога", e);
        }
    }
}
