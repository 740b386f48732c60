/*
 * Every launch builds its intent, starts it for a result and sends any failure through fail, which
 * logs it and tells the host if the host is an ActivityBase or a Notifier. The result-side helpers
 * are pure except saveBitmap, which writes a file and can recycle the bitmap.
 */
package ru.calbeto.taxi.driver.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.taxi.driver.activity.ActivityBase;

/**
 * Starts the camera (the shot goes to FileUtils.getSnapshotFile(), read back through
 * FileUtils.lastSnapshotPath) or the gallery for a result, and holds the helpers that the photo
 * screens use on the result: EXIF rotation, target size, saving.
 */
public final class CameraLauncher {

    /**
     * Side length, in pixels, used when neither a size nor a dimension is configured.
     */
    public static final int DEFAULT_SIZE = 1024;

    /**
     * Static helpers only; no instances.
     */
    private CameraLauncher() {
    }

    static Intent cameraIntent() throws Exception {
        File file = FileUtils.getSnapshotFile();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With EXTRA_OUTPUT the camera app writes the full shot into this file; a failure to get
        // the file throws here and reaches fail.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    static Intent galleryIntent() {
        return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }

    /**
     * The host hears of a failure: its waiting overlay closes and the reason is shown.
     */
    static void fail(Activity host, Exception e) {
        ErrorReporter.logException(e);
        // A null host matches neither instanceof, so the error is only logged, as when a detached
        // fragment's getActivity() is null.
        if (host instanceof ActivityBase)
            ((ActivityBase) host).hideWaitingDialog();
        if (host instanceof Notifier)
            ((Notifier) host).onWarning(e.getMessage());
    }

    /**
     * Camera failures go to the separate host, while gallery failures go to the launching activity
     * itself.
     */
    public static void launchCamera(Activity activity, int requestCode, Activity host) {
        try {
            activity.startActivityForResult(cameraIntent(), requestCode);
        } catch (Exception e) {
            fail(host, e);
        }
    }

    public static void launchCamera(android.support.v4.app.Fragment fragment, int requestCode, Activity host) {
        try {
            fragment.startActivityForResult(cameraIntent(), requestCode);
        } catch (Exception e) {
            fail(host, e);
        }
    }

    public static void launchGallery(Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(galleryIntent(), requestCode);
        } catch (Exception e) {
            fail(activity, e);
        }
    }

    public static void launchGallery(android.support.v4.app.Fragment fragment, int requestCode) {
        try {
            fragment.startActivityForResult(galleryIntent(), requestCode);
        } catch (Exception e) {
            fail(fragment.getActivity(), e);
        }
    }

    /**
     * Degrees the image is turned by, for an EXIF orientation; callers rotate by the negative.
     */
    public static int getExifRotation(int exifOrientation) {
        switch (exifOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            // Every other value, including the mirrored ones and ORIENTATION_NORMAL, gives 0,
            // while ORIENTATION_ROTATE_270 gives 270.
            default:
                return 0;
        }
    }

    /**
     * The configured width when positive, else the configured size, else DEFAULT_SIZE.
     */
    public static int getTargetWidth(int size, int width) {
        // Size 800 with width 0 gives 800, and both 0 give 1024.
        return width > 0 ? width : size > 0 ? size : DEFAULT_SIZE;
    }

    /**
     * The configured height when positive, else the configured size, else DEFAULT_SIZE.
     */
    public static int getTargetHeight(int size, int height) {
        return height > 0 ? height : size > 0 ? size : DEFAULT_SIZE;
    }

    /**
     * Writes the bitmap as JPEG to the path; recycle frees it afterwards. False when the file
     * could not be written (the error is logged).
     */
    public static boolean saveBitmap(Bitmap bitmap, String path, boolean recycle) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Writes JPEG at quality 90. compress returns false when it cannot encode, and a
            // missing folder surfaces as FileNotFoundException, which is an IOException.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            ErrorReporter.logException(e);
            return false;
        } finally {
            // The finally block runs on every path after the result is known. The stream closes
            // first, then the bitmap is recycled if asked, even after a failed write, so callers
            // passing recycle must not touch the bitmap again.
            try {
                if (out != null) out.close();
            } catch (IOException e) {
                ErrorReporter.logException(e);
            }
            if (recycle)
                bitmap.recycle();
        }
    }
}
