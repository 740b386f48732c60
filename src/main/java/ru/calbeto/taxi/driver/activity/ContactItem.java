/*
 * Holds one contact's name and phone for the selector list, together with the activity that
 * created it.
 */
package ru.calbeto.taxi.driver.activity;

import ru.calbeto.taxi.driver.util.StringUtils;

final class ContactItem {
    String name;
    String phone;

    final ActivityContactSelector owner;

    public ContactItem(ActivityContactSelector owner,String name, String phone) {

        super();
        this.owner = owner;
        this.name = name;
        this.phone = phone;

    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    @Override
    public int hashCode() {
        // Uses the phone string's hash when the phone is non-empty, and otherwise falls back to
        // Object's identity hash.
        return  StringUtils.isEmpty(phone) ? super.hashCode() : phone.hashCode();
    }
}
