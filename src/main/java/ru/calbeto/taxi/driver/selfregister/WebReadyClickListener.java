/*
 * Runs the web step's ready callback on tap; any exception, such as one from a null item or
 * callback, is logged and its message reported rather than thrown.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class WebReadyClickListener
        implements
        View.OnClickListener {
    final WebFragment fragment;

    WebReadyClickListener(WebFragment webFragment) {
        super();
        this.fragment = webFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.item.onReady.onReady();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
