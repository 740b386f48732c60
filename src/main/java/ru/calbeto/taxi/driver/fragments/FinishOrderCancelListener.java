/*
 * Calls cancel rather than dismiss, so any cancel listener set on the dialog also runs.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

/**
 * Negative button of the finish-order dialog. It only dismisses, and the order stays open.
 */
class FinishOrderCancelListener implements DialogInterface.OnClickListener{
    final TaxometerFragment owner;

    FinishOrderCancelListener(TaxometerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }

}
