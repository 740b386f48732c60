package android.support.v4.util;

import android.util.SparseArray;

/**
 * Stand-in for the support library's SparseArrayCompat: the framework's SparseArray, whose get,
 * put, remove and size it keeps.
 */
public class SparseArrayCompat<E> extends SparseArray<E> {
}
