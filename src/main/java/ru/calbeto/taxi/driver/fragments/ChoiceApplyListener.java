/*
 * Applies the OK button of a selection dialog: the item's selection is cleared, rebuilt from the
 * dialog list's checked positions, and the input list is redrawn.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

import ru.calbeto.taxi.driver.ui.SelectionItem;

class ChoiceApplyListener implements DialogInterface.OnClickListener {
  final ItemClickListener parent;
  final SelectionItem choice;

  ChoiceApplyListener(ItemClickListener parent, SelectionItem choice) {
    this.parent = parent;
    this.choice = choice;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Clearing first discards the previous selection before the dialog's state is applied.
    choice.clearSelection();
    AlertDialog dlg = (AlertDialog) dialog;
    SparseBooleanArray checked = dlg.getListView().getCheckedItemPositions();
    // The array can keep positions whose value is false after being unchecked, so each entry's
    // value is tested rather than relying on its key alone.
    for(int i = 0; i < checked.size(); i++) {
      int position = checked.keyAt(i);
      if(checked.get(position)) {
        if(!choice.multiple)
          choice.select(position);
        else
          choice.deselect(position);
      }
    }

    // Redraws the rows so that the selector row shows the new value. itemAdapter must already be
    // set by fillList.
    parent.fragment.itemAdapter.notifyDataSetChanged();
  }
}
