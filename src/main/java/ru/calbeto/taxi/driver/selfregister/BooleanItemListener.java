/*
 * Writes a CheckBox state back into the adapter's FormField list. It finds the field by the row
 * position stored as the CheckBox's tag.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.widget.CompoundButton;

import ru.calbeto.taxi.driver.model.FormField;

class BooleanItemListener implements CompoundButton.OnCheckedChangeListener {
    final InputItemAdapter adapter;

    BooleanItemListener(InputItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        int id = (Integer) compoundButton.getTag();
        // Positions at or past the current list size are skipped.
        if (id < adapter.items.size()) {
            ((FormField) adapter.items.get(id)).setCurrentValue(FormField.booleanToString(isChecked));
        }
    }
}
