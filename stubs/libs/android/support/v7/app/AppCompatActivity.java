package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the support library's AppCompatActivity, over the framework's Activity window
 * features and action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /** Null when the window has no action bar. */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper around the framework's action bar on every call, unlike the support
        // library, whose delegate keeps and returns one action bar of its own.
        return bar == null ? null : new ActionBar(bar);
    }
}
