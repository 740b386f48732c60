/*
 * On the ready button, passes the item's items to its listCallback; any failure, such as a null
 * item or callback, is logged and its message reported instead of propagating.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class FieldsReadyClickListener
        implements
        View.OnClickListener {
    final FieldsListFragment fragment;

    FieldsReadyClickListener(FieldsListFragment fieldsListFragment) {
        super();
        this.fragment = fieldsListFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            fragment.item.listCallback.onListLoaded(fragment.item.items);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
