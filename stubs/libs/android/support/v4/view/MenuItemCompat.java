package android.support.v4.view;

import android.view.MenuItem;

/**
 * Stand-in for the support library's MenuItemCompat, over the framework's MenuItem.
 */
public class MenuItemCompat {

    /** setShowAsAction under its obfuscated name. */
    public static void a(MenuItem item, int actionEnum) {
        item.setShowAsAction(actionEnum);
    }
}
