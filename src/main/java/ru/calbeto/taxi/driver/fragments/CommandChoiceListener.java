/*
 * Handles a pick in the item command dialog from showChoices: the picked entry is read from
 * owner.choices, the phone entry passes the item's phone to the owner's notifier, any other
 * command is dispatched for this single item, and the dialog is then dismissed.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.ui.Command;
import ru.calbeto.taxi.driver.ui.ListItem;

class CommandChoiceListener implements android.content.DialogInterface.OnClickListener {
    final AbstractCommandScreen owner;
    final ListItem item;

    CommandChoiceListener(AbstractCommandScreen abstractCommandScreen, ListItem listitem) {
    	super();
        owner = abstractCommandScreen;
        item = listitem;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i)
    {
        // Position i matches choices because the dialog's titles were built from it in the same
        // order.
        int j = ((Command)owner.choices.elementAt(i)).id;

        // 255 is the call entry inserted by showChoices
        if(j == 255){
        	owner.notifier.onError(item.getPhone());       	
        }
        else{
            owner.dispatchSelection(new String[] {
                    item.getId()
            }, j, owner.screenState.getScreenType());
        }

        dialoginterface.dismiss();
    }
}
