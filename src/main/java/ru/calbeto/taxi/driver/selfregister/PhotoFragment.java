/*
 * Lets the user attach a photo to an ImageFieldItem from the camera or, when the field allows it,
 * from the gallery. showSourceChoice and the two request methods check READ_EXTERNAL_STORAGE. When
 * it is missing, a PermissionRequest message goes to the host activity class and the answer
 * returns through handleEvent; otherwise the camera or gallery is started with request code 61186
 * or 61187. onActivityResult reads the picture's EXIF orientation and hands a rotated, resized
 * Picasso request to a background thread. A type 58 message for this field refreshes the preview.
 * photoField must be set before the view is created.
 */
package ru.calbeto.taxi.driver.selfregister;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.support.v4.content.ContextCompat;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.PermissionResult;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.ui.adapters.TextListAdapter;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.IdGenerator;

public final class PhotoFragment extends BaseFormFragment {
    ImageView photoView;
    View noPhotoView;
    ImageFieldItem photoField;
    /**
     * Created in onCreateView; handleEvent posts work to it.
     */
    Handler handler;
    /**
     * Id of the latest permission request, so handleEvent accepts only the matching
     * PermissionResult; it is 0 until a request is sent.
     */
    int permissionRequestCode = 0;
    /**
     * One listener serves both the source list and the cancel button of the choice dialog.
     */
    DialogInterface.OnClickListener sourceListener = new GalleryOrCameraDialogListener(this);

    /**
     * Set as the target of each PermissionRequest message this fragment sends.
     */
    Class activityClass;

    public PhotoFragment(Class activityClass) {
        this.activityClass = activityClass;
    }

    /**
     * A null bitmap shows the no-photo view. Otherwise the preview is filled from
     * photoField.getBitmap().
     */
    void showBitmap(Bitmap bitmap) {
        try {
            if (bitmap == null) {
                photoView.setVisibility(View.GONE);
                noPhotoView.setVisibility(View.VISIBLE);
            } else {
                photoView.setVisibility(View.VISIBLE);
                noPhotoView.setVisibility(View.GONE);
                photoView.setImageBitmap(photoField.getBitmap());
            }
        } catch (Exception ex) {
            ErrorReporter.reportException(ex);
        }
    }

    /**
     * Runs BitmapLoaderRunnable on a new thread, one thread per call, which keeps the request off
     * the UI thread.
     */
    private void loadImage(RequestCreator request) {
        Thread t = new Thread(new BitmapLoaderRunnable(this, request));
        t.start();
    }

    final void showSourceChoice() {
        // Without gallery access there is nothing to choose, so this goes straight to the camera
        // path.
        if (!photoField.galleryAllowed) {
            requestCameraPermission();
        } else {
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
            List strings = new Vector<>();
            strings.add(getString(R.string.image_source__camera));
            strings.add(getString(R.string.image_source__gallery));
            // The -1 leaves both entries unchecked; entry 0 is the camera and entry 1 the gallery.
            builder.setSingleChoiceItems(new TextListAdapter(getActivity(), strings), -1, sourceListener);
            builder.setNegativeButton(R.string.command_cancel, sourceListener);
            android.support.v7.app.AlertDialog alert = builder.create();
            alert.show();
            DialogUtils.applyStyle(getActivity(), alert, true, true);
        }
    }

