/*
 * Runs on the handler thread with a freshly loaded bitmap: it stores the bitmap in the photo
 * field, shows it in the fragment, then sends a report carrying the field.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.graphics.Bitmap;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.util.ErrorReporter;

class BitmapPostRunnable
        implements
        Runnable {
    final Bitmap bitmap;
    final BitmapLoaderRunnable loader;

    BitmapPostRunnable(BitmapLoaderRunnable bitmapLoaderRunnable, Bitmap bmp) {
        super();
        this.loader = bitmapLoaderRunnable;
        this.bitmap = bmp;
    }

    @Override
    public void run() {
        // A failure in any of the three steps is logged, and the steps after the failing one are
        // skipped.
        try {
            loader.owner.photoField.setBitmap(bitmap);
            loader.owner.showBitmap(bitmap);
            ReportingToggle.send(new Message2(58, loader.owner.photoField));
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }
}
