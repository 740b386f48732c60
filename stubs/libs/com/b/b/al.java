package com.b.b;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the image loader library's entry point (obfuscated al): al.a(context) gives the
 * loader, and a(file) starts a request (bb) for an image file.
 */
public class al {
    final Context context;

    al(Context context) {
        this.context = context;
    }

    /** The loader for this context. */
    public static al a(Context context) {
        return new al(context);
    }

    /** A request for the image in file. */
    public bb a(File file) {
        return new bb(file);
    }
}
