/*
 * Callback with no argument, called when the user cancels.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface VoidCallback {
    void onCancel();
}
