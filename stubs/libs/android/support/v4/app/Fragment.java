/*
 * Each support fragment carries a framework Host that forwards lifecycle calls to it. A Host made
 * by the no-argument constructor has no owner, forwards nothing and creates no view, unlike a
 * support fragment that the library recreates itself.
 */
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the support library's Fragment, over the framework's android.app.Fragment: each
 * support fragment owns a framework fragment (Host) that the framework FragmentManager adds,
 * removes and drives; Host hands every lifecycle call on to its owner.
 */
public class Fragment {
    final Host host = new Host(this);
    boolean destroyed;

    /** True from onDestroyView until the view is created again: the fragment's view is gone. */
    public boolean viewDestroyed;

    /** The framework fragment that carries a support fragment. */
    public static class Host extends android.app.Fragment {
        final Fragment owner;

        public Host() {
            this(null);
        }

        Host(Fragment owner) {
            this.owner = owner;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner != null) {
                owner.destroyed = false;
                owner.onCreate(savedInstanceState);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            if (owner == null)
                return null;
            owner.viewDestroyed = false;
            return owner.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            if (owner != null)
                owner.onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            if (owner != null)
                owner.onStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (owner != null)
                owner.onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            if (owner != null)
                owner.onSaveInstanceState(outState);
        }

        @Override
        public void onStop() {
            super.onStop();
            if (owner != null)
                owner.onStop();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) {
                owner.viewDestroyed = true;
                owner.onDestroyView();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (owner != null) {
                owner.destroyed = true;
                owner.onDestroy();
            }
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (owner != null)
                owner.onActivityResult(requestCode, resultCode, data);
        }
    }

    // Lifecycle: the app's fragments override these.

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // State and services, handed to the framework fragment.

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return host.getLayoutInflater();
    }

    public Context getContext() {
        return host.getContext();
    }

    public final Resources getResources() {
        return host.getResources();
    }

    public final String getString(int resId) {
        return host.getString(resId);
    }

    public final CharSequence getText(int resId) {
        return host.getText(resId);
    }

    public View getView() {
        return host.getView();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    public void setRetainInstance(boolean retain) {
        host.setRetainInstance(retain);
    }

    public final FragmentManager getChildFragmentManager() {
        // Wraps the child manager anew on every call, whereas the support library returns the same
        // child manager each time.
        return new FragmentManager(host.getChildFragmentManager());
    }

    public final Fragment getParentFragment() {
        android.app.Fragment parent = host.getParentFragment();
        return parent instanceof Host ? ((Host) parent).owner : null;
    }

    /** True once the fragment is being removed, is detached from its activity or is destroyed. */
    public final boolean isRemoving() {
        // Also true once detached or destroyed; the support library's isRemoving is true only
        // while the fragment is being removed.
        return host.isRemoving() || host.isDetached() || destroyed;
    }

    /** True after onDestroy. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
