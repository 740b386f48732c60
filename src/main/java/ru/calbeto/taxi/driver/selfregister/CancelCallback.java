/*
 * Single-method callback run when the user cancels an action.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface CancelCallback {
    void onCancel();
}
