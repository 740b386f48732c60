/*
 * Flips the Boolean value of a checkbox row's item on each click. The item is found by the
 * checkbox's view id, which InputItemAdapter.getView sets to the row position.
 */
package ru.calbeto.taxi.driver.fragments;

import android.view.View;

import ru.calbeto.taxi.driver.ui.BooleanItem;

class CheckBoxClickListener implements View.OnClickListener {
  final InputItemAdapter adapter;

  CheckBoxClickListener(InputItemAdapter adapter) {
    this.adapter = adapter;
  }

  @Override
  public void onClick(View view) {
    int position = view.getId();
    // An id at or beyond the item count is ignored. Otherwise the item must be a BooleanItem with
    // a Boolean raw value, so true becomes false and false becomes true.
    if (position < adapter.items.size()) {
      BooleanItem item = (BooleanItem) adapter.items.get(position);
      item.setValue(Boolean.valueOf(!((Boolean)item.getRawValue()).booleanValue()));
    }
  }
}
