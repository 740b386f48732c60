/*
 * Closes the selection dialog when its Cancel button is pressed and leaves the item's selection
 * unchanged; the parent listener is only stored.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
  final ItemClickListener parent;

  DismissClickListener(ItemClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface iface, int position) {
    iface.dismiss();
  }
}
