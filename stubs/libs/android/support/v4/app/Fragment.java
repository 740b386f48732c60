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
 * removes and drives; Host hands every lifecycle call on to its owner. The obfuscated members
 * (a(Bundle) = onCreate, b() = onDestroyView, c() = onStart, ...) are the ones the app's
 * fragments override and call; the plain-named lifecycle methods call them.
 */
public class Fragment {
    final Host host = new Host(this);
    boolean destroyed;

    /** True from onDestroyView until the view is created again: the fragment's view is gone. */
    public boolean ab;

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
            owner.ab = false;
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
                owner.c();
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
                owner.d();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (owner != null) {
                owner.ab = true;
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

    // Lifecycle, plain names: each calls its obfuscated counterpart.

    public void onCreate(Bundle savedInstanceState) {
        a(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onSaveInstanceState(Bundle outState) {
        e(outState);
    }

    public void onDestroyView() {
        b();
    }

    public void onDestroy() {
        q();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        a(requestCode, resultCode, data);
    }

    // Lifecycle, obfuscated names.

    /** onCreate. */
    public void a(Bundle savedInstanceState) {
    }

    /** onCreateView. */
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /** onActivityResult. */
    public void a(int requestCode, int resultCode, Intent data) {
    }

    /** onDestroyView. */
    public void b() {
    }

    /** onStart. */
    public void c() {
    }

    /** onStop. */
    public void d() {
    }

    /** onSaveInstanceState. */
    public void e(Bundle outState) {
    }

    /** onDestroy. */
    public void q() {
    }

    // State and services, handed to the framework fragment.

    public final FragmentActivity getActivity() {
        return (FragmentActivity) host.getActivity();
    }

    /** getActivity. */
    public final FragmentActivity h() {
        return getActivity();
    }

    /** getLayoutInflater(savedInstanceState). */
    public LayoutInflater h(Bundle savedInstanceState) {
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

    /** getString. */
    public final String b(int resId) {
        return host.getString(resId);
    }

    /** getText. */
    public final CharSequence a(int resId) {
        return host.getText(resId);
    }

    public View getView() {
        return host.getView();
    }

    public void startActivityForResult(Intent intent, int requestCode) {
        host.startActivityForResult(intent, requestCode);
    }

    /** setRetainInstance. */
    public void d(boolean retain) {
        host.setRetainInstance(retain);
    }

    /** getChildFragmentManager. */
    public final FragmentManager k() {
        return new FragmentManager(host.getChildFragmentManager());
    }

    /** getParentFragment. */
    public final Fragment l() {
        android.app.Fragment parent = host.getParentFragment();
        return parent instanceof Host ? ((Host) parent).owner : null;
    }

    /** True once the fragment is being removed, is detached from its activity or is destroyed. */
    public final boolean m() {
        return host.isRemoving() || host.isDetached() || destroyed;
    }

    /** True after onDestroy. */
    public boolean isDestroyed() {
        return destroyed;
    }
}
