/*
 * Cancel action of a WebFieldItem, run by WebCancelClickListener.
 */
package ru.calbeto.taxi.driver.selfregister;

public interface OnWebCancelListener {
    void onCancel();
}
