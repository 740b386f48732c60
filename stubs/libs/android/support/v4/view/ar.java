package android.support.v4.view;

/**
 * Stand-in for the support library's MenuItemCompat under its obfuscated name
 * (ar.a(MenuItem, int) = setShowAsAction).
 */
public class ar extends MenuItemCompat {
}
