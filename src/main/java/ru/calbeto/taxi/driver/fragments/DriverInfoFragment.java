/*
 * Shows the driver's profile screen: balance, score, rating or settlements, name, news list and
 * photo. These are filled from ServerConfig in onCreateView and updated from messages in
 * handleEvent. A photo click checks the upload flag, the session and storage permissions, then
 * opens a source dialog. onActivityResult builds a resized, rotated Picasso request that
 * BitmapLoadTask decodes on a worker thread, and savePhoto writes the result to a temp file and
 * enqueues the upload. Request callbacks are matched to the current load or save ID and posted to
 * the handler, so the small task classes touch views on the thread that created it.
 */
package ru.calbeto.taxi.driver.fragments;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import android.support.v7.app.AlertDialog;
import android.support.v4.content.ContextCompat;
import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.Subscriber;
import ru.calbeto.monitor.TaskScheduler;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.DriverStatsUpdate;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.app.PhotoResult;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.net.PhotoUrls;
import ru.calbeto.taxi.driver.net.request.FileRequest;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.AppView;
import ru.calbeto.taxi.driver.ui.adapters.TextListAdapter;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.FileUtils;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.ids.IdGenerator;
import ru.calbeto.utils.ids.Request;
import ru.calbeto.utils.ids.RequestCallback;
import ru.calbeto.utils.ids.RequestManager;

/**
 * Информация о водителе
 */
public class DriverInfoFragment extends AbstractCommandScreen implements RequestCallback {

    /**
     * Name of the temp file in the app's private files directory holding the last picked photo;
     * savePhoto writes it and a SUCCESS photo result reads it back.
     */
    final String tmpPhotoName = "driver_photo_tmp";
    ImageView photoView;
    View rootView;
    File photoFile; // файл с изображением
    /**
     * ID of the pending photo download, 0 before the first one; onSuccess and onError compare
     * against it, so replies carrying an older ID are ignored.
     */
    long loadPhotoRequestId = 0;
    TextView balanceText, settlementsText;
    TextView scoreText;
    TextView ratingText;
    TextView noPhotoText;
    TextView fioText;
    View raitingText;
    /**
     * One listener serves both the list items and the Cancel button of the source dialog.
     */
    DialogInterface.OnClickListener sourceListener = new PhotoSourceDialogListener(this);
    /**
     * Created in onCreateView; request callbacks and BitmapLoadTask post UI work to it, so it must
     * exist before any request is enqueued.
     */
    Handler handler;
    Context context;
    /**
     * Stays null when refreshInterval is not positive, because no timer is registered then.
     */
    Subscriber refreshCallback;
    View scoreCaption;
    /**
     * ID of the pending upload, with the same matching rules as loadPhotoRequestId.
     */
    long savePhotoRequestId = 0;
    View fioBlock;
    View scoreView;
    NewsListAdapter newsAdapter;

    /**
     * Runs on the handler thread through BitmapPostTask. Cancels any upload still pending,
     * rewrites the temp file from the bitmap, and enqueues a FileRequest to the photo URL for the
     * driver GUID under a fresh ID, so only this upload's callback is acted on.
     */
    void savePhoto(Bitmap photo) {
        if (savePhotoRequestId != 0) {
            RequestManager.cancel(savePhotoRequestId);
        }
        // Progress is cleared here on failure; otherwise the upload callbacks or the photo result
        // message clear it.
        hideActivityProgress();
        try {
            photoFile = getActivity().getFileStreamPath(tmpPhotoName);
            if (photoFile.exists()){
                // The old temp file is deleted first so that a failed write leaves no earlier
                // photo under the same name.
                photoFile.delete();
            }
            CameraLauncher.saveBitmap(photo,photoFile.getAbsolutePath(), false);
            savePhotoRequestId = IdGenerator.nextLong();
            RequestManager.enqueue(new FileRequest(savePhotoRequestId, PhotoUrls.photoUrl(ServerConfig.serverAddress, ServerConfig.serverPort,
                    ServerConfig.getInstance().driverGuid), this, photoFile.getAbsolutePath()));
        }
        catch (Exception e){
            // The finally block still sends the error report if clearing the progress throws.
            try{clearActivityProgress();} finally
            {
                ErrorReporter2.reportError(getString(R.string.error__set_driver_photo_prepare), e);
            }
        }
    }

