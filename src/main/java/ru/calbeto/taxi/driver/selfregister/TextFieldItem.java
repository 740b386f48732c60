/*
 * Holds one text step of the form: the text, whether it is HTML, and the callbacks for its two
 * buttons.
 */
package ru.calbeto.taxi.driver.selfregister;

public class TextFieldItem
        extends
        FieldItem {

    /**
     * Read by TextFragment to choose HTML rendering.
     */
    public boolean html;
    public String text;
    /**
     * onReady serves the ready button and onCancel serves the cancel button.
     */
    OnReadyCallback onReady;
    OnCancelCallback onCancel;

    public TextFieldItem(String cancelText, String readyText, boolean html, String text, OnReadyCallback onReady, OnCancelCallback onCancel) {
        super(cancelText, readyText);

        this.html = html;
        this.text = text;
        this.onReady = onReady;
        this.onCancel = onCancel;
    }

}
