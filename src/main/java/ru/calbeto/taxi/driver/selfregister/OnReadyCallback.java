/*
 * Ready action of a TextFieldItem, run by TextReadyClickListener.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface OnReadyCallback {
    void onReady();
}
