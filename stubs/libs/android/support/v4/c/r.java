package android.support.v4.c;

import android.util.SparseArray;

/**
 * Stand-in for the support library's SparseArrayCompat (obfuscated r), over the framework's
 * SparseArray.
 */
public class r<E> extends SparseArray<E> {

    /** get(key). */
    public E a(int key) {
        return get(key);
    }

    /** get(key, valueIfKeyNotFound). */
    public E a(int key, E valueIfKeyNotFound) {
        return get(key, valueIfKeyNotFound);
    }

    /** put(key, value). */
    public void b(int key, E value) {
        put(key, value);
    }

    /** remove(key). */
    public void c(int key) {
        remove(key);
    }

    /** size(). */
    public int b() {
        return size();
    }
}
