/*
 * Forwards a click to the cancel callback of the owning fragment's photo field, read at click
 * time, so a field set after construction is the one used.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class PhotoCancelClickListener
        implements
        View.OnClickListener {
    final PhotoFragment owner;

    PhotoCancelClickListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            // Runs the field's onCancel callback. A null photoField or onCancel ends in the catch
            // and is reported.
            owner.photoField.onCancel.onConfirm();
        } catch (Exception ex) {
            // Failures are only logged and reported; the click then does nothing else and the
            // fragment stays as it was.
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
