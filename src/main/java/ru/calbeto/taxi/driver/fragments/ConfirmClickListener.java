/*
 * Positive-button handler of TaxometerFragment's finish-order dialog. It asks the ServiceManager
 * singleton to complete the order, then cancels the dialog that was clicked.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.service.ServiceManager;

class ConfirmClickListener  implements DialogInterface.OnClickListener {
    final TaxometerFragment owner;

    ConfirmClickListener(TaxometerFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ServiceManager.getInstance().completeOrder();
        dialog.cancel();
    }

}
