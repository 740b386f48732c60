/*
 * Ignores taps on single-choice options so they only move the check mark; the choice is read when
 * OK is pressed.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener {
  final ItemClickListener parent;

  NoOpClickListener(ItemClickListener parent) {
    this.parent = parent;
  }

  @Override
  public void onClick(DialogInterface iface, int position) {

  }
}
