/*
 * Copies an edit field's text into its input item after each change. The item is found by the
 * field's view id, which InputItemAdapter sets to the row position.
 */
package ru.calbeto.taxi.driver.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import ru.calbeto.taxi.driver.ui.InputItem;

class InputTextWatcher implements TextWatcher {
  EditText editText;
  final InputItemAdapter adapter;

  public InputTextWatcher(InputItemAdapter adapter, EditText editText) {
    this.adapter = adapter;
    this.editText = editText;
  }

  @Override
  public void afterTextChanged(Editable s) {
    int position = editText.getId();
    // An id at or past the item count is ignored. The text is stored as a String for numeric rows
    // as well.
    if (position < adapter.items.size()) {
      InputItem item = (InputItem) adapter.items.get(position);
      item.setValue(s.toString());
    }
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {

  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {

  }
}
