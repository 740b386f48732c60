/*
 * The closed panel is passed in, so one listener can serve several panels.
 */
package ru.calbeto.taxi.driver.fragments;

/**
 * Told when the map panel of a list screen is closed, so that the list shows again.
 */
public interface OnDialogFragmentListener {
    void showListAfterDialog(LocationDialogFragment dialog);
}