    /**
     * Picasso's get() is synchronous and must not run on the main thread, so each call starts a
     * new thread for it.
     */
    private void decodeInBackground(final RequestCreator task) {
        new Thread(new BitmapLoadTask(this, task)).start();
    }


    public DriverInfoFragment(AppView appView, Notifier notifier, ScreenCommandListener commandListener, ActivityListener activityListener) {
        super(appView, notifier, commandListener, activityListener);
    }

    /**
     * Selects command 0 of this screen's commands, the action behind the online button; any error
     * is passed to ErrorReporter2.showError.
     */
    final void goOnline() {
        try {
            onCommandSelected(0);
        } catch (Exception e) {
            ErrorReporter2.showError(getActivity(), e);
        }
    }

    /**
     * Called on each RefreshTimer tick; stats updates are applied in handleEvent when a type 44
     * message arrives.
     */
    final void requestRefresh() {
        ServiceManager.getInstance().requestDriverStats();
    }

    /**
     * Same stats request with argument 40, triggered by a tap on the rating caption; a failure is
     * logged and its message goes to the notifier rather than an error report.
     */
    final void requestServiceUpdate() {
        try {
            ServiceManager.getInstance().requestDriverStats(40);
        } catch (Exception e) {
            ErrorReporter.log(e);
            notifier.send(e.getMessage());
        }
    }

    /**
     * Does nothing unless photo upload is enabled in ServerConfig and a session exists.
     */
    final void onPhotoClick() {
        try {
            if (ServerConfig.photoUploadEnabled && isServerReady()){
                pickPhotoSource();
            }
        } catch (Exception e) {
            ErrorReporter2.reportError(getString(R.string.error__driver_info__on_click_no_photo), e);
        }
    }

    /**
     * A non-empty session ID is the only readiness test; without one the user is told through the
     * notifier and false is returned.
     */
    private boolean isServerReady() {
        boolean ready = true;
        if (StringUtils.isEmpty(ServerConfig.sessionId)) {
            ready = false;
            notifier.send(getString(R.string.error__driver_photo_server_not_ready));
        }
        return ready;
    }

    /**
     * Both storage permissions must already be granted; otherwise a PermissionRequest is sent and
     * no dialog opens on this tap.
     */
    private void pickPhotoSource() {
        try {
            List<String> names;
            AlertDialog dialog;
            int permissionRead = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionRead == PackageManager.PERMISSION_GRANTED && permissionWrite == PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                names = new Vector<>();
                names.add(getString(R.string.image_source__camera));
                names.add(getString(R.string.image_source__gallery));
                // Checked item -1 shows the list with nothing preselected; the tapped index
                // reaches sourceListener as which, 0 for camera and 1 for gallery.
                builder.setSingleChoiceItems(new TextListAdapter(getActivity(), names), -1, sourceListener);
                builder.setNegativeButton(R.string.command_cancel, sourceListener);
                dialog = builder.create();
                dialog.show();
                // The style is applied after show(), once the dialog's views exist.
                DialogUtils.applyStyle(getActivity(), dialog, true, true);
            }else ReportingToggle.send(new PermissionRequest(IdGenerator.nextInt(),
                    new String[] {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    getActivity().getString(R.string.request_permission_for__storage), null
            ));
        }catch (Exception e){ ErrorReporter2.showError( getActivity(),e ); }
    }

    /**
     * A null bitmap means no photo: the image view is hidden and the placeholder text is shown in
     * its place.
     */
    void showPhoto(Bitmap photo) {
        try {
            if (photo == null) {
                setViewVisibility(photoView, View.GONE);
                setViewVisibility(noPhotoText, View.VISIBLE);
            } else {
                setViewVisibility(photoView, View.VISIBLE);
                setViewVisibility(noPhotoText, View.GONE);
                photoView.setImageBitmap(photo);
            }
        }catch (Exception e){
            ErrorReporter.log(e);
        }
    }

