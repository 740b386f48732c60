/*
 * Posted by onSuccess when the photo download completes; on the handler thread it decodes the
 * binary response, caches it as the configured photo file in app storage and shows it.
 */
package ru.calbeto.taxi.driver.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.Request;

class PhotoSaveTask implements Runnable {

    final Request photoResult;
    final DriverInfoFragment outer;

    PhotoSaveTask(DriverInfoFragment outer, Request photoResult)
    {
        this.outer = outer;
        this.photoResult = photoResult;
    }

    @Override
    public void run() {
        try {
            outer.clearActivityProgress();
            // With no configured file name nothing is decoded or shown, although the progress has
            // already been cleared.
            if ( !StringUtils.isEmpty(ServerConfig.getInstance().photoFileName)) {
                File loadedFile = outer.getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName);
                if (loadedFile.exists()){
                    loadedFile.delete();
                }
                byte[] body = photoResult.getResponseBytes();
                // The body must be a complete image; any exception from here on is only logged,
                // and showPhoto is not reached, so the view keeps its previous state.
                Bitmap photo = BitmapFactory.decodeByteArray(body, 0, body.length);
                CameraLauncher.saveBitmap(photo, loadedFile.getAbsolutePath(), false);
                outer.showPhoto(photo);
            }
        } catch (Exception e){
            ErrorReporter.log(e);
        }
    }
}
