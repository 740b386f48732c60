/*
 * Cancel action of a TextFieldItem, run by TextCancelClickListener.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface OnCancelCallback {

    void onCancel();
}
