package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class UploadClickListener
        implements
        View.OnClickListener {
    final PhotoFragment owner;

    UploadClickListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Passes the field's current PhotoScreen to onReady. Errors, including a null
            // listener, are logged and reported.
            owner.photoField.onReady.onImageReady(owner.photoField.imageData);
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
