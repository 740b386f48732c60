/*
 * Ready action of a WebFieldItem, run by WebReadyClickListener.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface OnWebReadyListener {
    void onReady();
}
