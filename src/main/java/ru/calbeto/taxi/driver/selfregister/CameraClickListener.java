/*
 * Camera button of the photo step: asks the fragment for camera permission, logs any exception and
 * passes its message to ErrorReporter2.reportMessage instead of letting the click crash.
 */
package ru.calbeto.taxi.driver.selfregister;

import android.view.View;

import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class CameraClickListener implements View.OnClickListener {

    final PhotoFragment target;

    CameraClickListener(PhotoFragment target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        try {
            target.requestCameraPermission();
        } catch (Exception e) {
            ErrorReporter.logException(e);
            ErrorReporter2.reportMessage(e.getMessage());
        }
    }
}
