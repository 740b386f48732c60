/*
 * Starts the gallery path on tap by asking the owner for gallery permission; an exception is
 * logged and its message reported rather than thrown from the click handler.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class GalleryClickListener
        implements
        View.OnClickListener {
    final PhotoFragment owner;

    GalleryClickListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(View v) {
        try {
            owner.requestGalleryPermission();
        } catch (Exception ex) {
            ErrorReporter.logException(ex);
            ErrorReporter2.reportMessage(ex.getMessage());
        }
    }
}