    final void requestGalleryPermission() {
        try {
            // Without read permission, a PermissionRequest with a new id is sent instead of
            // opening the gallery. The result arrives later in handleEvent as message type 60.
            int externalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionRequestCode = IdGenerator.nextInt();
                PermissionRequest message = new PermissionRequest(
                        permissionRequestCode,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        getString(R.string.request_permission_for__storage),
                        null);
                message.target = activityClass;
                ReportingToggle.send(message);
            } else {
                // 61187 is the request code onActivityResult matches for gallery picks.
                CameraLauncher.launchGallery(this, 61187);
            }
        } catch (Exception ex) {
            ErrorReporter2.reportError(getString(R.string.error__get_image_from_gallery), ex);
        }
    }

    final void requestCameraPermission() {
        try {
            // The camera path checks the same storage permission as the gallery path and sends the
            // same request message.
            int externalStoragePermission = ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (externalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                permissionRequestCode = IdGenerator.nextInt();
                PermissionRequest message = new PermissionRequest(
                        permissionRequestCode,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        getString(R.string.request_permission_for__storage),
                        null);
                message.target = activityClass;
                ReportingToggle.send(message);
            } else {
                // 61186 marks camera results in onActivityResult.
                CameraLauncher.launchCamera(this, 61186, getActivity());
            }
        } catch (Exception ex) {
            ErrorReporter2.reportError(getString(R.string.error__get_image_from_camera), ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame__self_register__photo, container, false);
        // bindItem gets photoField, so setPhotoField must be called before the view is created.
        bindItem(view, photoField);
        noPhotoView = view.findViewById(R.id.tvNoPhoto);
        photoView = (ImageView) view.findViewById(R.id.ivPhoto);
        // Bound to the thread that creates the view.
        handler = new Handler();
        if (!photoField.galleryAllowed)
            setViewVisibility(view.findViewById(R.id.btnSelectFromGalleryContainer), View.GONE);
        // A non-empty hint replaces the text of the no-photo view.
        if (!StringUtils.isEmpty(photoField.hint)) {
            TextView hintView = (TextView) view.findViewById(R.id.tvNoPhoto);
            hintView.setText(photoField.hint);
        }
        view.findViewById(R.id.btnMakePhoto).setOnClickListener(new CameraClickListener(this));
        view.findViewById(R.id.btnSelectFromGallery).setOnClickListener(new GalleryClickListener(this));
        noPhotoView.setOnClickListener(new NoPhotoClickListener(this));
        photoView.setOnClickListener(new RetryClickListener(this));
        view.findViewById(R.id.btnCancel).setOnClickListener(new PhotoCancelClickListener(this));
        view.findViewById(R.id.btnReady).setOnClickListener(new UploadClickListener(this));

        // Shows a bitmap already stored on the field, or the no-photo view when there is none.
        showBitmap(photoField.getBitmap());

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results fall through to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            // The target size comes from the field's imageSize and its width and height, through
            // CameraLauncher.
            int targetWidth = CameraLauncher.getTargetWidth(photoField.imageSize, photoField.width);
            int targetHeight = CameraLauncher.getTargetHeight(photoField.imageSize, photoField.height);

            switch (requestCode) {
                case 61186:
                    try {
                        // The camera result is read from FileUtils.lastSnapshotPath; if no file
                        // exists there, nothing is loaded and nothing is reported.
                        File imgFile = new File(FileUtils.lastSnapshotPath);
                        if (imgFile.exists()) {
                            int orientationInDegrees;
                            ExifInterface exif = new ExifInterface(FileUtils.lastSnapshotPath);
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            orientationInDegrees = CameraLauncher.getExifRotation(orientation);
                            // The EXIF rotation is undone by rotating by the negated angle, and
                            // then the image is scaled to fit inside the target box. For example,
                            // a rotation of 90 degrees gives rotate(-90).
                            loadImage(Picasso.with(getActivity()).load(imgFile).rotate(orientationInDegrees * -1).resize(targetWidth, targetHeight).centerInside());
                        }
                    } catch (IOException e) {
                        ErrorReporter2.reportMessage(getString(R.string.error__processing_image_from_camera));
                        return;
                    }
                    return;
                case 61187:
                    if (data == null) return;
                    try {
                        String filePath;

                        Uri uri = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Turns the picked content Uri into a file path through the MediaStore
                        // DATA column. The cursor is closed in finally even if reading fails.
                        Cursor cursor = getActivity().getContentResolver().query(uri, filePathColumn, null, null, null);
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            filePath = cursor.getString(columnIndex);
                        } finally {
                            cursor.close();
                        }

                        int orientationInDegrees;
                        ExifInterface exif = new ExifInterface(filePath);
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        orientationInDegrees = CameraLauncher.getExifRotation(orientation);

                        // Uses the same rotation and sizing as the camera branch, applied to the
                        // resolved file.
                        loadImage(Picasso.with(getActivity()).load(new File(filePath)).rotate(orientationInDegrees * -1).resize(targetWidth, targetHeight).centerInside());
                    } catch (Exception e) {
                        // Any exception in this branch is reported with the load-failure message.
                        ErrorReporter2.reportError(getString(R.string.error__load_photo_failure), e);
                    }
                    return;
                default:
                    break;
            }
        }
        // Reached only for results that are not OK, or for request codes not handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setPhotoField(ImageFieldItem photoField) {
        this.photoField = photoField;
    }

    @Override
    public boolean handleEvent(Message2 message) {
        switch (message.type) {
            case 58: {
                // Type 58 carries an ImageFieldItem body; a null body or a non-matching one falls
                // through to the superclass.
                ImageFieldItem info = (ImageFieldItem) message.body;
                // Refreshes only for this fragment's field, matched by fieldId ignoring case.
                if (info != null && info.fieldId.equalsIgnoreCase(photoField.fieldId)) {
                    showBitmap(photoField.getBitmap());
                    return true;
                }
            }
            break;
            case 60: {
                PermissionResult resultMessage = (PermissionResult) message;
                if (resultMessage.requestCode == permissionRequestCode) {
                    // all stays false for a null or empty grantResults array, so an empty answer
                    // counts as denied. A single non-granted entry is enough to deny: for example,
                    // {GRANTED, DENIED} gives false.
                    boolean all = false;

                    if (resultMessage.grantResults != null && resultMessage.grantResults.length > 0) {
                        boolean noneDenied = true;
                        for (int i = 0; i < resultMessage.grantResults.length; i++) {
                            if (resultMessage.grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                noneDenied = false;
                                break;
                            }
                        }

                        all = noneDenied;
                    }


                    // When granted, GalleryRunnable is posted on the handler; otherwise a type 9
                    // message with the denied text is sent. Either way the event is consumed.
                    if (all) handler.post(new GalleryRunnable(this));
                    else
                        ReportingToggle.send(new Message2(9, getString(R.string.request_permission_result__denied)));
                    return true;
                }
            }
            break;
        }
        // Unhandled types and non-matching permission results go to BaseFormFragment.
        return super.handleEvent(message);
    }
}
