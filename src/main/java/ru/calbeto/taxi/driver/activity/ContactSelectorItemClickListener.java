/*
 * List row click handler that keeps no state of its own. It passes the parent, view, position and
 * id, together with the selector it holds, to the static handleItemClick on
 * ActivityContactSelector.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.AdapterView;

 class ContactSelectorItemClickListener implements AdapterView.OnItemClickListener {
    final ActivityContactSelector contactSelector;

    ContactSelectorItemClickListener(ActivityContactSelector contactSelector) {
        this.contactSelector = contactSelector;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	ActivityContactSelector.handleItemClick(contactSelector, parent, view, position, id);
    }
}
