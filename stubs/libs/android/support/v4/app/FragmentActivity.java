/*
 * Each call wraps the framework manager anew, unlike the support library's single manager.
 */
package android.support.v4.app;

import android.app.Activity;

/**
 * Stand-in for the support library's FragmentActivity, over the framework's Activity and its
 * FragmentManager.
 */
public class FragmentActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}
