package ru.calbeto.taxi.driver.selfregister;

import android.graphics.Bitmap;

import ru.calbeto.taxi.driver.util.ErrorReporter;

class BitmapLoaderRunnable
        implements
        Runnable {
    final com.b.b.bb bitmapSource;
    final PhotoFragment owner;

    BitmapLoaderRunnable(PhotoFragment photoFragment, com.b.b.bb image) {
        super();
        this.owner = photoFragment;
        this.bitmapSource = image;
    }

    @Override
    public void run() {
        try {
            // The bitmap is obtained here, then handed to owner.handler, so the field and image
            // view are updated on that handler's thread.
            Bitmap bitmap = bitmapSource.c();
            owner.handler.post(new BitmapPostRunnable(this, bitmap));
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
    }
}
