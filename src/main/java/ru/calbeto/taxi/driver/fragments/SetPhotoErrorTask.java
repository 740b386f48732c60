/*
 * Posted by onError when the photo upload fails; on the handler thread it clears the progress and
 * reports the localized set-photo error followed by the server message on its own line, and any
 * exception is only logged.
 */
package ru.calbeto.taxi.driver.fragments;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;

class SetPhotoErrorTask implements Runnable {

    final String message;
    final DriverInfoFragment outer;

    SetPhotoErrorTask(DriverInfoFragment outer, String message)
    {
        this.outer = outer;
        this.message = message;
    }

    @Override
    public void run() {
        try{
            outer.clearActivityProgress();
            ErrorReporter2.reportMessage(outer.getString(R.string.error__set_driver_photo) + "\n" + message);
        } catch (Exception e) {
            ErrorReporter.log(e);
        }
    }
}
