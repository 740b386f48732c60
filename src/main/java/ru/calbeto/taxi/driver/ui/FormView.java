/*
 * Sets kind 2 and keeps its grid items in one public Vector. getMenuItems and getCells return that
 * same Vector, so both names see one list; mode only tells callers how to read it.
 */
package ru.calbeto.taxi.driver.ui;

import java.util.Vector;

/**
 * Kind 2: a grid of menu items (FormFragment). In mode 2 it carries the area cells (ActionItems
 * with zone ids and counts) for the areas tab. enabled is false while it may not be used.
 */
public class FormView extends AppView {
    public boolean enabled = true;
    public int mode;
    /**
     * Starts as an empty Vector, so the getters return an empty list rather than null until items
     * are added.
     */
    public Vector menuItems = new Vector();

    public FormView() {
        type = 2;
    }

    public Vector getMenuItems() {
        return menuItems;
    }

    public int getMode() {
        return mode;
    }

    /**
     * The area cells: the menu items in mode 2.
     */
    public Vector getCells() {
        return menuItems;
    }
}
