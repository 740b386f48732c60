/*
 * Shows a list of form inputs from a FieldsListItem through an InputItemAdapter, with the cancel
 * and ready buttons wired to that item's callbacks. setItem must run before onCreateView, since
 * the view reads the item's texts and items directly. When the state is saved, the item's optional
 * onSaveState callback runs first.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.Calendar;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;

public final class FieldsListFragment
        extends
        BaseFormFragment {
    ListView listView;
    FieldsListItem item;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frame__self_register__fields_list, container, false);

        // bindItem hides a button's container when its text is empty, but the listeners below are
        // attached either way.
        bindItem(rootView, item);
        Calendar calendar = Calendar.getInstance();
        listView = (ListView) rootView.findViewById(R.id.list);
        listView.setAdapter(new InputItemAdapter(this, getActivity(), item.items));
        rootView.findViewById(R.id.btnCancel).setOnClickListener(new FieldsCancelClickListener(this));
        rootView.findViewById(R.id.btnReady).setOnClickListener(new FieldsReadyClickListener(this));
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        try {
            // onSaveState is optional. If it fails, the error is logged so that
            // super.onSaveInstanceState still runs.
            if (item.onSaveState != null)
                item.onSaveState.onConfirm();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    public void setItem(FieldsListItem item) {
        this.item = item;
    }
}
