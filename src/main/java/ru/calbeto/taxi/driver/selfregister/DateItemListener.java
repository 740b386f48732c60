/*
 * Writes a DatePicker's date back into the adapter's FormField. The year, month and day are
 * formatted with that field's mask, and the field is found by the position in the picker's tag.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.widget.DatePicker;

import ru.calbeto.taxi.driver.model.FormField;

class DateItemListener implements DatePicker.OnDateChangedListener {
    final InputItemAdapter adapter;

    DateItemListener(InputItemAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDateChanged(DatePicker datePicker, int year, int month, int day) {
        int id = (Integer) datePicker.getTag();
        // Positions at or past the list size are ignored.
        if (id < adapter.items.size()) {
            ((FormField) adapter.items.get(id)).setCurrentValue(FormField.formatDate(year, month, day, ((FormField) adapter.items.get(id)).getMask()));
        }
    }
}
