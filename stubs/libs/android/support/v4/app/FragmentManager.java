/*
 * Passes each call straight to the framework manager it wraps.
 */
package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentManager, over the framework's
 * android.app.FragmentManager.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public boolean popBackStackImmediate() {
        return manager.popBackStackImmediate();
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public boolean isDestroyed() {
        return manager.isDestroyed();
    }
}