    /**
     * Cancels any download still pending, then, if a session exists, enqueues a request for the
     * driver photo with binaryResponse set, so that PhotoSaveTask can read the body as bytes.
     */
    private void loadPhotoFromServer(String fileName) {
        if(loadPhotoRequestId != 0){
            RequestManager.cancel(loadPhotoRequestId);
        }
        if(isServerReady()) {
            hideActivityProgress();
            try{
                loadPhotoRequestId = IdGenerator.nextLong();
                Request task = new Request(loadPhotoRequestId, PhotoUrls.loadPhotoUrl(ServerConfig.serverAddress, ServerConfig.serverPort,
                        ServerConfig.getInstance().driverGuid), this);
                task.binaryResponse = true;
                RequestManager.enqueue(task);
            }
            catch (Exception e)
            {
                clearActivityProgress();
                ErrorReporter2.reportError(getString(R.string.error__driver_photo_prepare_loading), e);
            }
        }
    }

    /**
     * Copies the current ServerConfig values into freshly inflated views; later changes arrive
     * through handleEvent. The handler is created first because the photo load below may enqueue a
     * request whose callback posts to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ErrorReporter.log("FragmentDriverInfo: onCreateView()");
        handler = new Handler();
        rootView = inflater.inflate(R.layout.driver_info_new, container, false);
        noPhotoText = (TextView) rootView.findViewById(R.id.tvDriverInfo_NoPhoto);
        fioText = (TextView) rootView.findViewById(R.id.tv_fio);
        fioBlock = rootView.findViewById(R.id.fio);
        balanceText = (TextView) rootView.findViewById(R.id.tvDriverInfo_BalanceValue);
        balanceText.setText("" + ServerConfig.getInstance().balance);
        scoreCaption = rootView.findViewById(R.id.tvDriverInfo_ScoreCaption);
        scoreView = rootView.findViewById(R.id.score);
        scoreText = (TextView) rootView.findViewById(R.id.tvDriverInfo_ScoreValue);
        // The whole score block is hidden when the score is not visible, not just its value.
        if (ServerConfig.getInstance().scoreVisible) {
            scoreText.setText(StringUtils.formatNumber(ServerConfig.getInstance().score, 1));
            setViewVisibility(scoreCaption, View.VISIBLE);
            setViewVisibility(scoreView, View.VISIBLE);
        } else {
            setViewVisibility(scoreCaption, View.GONE);
            setViewVisibility(scoreView, View.GONE);
        }
        ratingText = (TextView) rootView.findViewById(R.id.tvDriverInfo_Rating);
        raitingText = rootView.findViewById(R.id.raiting);
        // With rating off, the rating value, its block and the slash separator are hidden, and the
        // caption below switches to the settlement text.
        if (!ServerConfig.ratingEnabled) {
            setViewVisibility(raitingText, View.GONE);
            setViewVisibility(ratingText, View.GONE);
            setViewVisibility(rootView.findViewById(R.id.tvDriverInfo_RatingSlash), View.GONE);
        } else {
            setViewVisibility(raitingText, View.VISIBLE);
            ratingText.setText("" + ServerConfig.getInstance().rating);
        }
        TextView ratingCaption = (TextView) rootView.findViewById(R.id.tvDriverInfo_RatingCaption);
        if (ratingCaption != null) {
            ratingCaption.setText(ServerConfig.ratingEnabled? R.string.driver_info__rating_caption: R.string.driver_info__settlement_caption);
            // Tapping the caption asks the service for a fresh stats update.
            ratingCaption.setOnClickListener(new ServiceClickListener(this));
        }
        settlementsText = (TextView) rootView.findViewById(R.id.tvDriverInfo_Settlements);
        // The settlements view is optional in the layout, hence the null check here and in
        // handleEvent.
        if (settlementsText != null) {
            settlementsText.setText(ServerConfig.getInstance().settlements);
        }
        photoView = (ImageView) rootView.findViewById(R.id.ivDriverInfo_Photo);
        photoView.setOnClickListener(new PhotoClickListener(this));
        context = getActivity();
        // Sets commandBar from this layout and then lets the base class bind the rest.
        bindViews(rootView);
        // A cached copy in app storage is shown directly, and the photo is fetched only when that
        // file is missing; with no file name configured, no photo is loaded at all.
        if (!StringUtils.isEmpty(ServerConfig.getInstance().photoFileName)) {
            File tmpPhoto = getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName);
            if(tmpPhoto.exists()){
                showPhoto(BitmapFactory.decodeFile(tmpPhoto.getAbsolutePath()));
            }else{
                loadPhotoFromServer(ServerConfig.getInstance().photoFileName);
            }
        }
        if (ServerConfig.getInstance().refreshInterval > 0) {
            // RefreshTimer calls requestRefresh with a period of refreshInterval*1000, so 15 gives
            // 15000, and reports itself cancelled once outer.ready is set.
            refreshCallback = new RefreshTimer(this);
            TaskScheduler.getInstance().addListener(refreshCallback);
        }
        // A blank name hides the whole name block rather than showing empty text.
        if (StringUtils.isBlank(ServerConfig.getInstance().fio)) {
            setViewVisibility(fioBlock, View.GONE);
        } else {
            fioText.setText(ServerConfig.getInstance().fio);
        }
        View b = rootView.findViewById(R.id.btn__on_line);
        // The online button is optional in the layout.
        if (b != null){
            b.setOnClickListener(new OnlineButtonListener(this));
        }
        ListView lv = (ListView)rootView.findViewById(R.id.list);
        // Type 190 messages only call notifyDataSetChanged, so news changes appear only when they
        // modify the same list object passed here.
        newsAdapter = new NewsListAdapter(this, getContext(), inflater, ServerConfig.getInstance().getNews());
        lv.setAdapter(newsAdapter);
        return rootView;
    }

    /**
     * Handles the two photo request codes only when the result is RESULT_OK; cancelled results and
     * other codes go to the base class. Both branches read the EXIF orientation, negate
     * getExifRotation's value for Picasso's rotate, scale the image to fit the configured size and
     * pass the request to decodeInBackground.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == Activity.RESULT_OK) {
            // The target size is computed before the switch because both branches use it.
            int imageWidth = CameraLauncher.getTargetWidth(ServerConfig.getInstance().photoSize, ServerConfig.getInstance().photoWidth);
            int imageHeight = CameraLauncher.getTargetHeight(ServerConfig.getInstance().photoSize, ServerConfig.getInstance().photoHeight);
            ExifInterface exif;
            switch (requestCode) {
                case 61186: // снимок с камеры
                    try {
                        File file = new File(FileUtils.lastSnapshotPath);
                        // FileUtils.lastSnapshotPath is where the camera shot is expected; if no
                        // file is there, nothing happens.
                        if (file.exists()) {
                            exif = new ExifInterface(FileUtils.lastSnapshotPath);
                            int orientation = CameraLauncher.getExifRotation(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL));
                            // A rotation of 90, for example, becomes rotate(-90); centerInside
                            // keeps the aspect ratio within imageWidth by imageHeight.
                            decodeInBackground(Picasso.with(getActivity()).load(file).rotate(orientation * -1).resize(imageWidth, imageHeight).centerInside());
                        }
                    }catch (IOException e) {
                        ErrorReporter2.reportMessage(getString(R.string.error__processing_image_from_camera));
                    }
                    return;
                case 61187: // выбор из галереи
                    // The gallery can return OK with no intent, and that case is ignored.
                    if (data == null) {
                        return;
                    }
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Resolves the content Uri to a file path through the DATA column, because
                        // ExifInterface and the Picasso load below take a path.
                        Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        String picturePath;
                        try {
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            picturePath = cursor.getString(columnIndex);
                        } finally {
                            // The cursor is closed even when reading fails; a null cursor throws
                            // at moveToFirst, and that exception is reported by the outer catch.
                            if (cursor != null) cursor.close();
                        }
                        exif = new ExifInterface(picturePath);
                        int grade = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        int orientation = CameraLauncher.getExifRotation(grade);
                        decodeInBackground(Picasso.with(getActivity()).load(new File(picturePath)).rotate(orientation * -1).resize(imageWidth, imageHeight).centerInside());
                    } catch (Exception e) {
                        ErrorReporter2.reportError(getString(R.string.error__load_photo_failure), e);
                    }
                    return;
                default:
                    break;
            }
        }
        // Reached only for non-OK results or unhandled codes, since both handled cases return
        // early.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The refresh timer registered with this view is dropped with it, so a new view registers the
     * only one.
     */
    @Override
    public void onDestroyView() {
        TaskScheduler.getInstance().removeListener(refreshCallback);
        super.onDestroyView();
    }

