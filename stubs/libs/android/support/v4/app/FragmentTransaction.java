package android.support.v4.app;

/**
 * Stand-in for the support library's FragmentTransaction, over the framework's
 * android.app.FragmentTransaction; support fragments go in through their framework Host.
 */
public class FragmentTransaction {
    final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** replace(containerViewId, fragment). */
    public FragmentTransaction a(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment.host);
        return this;
    }

    /** add(containerViewId, fragment, tag). */
    public FragmentTransaction b(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment.host, tag);
        return this;
    }

    /** remove(fragment). */
    public FragmentTransaction a(Fragment fragment) {
        transaction.remove(fragment.host);
        return this;
    }

    /** addToBackStack(name). */
    public FragmentTransaction a(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    /** commit. */
    public int a() {
        return transaction.commit();
    }

    /** commitAllowingStateLoss. */
    public int b() {
        return transaction.commitAllowingStateLoss();
    }
}
