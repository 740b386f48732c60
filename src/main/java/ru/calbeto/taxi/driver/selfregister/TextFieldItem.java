package ru.calbeto.taxi.driver.selfregister;

public class TextFieldItem
        extends
        FieldItem {

    public boolean bold;
    public String text;
    /**
     * onOk serves the ready button and onCancelCallback serves the cancel button.
     */
    OnCancelCallback onOk;
    OnReadyCallback onCancelCallback;

    public TextFieldItem(String cancelText, String readyText, boolean bold, String text, OnCancelCallback onOk, OnReadyCallback onCancelCallback) {
        super(cancelText, readyText);

        this.bold = bold;
        this.text = text;
        this.onOk = onOk;
        this.onCancelCallback = onCancelCallback;
    }

}
