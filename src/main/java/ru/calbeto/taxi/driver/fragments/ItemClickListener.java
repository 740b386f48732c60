/*
 * Opens a choice dialog when a row holding a SelectionItem is tapped; other rows do nothing here.
 * The dialog lists the item's options with their current checks. OK applies them through
 * ChoiceApplyListener, and Cancel closes the dialog through DismissClickListener.
 */
package ru.calbeto.taxi.driver.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.InputItem;
import ru.calbeto.taxi.driver.ui.SelectionItem;

class ItemClickListener implements AdapterView.OnItemClickListener {
  final InputQueryFragment fragment;

  ItemClickListener(InputQueryFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    if(position < fragment.query.getItems().size()) {
      InputItem item = (InputItem) fragment.query.getItems().get(position);
      if(item instanceof SelectionItem) {
        final SelectionItem choice = (SelectionItem)item;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        if(choice.multiple) {
          // No listener is given, so the dialog's list view tracks the checks and they are read
          // back only when OK is pressed.
          builder.setMultiChoiceItems(choice.getOptions(), choice.getChecked(), null);
        }
        else {
          // Taps only move the radio mark; the choice is applied on OK.
          DialogInterface.OnClickListener defaultClickListener = new NoOpClickListener(this);

          boolean[] checked = choice.getChecked();
          // The first checked option is preselected, or none when -1 remains: checks of false,
          // true, true give index 1.
          int defaultChecked = -1;
          for (int i = 0; i < checked.length; i++) {
            if(checked[i]) {
              defaultChecked = i;
              break;
            }
          }
          builder.setSingleChoiceItems(choice.getOptions(), defaultChecked, defaultClickListener);
        }
        builder.setNeutralButton(R.string.command_cancel, new DismissClickListener(this));
        builder.setPositiveButton(R.string.command_ok, new ChoiceApplyListener(this, choice));
        builder.setCancelable(true);
        builder.show();
      }
    }
  }
}
