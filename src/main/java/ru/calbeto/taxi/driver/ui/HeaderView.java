/*
 * Maps commands to icons for grid cells. GridAdapter passes the result straight to
 * ImageView.setImageResource.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * Gives the drawable id for a command code or command; 0 for none.
 */
public interface HeaderView {
    int iconFor(int code);

    int iconFor(Command command);
}
