package ru.calbeto.taxi.driver.selfregister;

/**
 * Base of the form steps. label and hintText fill the cancel and ready buttons.
 */
public abstract class FieldItem {

    public String label;
    public String hintText;

    public FieldItem(String label, String hintText) {
        this.label = label;
        this.hintText = hintText;
    }
}
