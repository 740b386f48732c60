package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the support library's AppCompatActivity, over the framework's Activity window
 * features and action bar.
 */
public class AppCompatActivity extends FragmentActivity {

    /** supportRequestWindowFeature. */
    public boolean c(int featureId) {
        return requestWindowFeature(featureId);
    }

    /** setSupportProgressBarIndeterminateVisibility. */
    public void b(boolean visible) {
        setProgressBarIndeterminateVisibility(visible);
    }

    /** getSupportActionBar: null when the window has no action bar. */
    public ActionBar f() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new ActionBar(bar);
    }
}
