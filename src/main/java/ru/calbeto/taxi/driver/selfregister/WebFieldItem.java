/*
 * Holds one web step of the form: the page URL for WebFragment and the callbacks for its ready and
 * cancel buttons, alongside the button texts.
 */
package ru.calbeto.taxi.driver.selfregister;

public class WebFieldItem
        extends
        FieldItem {

    public String url;
    OnWebReadyListener onReady;
    OnWebCancelListener onCancel;

    public WebFieldItem(String cancelText, String readyText, String url, OnWebReadyListener onReady, OnWebCancelListener onCancel) {
        super(cancelText, readyText);

        this.url = url;
        this.onReady = onReady;
        this.onCancel = onCancel;
    }

}
