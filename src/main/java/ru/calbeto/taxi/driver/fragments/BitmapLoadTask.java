package ru.calbeto.taxi.driver.fragments;

import com.squareup.picasso.RequestCreator;
import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.util.ErrorReporter;

/**
 * Runs task.get() on a worker thread and posts the bitmap to the fragment handler. Failures are only
 * logged, so no upload starts.
 */
class BitmapLoadTask implements Runnable {

    final RequestCreator task;
    final DriverInfoFragment outer;

    BitmapLoadTask(DriverInfoFragment outer, RequestCreator task)
    {
        this.outer = outer;
        this.task = task;
    }

    @Override
    public void run() {
        try {
            final Bitmap bitmap = task.get();
            outer.handler.post(new BitmapPostTask(this, bitmap));
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
    }
}
