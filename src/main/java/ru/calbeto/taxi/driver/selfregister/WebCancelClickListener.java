/*
 * Runs the web step's cancel callback on tap; failures, including a null callback, are logged and
 * their message reported instead of escaping the click handler.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class WebCancelClickListener
        implements
        View.OnClickListener {
    final WebFragment fragment;

    WebCancelClickListener(WebFragment webFragment) {
        super();
        this.fragment = webFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.item.onCancel.onCancel();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
