package ru.calbeto.taxi.driver.selfregister;

/**
 * Base of the form steps. cancelText and readyText fill the cancel and ready buttons.
 */
public abstract class FieldItem {

    public String cancelText;
    public String readyText;

    public FieldItem(String cancelText, String readyText) {
        this.cancelText = cancelText;
        this.readyText = readyText;
    }
}
