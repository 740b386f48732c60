/*
 * Keeps the selector's send button in step with the selection. The button is hidden with the plain
 * send-SMS label when nothing is chosen, and shown with a label that includes the count otherwise.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.TextView;

import java.util.Vector;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

 class ContactSelectorSelectionListener implements SelectionListener {
    final ActivityContactSelector contactSelector;

    ContactSelectorSelectionListener(ActivityContactSelector contactSelector) {
        this.contactSelector = contactSelector;
    }

    @Override
    public void onSelectionChanged(Vector items) {

        try {
            // A null Vector counts the same as an empty one. With three contacts chosen, the else
            // branch formats references__send_sms_n with 3.
            if (items == null || items.size() == 0) {
                contactSelector.sendButton.setVisibility(View.GONE);
                ((TextView) contactSelector.sendButton).setText(contactSelector.getString(R.string.references__send_sms));
            } else {
                contactSelector.sendButton.setVisibility(View.VISIBLE);
                ((TextView) contactSelector.sendButton).setText(contactSelector.getString(R.string.references__send_sms_n, items.size()));
            }
        } catch (Exception e) {
            // Any failure here is reported and swallowed, so the adapter's toggleSelection carries
            // on normally.
            ErrorReporter.reportException(e);
        }
    }
}
