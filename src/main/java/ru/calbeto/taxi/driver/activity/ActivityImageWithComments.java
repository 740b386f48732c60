package ru.calbeto.taxi.driver.activity;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.adapters.TextListAdapter;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.FileUtils;

/**
 * Screen for attaching photos with comments. A photo comes from the camera or the gallery through
 * a two-item chooser, and each decoded image is loaded by a PhotoLoadTask on its own thread.
 */
public class ActivityImageWithComments extends ActivityBase {
    TextView sendButton;
    TextView cancelButton;
    View buttonsPanel;
    ImageCommentsAdapter adapter;
    final int sourceDialogId = 1;
    DialogInterface.OnClickListener dialogClickListener = new PhotoSourceDialogListener(this);
    ActivityImageWithComments activity;
    Dialog chooserDialog;

    // The send button is shown only when the list holds more than one item
    void updateSendButton()
    {
        // Errors here are reported rather than thrown, because this runs from onCreate and after
        // every successful activity result.
        try {
            if (adapter.getCount() > 1) {
                sendButton.setVisibility(View.VISIBLE);
            } else {
                sendButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            ErrorReporter.report(e);
        }
    }


    /**
     * Builds and shows the same camera/gallery chooser as onCreateDialog, but directly, so
     * chooserDialog is not updated.
     */
    public void showPhotoSourceDialog(){

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        List<String> listItems = new Vector<String>();
        listItems.add(getString(R.string.image_source__camera));
        listItems.add(getString(R.string.image_source__gallery));

        // -1 means no item starts checked. Index 0 is the camera and 1 is the gallery. The same
        // listener also receives the cancel button.
        builder.setSingleChoiceItems(new TextListAdapter(this, listItems), -1, dialogClickListener);
        builder.setNegativeButton(R.string.command_cancel, dialogClickListener);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();

        // Runs after show(), once the dialog's views exist.
        DialogUtils.applyStyle(this, alertDialog, true, true);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Any id other than sourceDialogId gives a dialog with only the cancel button.
        switch (id) {
            case sourceDialogId:
                List<String> listItems = new Vector<String>();
                listItems.add(getString(R.string.image_source__camera));
                listItems.add(getString(R.string.image_source__gallery));

                builder.setSingleChoiceItems(new TextListAdapter(this, listItems), -1, dialogClickListener);
                break;

            default:
                break;
        }

        builder.setNegativeButton(R.string.command_cancel, dialogClickListener);
        // The framework caches managed dialogs per id, so this field is set once for each id shown
        // through showDialog.
        chooserDialog =  builder.create();
        return chooserDialog;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are ignored entirely. That includes the default branch to super, and
        // the send button is left as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 65282: // photo taken with the camera
                    // Reads the path stored in FileUtils.lastSnapshotPath. If no file exists
                    // there, nothing is uploaded and no error is shown.
                    final File imgFile = new File(FileUtils.lastSnapshotPath);

                    if (imgFile.exists()) {
                        int height = getImageTargetHeight();
                        int width = getImageTargetWidth();
                        try {
                            ExifInterface exif = new ExifInterface(imgFile.getAbsolutePath());
                            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            // The EXIF orientation becomes degrees and is negated before it is
                            // applied. For example, an orientation mapping to 90 becomes -90.
                            int degrees = CameraLauncher.getExifRotation(rotation);

                            uploadImage(Picasso.with(this).load(imgFile).rotate(degrees * -1).resize(height, width).centerInside());

                        } catch (IOException e) {
                            // An unreadable file or EXIF block goes to postInfo with the
                            // camera-processing error text.
                            postInfo(getString(R.string.error__processing_image_from_camera));
                        }
                    }

                    break;
                case 65283: // photo picked from the gallery
                    // Without data there is no URI to resolve, so the gallery pick is skipped
                    // silently.
                    if (data != null)
                        try {
                            final Uri selectedImage = data.getData();
                            final String[] filePathColumn = {MediaStore.Images.Media.DATA};

                            // The content URI is turned into a file path through the MediaStore
                            // DATA column. Only the first row is read, and the cursor is closed
                            // before any file work.
                            final Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                            final String picturePath;
                            try {
                                cursor.moveToFirst();

                                final int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                picturePath = cursor.getString(columnIndex);
                            } finally {
                                cursor.close();
                            }

                            int height = getImageTargetHeight();
                            int width = getImageTargetWidth();

                            ExifInterface exif = new ExifInterface(picturePath);
                            int rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                            int degrees = CameraLauncher.getExifRotation(rotation);
                            uploadImage(Picasso.with(this).load(new File(picturePath)).rotate(degrees * -1).resize(height, width).centerInside());
                        } catch (Exception e) {
                            // A failed read is reported and the screen stays open.
                            ErrorReporter2.reportError(getString(R.string.error__load_photo_failure), e);
                        }
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }

            // Send-button visibility is re-evaluated after every successful result.
            updateSendButton();
        }
    }

    private void uploadImage(RequestCreator imageRequest) {
        // Each call starts a new thread, so decoding and loading stay off the UI thread.
        new Thread(new PhotoLoadTask(this, imageRequest)).start();
    }

    protected int getImageTargetWidth() {
        return CameraLauncher.getTargetWidth(ServerConfig.getInstance().countT, ServerConfig.getInstance().countU);
    }

    protected int getImageTargetHeight() {
        return CameraLauncher.getTargetHeight(ServerConfig.getInstance().countT, ServerConfig.getInstance().countV);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_with_send_button;
    }

    @Override
    protected String getTitleText() {
        return getString(R.string.title_send_mms);
    }

    @Override
    protected String getSubtitleText() {
        return "";
    }

    @Override
    protected void onStartHook() {
        super.onStartHook();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the register call in onResume.
        ServiceManager.getInstance().register(handler, false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on every resume and unregisters only in onDestroy.
        ServiceManager.getInstance().register(handler);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pan mode keeps the focused row visible above the keyboard without resizing the list.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        final ListView listView = (ListView) findViewById(R.id.listView1);
        buttonsPanel = findViewById(R.id.buttons);
        sendButton = (TextView) findViewById(R.id.buttonSend);
        // Button texts come from StringResources by numeric key, not from R.string.
        sendButton.setText(StringResources.getText(this, (short) 197));
        sendButton.setOnClickListener(new ImageCommentsSaveListener(this));

        cancelButton = (TextView) findViewById(R.id.buttonCancel);
        cancelButton.setText(StringResources.getText(this, (short) 189));
        cancelButton.setOnClickListener(new ImageCommentsCancelListener(this));

        if (listView != null) {
            // Lets focusable views inside rows take focus, instead of the list taking it first.
            listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            listView.setItemsCanFocus(true);
        }
        adapter = new ImageCommentsAdapter(this, this);
        listView.setAdapter(adapter);
        activity = this;

        // Sets the initial send-button state from the adapter's count.
        updateSendButton();

    }
}
