/*
 * Marks a screen as kind 14 and adds no fields of its own.
 */
package ru.calbeto.taxi.driver.ui;

/**
 * Kind 14: the driver's info screen (DriverInfoFragment).
 */
public class DriverInfoView extends AppView {
    public DriverInfoView() {
        type = 14;
    }
}