    //region Events

    @Override
    public void onSuccess(final Request task) {
        // Only the current upload or download is acted on, and replies with any other ID are
        // dropped. The work is posted to the handler so that views are touched on its thread.
        if (task.getRequestId() ==  savePhotoRequestId){
            // Upload success goes to PhotoUploadTask; download success goes to PhotoSaveTask,
            // which caches and shows the image.
            handler.post(new PhotoUploadTask(this, task));
        }else
        if (task.getRequestId() == loadPhotoRequestId){
            handler.post(new PhotoSaveTask(this, task));
        }
    }

    @Override
    public void onError(final Request task, final String message) {
        // Uses the same ID matching as onSuccess; each error task clears the progress and reports
        // the server message.
        if (task.getRequestId() ==  savePhotoRequestId){
            handler.post(new SetPhotoErrorTask(this, message));
        }else
        if (task.getRequestId() == loadPhotoRequestId){
            handler.post(new LoadPhotoErrorTask(this, message));
        }
    }

    @Override
    public boolean handleEvent(Message2 message) {
        // Returns true for the three types handled here; every other type is passed to the base
        // class.
        boolean result=false;
        // обновление статистики водителя
        if (message.type == 44){
            // The body is cast to DriverStatsUpdate, so a type 44 message must carry one.
            DriverStatsUpdate update = (DriverStatsUpdate)message.body;
            balanceText.setText(""+update.balance);
            if (update.scoreVisible){
                scoreText.setText(StringUtils.formatNumber(update.score, 1));
                setViewVisibility(scoreCaption, View.VISIBLE);
                setViewVisibility(scoreView, View.VISIBLE);
            }else{
                setViewVisibility(scoreCaption, View.GONE);
                setViewVisibility(scoreView,View.GONE);
            }
            // The rating text changes only when both the config and the update allow it; otherwise
            // the old value stays.
            if (ServerConfig.ratingEnabled && update.ratingVisible){
                ratingText.setText(""+update.rating);
            }
            if (settlementsText != null) {
                settlementsText.setText(update.settlements);
            }
            result = true;
        }else
        // результат установки фото
        if (message.type == 45){
            PhotoResult photoResult = (PhotoResult) message.body;
            // SUCCESS reads back the temp file written by savePhoto, which holds the photo just
            // uploaded.
            if (photoResult.type == PhotoResult.SUCCESS){
                clearActivityProgress();
                Bitmap bmp = BitmapFactory.decodeFile(getActivity().getFileStreamPath(tmpPhotoName).getAbsolutePath());
                // Copying the bitmap into the configured file lets onCreateView later show it from
                // disk without a download.
                if (!StringUtils.isEmpty(ServerConfig.getInstance().photoFileName)) {
//обновить фото
                    CameraLauncher.saveBitmap( bmp, getActivity().getFileStreamPath(ServerConfig.getInstance().photoFileName).getAbsolutePath(), false);
                }
                showPhoto(bmp);
                notifier.send(getString(R.string.driver_info__foto_confirmed));
            }else if (photoResult.type == PhotoResult.ERROR){
                clearActivityProgress();
                notifier.send(photoResult.message);
            }
            result = true;
        }else
        // новости с сервера (ServerConfig.parseNews)
        if (message.type == 190){
            // The news entries live in the list shared with the adapter, so only a redraw is
            // needed.
            newsAdapter.notifyDataSetChanged();
            result = true;
        }
        else result = super.handleEvent(message);
        return result;
    }

//endregion

    @Override
    protected void bindViews(View v) {
        // commandBar is assigned before super.bindViews runs, so it is in place when the base
        // class binds.
        commandBar = (LinearLayout) v.findViewById(R.id.cl_ll_buttons);
        super.bindViews(v);
    }

    @Override
    protected View findPrimaryButton(View v) {
        // This screen has no primary button.
        return null;
    }

    @Override
    protected View findSecondaryButton(View v) {
        // This screen has no secondary button.
        return null;
    }

    @Override
    public boolean isMainThread() {
        // True once savePhoto has set photoFile, whatever the outcome of the upload.
        return photoFile != null;
    }
}
