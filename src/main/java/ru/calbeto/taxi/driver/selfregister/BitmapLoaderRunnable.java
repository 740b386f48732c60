/*
 * Fetches the bitmap from a Picasso request synchronously, then posts it to the owner's handler
 * for display; on failure the error is logged and nothing is posted.
 */
package ru.calbeto.taxi.driver.selfregister;

import com.squareup.picasso.RequestCreator;
import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class BitmapLoaderRunnable
        implements
        Runnable {
    final RequestCreator bitmapSource;
    final PhotoFragment owner;

    BitmapLoaderRunnable(PhotoFragment photoFragment, RequestCreator image) {
        super();
        this.owner = photoFragment;
        this.bitmapSource = image;
    }

    @Override
    public void run() {
        try {
            // Picasso's get() blocks and refuses to run on the main thread, so this runnable must
            // run off it.
            Bitmap bitmap = bitmapSource.get();
            owner.handler.post(new BitmapPostRunnable(this, bitmap));
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }
}
