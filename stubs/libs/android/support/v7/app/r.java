package android.support.v7.app;

import android.content.Context;

/**
 * Stand-in for the support library's dialog base class under its obfuscated name r (the type of
 * the dialogs that the alert builders create), over the framework's android.app.AlertDialog.
 */
public class r extends android.app.AlertDialog {

    protected r(Context context) {
        super(context);
    }
}
