/*
 * Handles both the source list and the Cancel button of the dialog built in pickPhotoSource. Item
 * 0 launches the camera and item 1 the gallery, using request codes 61186 and 61187, which
 * onActivityResult matches.
 */
package ru.calbeto.taxi.driver.fragments;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.activity.ActivityBase;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class PhotoSourceDialogListener implements  DialogInterface.OnClickListener {

    final DriverInfoFragment outer;

    PhotoSourceDialogListener(DriverInfoFragment outer) {
        this.outer = outer;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Cancel does nothing here beyond the dialog's own dismissal; a list choice cancels the
        // dialog explicitly, because tapping a single-choice item does not close it.
        if (which != DialogInterface.BUTTON_NEGATIVE) {
            dialogInterface.cancel();
            // Indices follow the order of the names list: camera first, gallery second.
            if (which == 1) {
                try {
                    CameraLauncher.launchGallery(outer, 61187);
                } catch (Exception e) {
                    ErrorReporter2.reportError(outer.getString(R.string.error__get_image_from_gallery), e);
                }
            } else
            if (which == 0) {
                try {
                    CameraLauncher.launchCamera( outer, 61186, (ActivityBase)outer.getActivity());
                } catch (Exception e) {
                    ErrorReporter2.reportError(outer.getString(R.string.error__get_image_from_camera), e);
                }
            }
        }
    }

}
