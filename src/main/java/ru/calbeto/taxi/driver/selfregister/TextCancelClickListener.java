/*
 * Runs the text step's cancel callback when its cancel button is tapped, keeping exceptions inside
 * the click handler by logging them and reporting their message.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class TextCancelClickListener
        implements
        View.OnClickListener {
    final TextFragment fragment;

    TextCancelClickListener(TextFragment textFragment) {
        super();
        this.fragment = textFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Cancel runs onCancel. A null callback is caught, logged and reported.
            fragment.item.onCancel.onCancel();
        } catch (Exception ex) {
            // The full exception is logged, while only its message is reported.
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
