package android.support.v7.app;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Stand-in for the support library's ActionBar, over the framework's android.app.ActionBar.
 */
public class ActionBar {
    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar bar) {
        this.bar = bar;
    }

    /** setDisplayShowCustomEnabled. */
    public void b(boolean showCustom) {
        bar.setDisplayShowCustomEnabled(showCustom);
    }

    /** setDisplayShowTitleEnabled. */
    public void a(boolean showTitle) {
        bar.setDisplayShowTitleEnabled(showTitle);
    }

    /** setCustomView. */
    public void a(View view) {
        bar.setCustomView(view);
    }

    /** setBackgroundDrawable. */
    public void a(Drawable drawable) {
        bar.setBackgroundDrawable(drawable);
    }
}
