package ru.calbeto.taxi.driver.selfregister;

/**
 * No-argument callback, used as the cancel action of an image field.
 */
public interface OnConfirmListener {
    void onConfirm();
}
