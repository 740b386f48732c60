/*
 * Supplies the menu's items and receives the command the user picks.
 */
package ru.calbeto.taxi.driver.fragments;

import java.util.Vector;

import ru.calbeto.taxi.driver.ui.Command;

public interface MenuCallback {
    void selectItem(Command command);

    Vector getItems();
}
