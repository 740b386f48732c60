/*
 * Single-method callback run when the user confirms an action.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface ConfirmCallback {
    void onConfirm();
}
