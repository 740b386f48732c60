/*
 * Click handler that only forwards the click to sendSms on the contact selector it was built with.
 * The clicked view is ignored.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;

 class ContactSelectorClickListener implements View.OnClickListener {
    final ActivityContactSelector contactSelector;

    ContactSelectorClickListener(ActivityContactSelector contactSelector) {
        this.contactSelector = contactSelector;
    }

    @Override
    public void onClick(View v) {
        contactSelector.sendSms();
    }
}
