/*
 * Copies each edit of a list row's EditText into the FormField at the position held in the
 * EditText's id, as set by InputItemAdapter.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.model.FormField;

class ValueTextWatcher implements TextWatcher {
    EditText editText;
    final InputItemAdapter adapter;

    public ValueTextWatcher(InputItemAdapter adapter, EditText editText) {
        this.adapter = adapter;
        this.editText = editText;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // The id holds the row position; positions at or past the list size are ignored.
        int id = editText.getId();
        if (id < adapter.items.size()) {
            ((FormField) adapter.items.get(id)).setCurrentValue(editable.toString());
        }
    }
}
