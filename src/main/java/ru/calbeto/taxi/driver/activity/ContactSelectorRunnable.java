/*
 * Runnable whose only job is to call loadContacts on the held selector. The thread it runs on is
 * chosen by whoever posts it.
 */
package ru.calbeto.taxi.driver.activity;

 class ContactSelectorRunnable implements Runnable {
    final ActivityContactSelector contactSelector;

    ContactSelectorRunnable(ActivityContactSelector contactSelector) {
        this.contactSelector = contactSelector;
    }

    @Override
    public void run() {
        contactSelector.loadContacts();
    }
}
