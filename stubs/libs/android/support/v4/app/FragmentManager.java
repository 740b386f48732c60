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

    /** beginTransaction. */
    public FragmentTransaction a() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /** popBackStackImmediate. */
    public boolean c() {
        return manager.popBackStackImmediate();
    }

    /** getBackStackEntryCount. */
    public int d() {
        return manager.getBackStackEntryCount();
    }

    /** isDestroyed. */
    public boolean e() {
        return manager.isDestroyed();
    }
}
