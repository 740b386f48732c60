package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the support library's AlertDialog.Builder under its obfuscated name s; b()
 * creates the dialog (an r).
 */
public class s extends AlertDialog.Builder {

    public s(Context context) {
        super(context);
    }
}
