/*
 * Negative-button handler for the dialog built in AbstractCommandScreen.showChoices; it cancels
 * the dialog and never reads its stored owner.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

class CancelClickListener implements android.content.DialogInterface.OnClickListener {
    final AbstractCommandScreen owner;

    CancelClickListener(AbstractCommandScreen abstractCommandScreen) {
    	super();
        owner = abstractCommandScreen;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
    }
}
