/*
 * Handles the server's reply to a driver photo upload, whose first line is a status and whose
 * second line is a detail. WAIT_CONFIRM shows a waiting notice, and ERROR clears the progress and
 * shows the detail as an error. Any other status treats the detail as the new photo file name: the
 * temporary photo is decoded, the old file is deleted, the new name is stored in ServerConfig, and
 * the bitmap is saved under it and shown.
 */
package ru.calbeto.taxi.driver.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.Request;

class PhotoUploadTask implements Runnable {
    final DriverInfoFragment fragment;
    final Request response;

    PhotoUploadTask(DriverInfoFragment fragment, Request response) {
        this.fragment = fragment;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            String[] result = response.getResponseText().split("\n");
            // A reply with fewer than two lines changes nothing; status matching trims spaces and
            // ignores case.
            if(result != null && result.length > 1) {
                if(result[0].trim().equalsIgnoreCase("WAIT_CONFIRM")) {
                    // Only the other two branches clear the activity progress.
                    fragment.notifier.onInfo(fragment.getString(R.string.driver_info__foto_is_in_confirm));
                }
                else if(result[0].trim().equalsIgnoreCase("ERROR")) {
                    fragment.clearActivityProgress();
                    fragment.notifier.onError(fragment.getString(R.string.error__driver_photo) + '\n' + result[1]);
                }
                else {
                    fragment.clearActivityProgress();
                    Bitmap bm = BitmapFactory.decodeFile(fragment.getActivity()
                            .getFileStreamPath("driver_photo_tmp").getAbsolutePath());
                    // The previous photo file is deleted before photoFileName is overwritten, because
                    // its name is lost afterwards.
                    if(!StringUtils.isEmpty(ServerConfig.getInstance().photoFileName)) {
                        File f = fragment.getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName);
                        if(f.exists())
                            f.delete();
                    }
                    ServerConfig.getInstance().photoFileName = result[1];
                    CameraLauncher.saveBitmap(bm, fragment.getActivity().getFileStreamPath(result[1])
                            .getAbsolutePath(), false);
                    fragment.showPhoto(bm);
                }
            }
        }
        catch (Exception e) {
            // Any exception is logged and not rethrown.
            ErrorReporter.logException(e);
        }
    }
}
