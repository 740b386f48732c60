/*
 * Runs the text step's ready callback on tap; a null item or callback, or an exception it throws,
 * is logged in full and its message reported, so nothing escapes the click handler.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class TextReadyClickListener
        implements
        View.OnClickListener {
    final TextFragment fragment;

    TextReadyClickListener(TextFragment textFragment) {
        super();
        this.fragment = textFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Ready runs onReady. Failures are logged and reported.
            fragment.item.onReady.onReady();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
