/*
 * Runs the list item's cancel callback when the cancel button is tapped; any exception, including
 * one from a missing item or callback, is logged and its message reported.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class FieldsCancelClickListener
        implements
        View.OnClickListener {
    final FieldsListFragment fragment;

    FieldsCancelClickListener(FieldsListFragment fieldsListFragment) {
        super();
        this.fragment = fieldsListFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.item.cancelCallback.onCancel();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
