package com.b.b;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for the image loader library's request (obfuscated bb), over BitmapFactory and
 * Matrix: a(degrees) rotates, a(width, height) resizes, b() keeps the aspect ratio inside that
 * size, and c() decodes, rotates and scales the file on the calling thread.
 */
public class bb {
    final File file;
    float rotation;
    int targetWidth;
    int targetHeight;
    boolean centerInside;

    bb(File file) {
        this.file = file;
    }

    /** rotate(degrees). */
    public bb a(float degrees) {
        rotation = degrees;
        return this;
    }

    /** resize(width, height). */
    public bb a(int width, int height) {
        targetWidth = width;
        targetHeight = height;
        return this;
    }

    /** centerInside: the resized image keeps its aspect ratio and fits inside the size. */
    public bb b() {
        centerInside = true;
        return this;
    }

    /** get(): the decoded, rotated and resized bitmap. */
    public Bitmap c() throws IOException {
        String path = file.getPath();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0)
            throw new IOException("Cannot decode " + path);

        boolean quarterTurn = Math.round(rotation / 90f) % 2 != 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (targetWidth > 0 && targetHeight > 0) {
            int w = quarterTurn ? bounds.outHeight : bounds.outWidth;
            int h = quarterTurn ? bounds.outWidth : bounds.outHeight;
            float scale = scale(w, h);
            int sample = 1;
            while (scale * sample * 2 <= 1f)
                sample *= 2;
            options.inSampleSize = sample;
        }
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null)
            throw new IOException("Cannot decode " + path);

        Matrix matrix = new Matrix();
        if (rotation != 0)
            matrix.postRotate(rotation);
        if (targetWidth > 0 && targetHeight > 0) {
            int w = quarterTurn ? source.getHeight() : source.getWidth();
            int h = quarterTurn ? source.getWidth() : source.getHeight();
            if (centerInside) {
                float scale = scale(w, h);
                matrix.postScale(scale, scale);
            } else
                matrix.postScale(targetWidth / (float) w, targetHeight / (float) h);
        }
        if (matrix.isIdentity())
            return source;
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (result != source)
            source.recycle();
        return result;
    }

    /** The scale that brings w x h to the target size (the smaller one when centerInside). */
    float scale(int w, int h) {
        float sx = targetWidth / (float) w;
        float sy = targetHeight / (float) h;
        return centerInside ? Math.min(sx, sy) : Math.max(sx, sy);
    }
}
