/*
 * Runnable that BitmapLoadTask posts to the fragment's handler; running it passes the decoded
 * bitmap to savePhoto, which writes the bitmap to a file and uploads it.
 */
package ru.calbeto.taxi.driver.fragments;

import android.graphics.Bitmap;

class BitmapPostTask implements Runnable {

    final Bitmap bitmap;
    final BitmapLoadTask owner;

    BitmapPostTask(BitmapLoadTask owner, Bitmap bitmap)
    {
        this.owner = owner;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        owner.outer.savePhoto(bitmap);
    }
}
