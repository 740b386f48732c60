package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, over the framework's Activity and its
 * FragmentManager.
 */
public class FragmentActivity extends Activity {

    /** getSupportFragmentManager. */
    public FragmentManager e() {
        return new FragmentManager(getFragmentManager());
    }
}
