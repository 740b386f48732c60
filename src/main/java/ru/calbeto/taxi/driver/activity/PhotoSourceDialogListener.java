/*
 * Click handler for the photo source dialog. The negative button is ignored here. Any other choice
 * first cancels the dialog; item 0 then starts the camera and item 1 the gallery. Launch failures
 * are reported with a message for the chosen source rather than thrown.
 */
package ru.calbeto.taxi.driver.activity;

import android.content.DialogInterface;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class PhotoSourceDialogListener implements DialogInterface.OnClickListener {
    final ActivityImageWithComments activity;
    PhotoSourceDialogListener(ActivityImageWithComments activity)
    {
        this.activity=activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which!=DialogInterface.BUTTON_NEGATIVE)
        {
            dialog.cancel();
            // Here which is the chosen list position; values other than 0 and 1 only cancel the
            // dialog.
            if (which==1)
            {
                try
                {
                    // The gallery and camera launches use distinct request codes, so code handling
                    // their results can tell the two apart.
                    CameraLauncher.launchGallery(activity.activity, 65283);
                }
                catch(Exception error)
                {
                    ErrorReporter2.reportError(activity.getString(R.string.error__get_image_from_gallery),error);
                }
            }
            else
            if (which==0)
            {
                try
                {
                    CameraLauncher.launchCamera(activity.activity, 65282, activity.activity);
                }
                catch(Exception error)
                {
                    ErrorReporter2.reportError(activity.getString(R.string.error__get_image_from_camera),error);
                }
            }
        }

    }
}
