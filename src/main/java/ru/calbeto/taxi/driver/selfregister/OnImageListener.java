/*
 * Receives the field's PhotoScreen when the upload button is tapped.
 */
package ru.calbeto.taxi.driver.selfregister;

import ru.calbeto.taxi.driver.model.PhotoScreen;

public interface OnImageListener {
    public void onImageReady(PhotoScreen image);
}
