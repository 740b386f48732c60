package ru.calbeto.taxi.driver.fragments;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runs task.c() on a worker thread and posts the bitmap to the fragment handler. Failures are only
 * logged, so no upload starts.
 */
class BitmapLoadTask implements Runnable {

    final com.b.b.bb task;
    final DriverInfoFragment outer;

    BitmapLoadTask(DriverInfoFragment outer, com.b.b.bb task)
    {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = task.c();
            outer.handler.post(new BitmapPostTask(this, bitmap));
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
    }
}
