/*
 * Handles the photo source dialog: a choice closes the dialog, then item 1 asks for gallery
 * permission and item 0 for camera permission. Each path reports its own error string on failure.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class GalleryOrCameraDialogListener
        implements
        DialogInterface.OnClickListener {
    final PhotoFragment owner;

    GalleryOrCameraDialogListener(PhotoFragment photoFragment) {
        super();
        this.owner = photoFragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // The cancel button returns without calling cancel.
        if (whichButton == DialogInterface.BUTTON_NEGATIVE)
            return;
        dialog.cancel();
        // whichButton holds the list position here; any other value that gets past the
        // negative-button check only cancels the dialog.
        if (whichButton == 1) {
            try {
                owner.requestGalleryPermission();
            } catch (Exception ex) {
                ErrorReporter2.reportError(owner.getString(R.string.error__get_image_from_gallery), ex);
            }
        } else if (whichButton == 0) {
            try {
                owner.requestCameraPermission();
            } catch (Exception ex) {
                ErrorReporter2.reportError(owner.getString(R.string.error__get_image_from_camera), ex);
            }
        }
    }
}
