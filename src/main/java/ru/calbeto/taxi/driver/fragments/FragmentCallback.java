/*
 * Single callback that hands a BaseFragment to the implementer once it is ready.
 */
package ru.calbeto.taxi.driver.fragments;

public interface FragmentCallback {
    void onFragmentReady(BaseFragment fragment);
}
