/*
 * Base activity that the app's screens extend. It sets up preferences, the theme, the action-bar
 * title view and a message handler in onCreate. It then turns incoming Message2 commands into
 * dialogs, theme switches, a full-screen waiting overlay, the connection-lost icon and a
 * runtime-permission flow. One alert is tracked in the dialog field, which the background toggle
 * and dismiss commands act on, while waitingDialog, waitingThread and keepWaiting decide when the
 * overlay can close. Rationale dialogs that wait on watched permissions are kept by request code
 * until onRequestPermissionsResult sees them granted; the result is then posted to ServiceManager.
 */
package ru.calbeto.taxi.driver.activity;

import android.support.v4.view.MenuItemCompat;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import ru.calbeto.monitor.Notifier;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.PermissionResult;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.monitor.message.StatusNames;
import ru.calbeto.taxi.driver.DebugFlags;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.app.ScreenCommandListener;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.net.ActionItem;
import ru.calbeto.taxi.driver.net.ResultCallback;
import ru.calbeto.taxi.driver.resources.StringResources;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.MessageDispatcher;
import ru.calbeto.taxi.driver.util.CameraLauncher;
import ru.calbeto.taxi.driver.util.DialogUtils;
import ru.calbeto.taxi.driver.util.ErrorReporter;
import ru.calbeto.taxi.driver.util.ErrorReporter2;
import ru.calbeto.taxi.driver.util.MarkupText;
import ru.calbeto.taxi.driver.util.StringUtils;
import ru.calbeto.utils.geo.GeoPoint;
import ru.calbeto.utils.ids.IdGenerator;
import ru.calbeto.utils.ids.Request;
import ru.calbeto.utils.ids.RequestCallback;

/**
 * Subclasses supply the layout and title texts through the abstract getters, and can hook in
 * through onContentReady, onStartHook, handleCommandCode and sendSelection.
 */
public abstract class ActivityBase extends AppCompatActivity implements Notifier, ScreenCommandListener, RequestCallback {
    /**
     * Static, so a theme chosen by applyTheme in any instance is used by onCreate of every
     * ActivityBase created later in the process, in place of the preference.
     */
    protected static int themeDefault = 0;
    protected ActionBar actionBar;
    protected Handler handler;
    /**
     * The theme this instance has applied; applyTheme compares against it so it only recreates
     * when the theme really changes.
     */
    protected int themeId = 0;
    protected TextView mainText;
    protected TextView commonText;
    protected SharedPreferences preferences;
    ImageView connectionLostIcon;
    /**
     * The full-screen overlay from showWaitingDialog; null means none is showing, and a new one is
     * built only when it is null.
     */
    Dialog waitingDialog;
    /**
     * Timer thread started for an overlay with a positive timeout; it is interrupted whenever the
     * overlay is replaced or hidden.
     */
    Thread waitingThread;
    /**
     * Only the alert from showAlert is kept here; other dialogs use local variables, so
     * dismissDialog and toggleBackground never reach them.
     */
    AlertDialog dialog;
    /**
     * Set in onDestroy and reset in onCreate; message processing, showAlert and onWarning check it
     * so nothing is shown on a destroyed activity.
     */
    boolean destroyed = false;
    String title;
    String subtitle;
    /**
     * onSuccess and onError react only to a Request whose id equals this value.
     */
    long requestId = 0;
    /**
     * While true, hideWaitingDialog does nothing, so only the command that clears it can close the
     * overlay.
     */
    boolean keepWaiting = false;
    boolean paused = false;
    int errorCount = 0;
    boolean loading = false;
    /**
     * Colour the next toggleBackground applies: true gives white, false gives black.
     */
    boolean whiteBackground;
    int lastIndex = 0;
    GeoPoint[] checkpoints = new GeoPoint[]{
            new GeoPoint(55.941572, 37.579219),
            new GeoPoint(55.941572, 37.579219),
            new GeoPoint(55.883725, 37.576472),
            new GeoPoint(55.853725, 37.576472),
            new GeoPoint(55.833725, 37.576472),
            new GeoPoint(55.781703, 37.612178),
            new GeoPoint(55.751508, 37.619044),
            new GeoPoint(55.712763, 37.606685),
            new GeoPoint(55.603294, 37.623164),
            new GeoPoint(55.548834, 37.613551),
    };
    boolean testMode = false;
    /**
     * Maps a permission request code to the DialogHolder of its rationale dialog; only requests
     * with watched permissions are stored.
     */
    HashMap pendingPermissionDialogs = new HashMap<>();

    /**
     * Cancels the tracked alert, if any, and resets the colour flag so the next alert's first
     * toggle turns white.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
        whiteBackground = true;
    }

    /**
     * The flag flips even when no alert exists. Example: after dismissDialog it is true, so the
     * first toggle paints white, the second black, the third white again.
     */
    private void toggleBackground() {
        if (dialog != null)
            dialog.getWindow().getDecorView().setBackgroundColor(getResources().getColor(whiteBackground ? R.color.white : R.color.black));
        whiteBackground = !whiteBackground;
    }

    /**
     * Stops at the first permission that needs a dialog. With a non-empty rationale, a missing
     * permission prompts only when the system says a rationale should be shown. With no rationale
     * text, the first missing permission prompts at once. Example: two permissions, the first
     * granted and the second denied before with a rationale given, gives a dialog. If the second
     * was never asked, the system is asked directly with no dialog.
     */
    private void checkPermissions(final int requestCode, String[] permissions, final String rationale, final String[] watched) {
        boolean needRequestPermission = false;
        boolean needPrompt = false;
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                needRequestPermission = true;
                if (StringUtils.hasText(rationale)) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        needPrompt = true;
                        break;
                    }
                } else {
                    needPrompt = true;
                    break;
                }
            }
        }
        // Either a dialog is shown, or the permissions are requested without one. When nothing is
        // missing, a PermissionResult with null grant results is posted straight away, so the
        // requester still gets an answer.
        if (needRequestPermission) {
            if (needPrompt) {
                try {
                    // With watched permissions there is no cancel button and the dialog is kept,
                    // so onRequestPermissionsResult can show it again until the watched
                    // permissions are granted.
                    final boolean needWait = watched != null && watched.length > 0;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setIcon(android.R.drawable.ic_dialog_alert)
                            .setTitle(getString(R.string.empty))
                            .setMessage(rationale)
                            .setPositiveButton(getText(android.R.string.ok), new PermissionRequestListener(this, needWait, permissions, requestCode));

                    if (!needWait) {
                        builder.setNegativeButton(getText(android.R.string.cancel),
                                new PermissionDeniedListener(this, requestCode, permissions));
                    }

                    // Not cancelable, so the dialog can only end through one of its buttons.
                    builder.setCancelable(false);
                    AlertDialog alert = builder.create();
                    // Stored before the dialog is shown, keyed by the request code that
                    // PermissionRequestListener gets, so the result callback can find it.
                    if (needWait)
                        pendingPermissionDialogs.put(requestCode, new DialogHolder(this, alert, watched));
                    alert.show();
                }
                catch (Exception e) {
                    ErrorReporter2.showError(this, "Ошибка при показе запроса (checkPermission)", e);
                }
            } else
                ActivityCompat.requestPermissions(this, permissions, requestCode);
        } else
            ServiceManager.getInstance().post(new PermissionResult(requestCode, permissions, null));
    }

    /**
     * Handles only Message2 objects, and only while the activity is not destroyed. Any exception
     * is logged and shown as a warning dialog instead of reaching the handler's looper.
     */
    void processMessage(Message msg) {
        try {
            if (!destroyed && msg != null && msg.obj instanceof Message2) {
                Message2 command = (Message2) msg.obj;
                ErrorReporter.debug("Recived HandlerMessageObject: " + StatusNames.describeStatus(command.type) + " " + command.body);
                // A null target goes to every activity. Otherwise the target's full class name
                // must equal this runtime class's name, ignoring case, so a subclass does not get
                // commands aimed at its parent.
                if (command.target == null || command.target.getName().equalsIgnoreCase(this.getClass().getName()))
                    handleCommand(command);
            }
        } catch (Exception e) {
            ErrorReporter.logException(e);
            onWarning("Base: Ошибка при обработке сообщения: " + e.getMessage());
        }
    }

    /**
     * Replaces any tracked alert with a new cancelable one whose title is the text, or string
     * resource 187 when the text is empty.
     */
    private void showAlert(String text) {
        if (dialog != null)
            dismissDialog();
        if (!destroyed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(StringUtils.isEmpty(text) ? StringResources.get(this, (short) 187) : text)
                    .setCancelable(true)
                    .setOnCancelListener(new DialogCancelListener(this));
            dialog = builder.create();
            dialog.show();
        }
    }

    protected void setViewVisibility(View view, int visibility) {
        if (view != null) view.setVisibility(visibility);
    }

    /**
     * Shows the value in a styled message dialog with one OK button. The dialog is local, so it is
     * not tracked in the dialog field.
     */
    @Override
    public void send(String value) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(StringResources.get(this, (short) 187));
        View view = getLayoutInflater().inflate(R.layout.dialog_message_content, null);
        ((TextView) view.findViewById(R.id.id_dm_text)).setText(value);
        builder.setView(view);
        builder.setCancelable(true);
        builder.setPositiveButton(getText(R.string.command_ok), new DialogDismissButtonListener(this));

        // The local variable hides the field of the same name, so dismissDialog and
        // toggleBackground do not touch this dialog.
        AlertDialog dialog = builder.create();
        dialog.show();

        DialogUtils.applyStyle(this, dialog, true);
    }

    protected void setTitleText(String text, String subTitle) {
        // Compares references, not contents, so a different String object with equal text still
        // rebuilds the title view.
        if (this.title != text || this.subtitle != subTitle) {
            this.title = text;
            this.subtitle = subTitle;

            final LayoutInflater inflater = LayoutInflater.from(this);
            // A fresh title view is inflated each time, and the fields below are pointed at its
            // views. Later setMainText, setCommonText and setConnectionLostVisible calls change
            // this new view.
            View titleView = inflater.inflate(R.layout.title, null);
            mainText = (TextView) titleView.findViewById(R.id.txtMain);
            setMainText(text);
            commonText = (TextView) titleView.findViewById(R.id.txtCommon);
            setCommonText(subTitle);
            connectionLostIcon = (ImageView) titleView.findViewById(R.id.imgConnectionLost);

            // Without an action bar the title view is built but never shown, though the fields
            // still point into it.
            if (actionBar != null) {
                actionBar.setDisplayShowCustomEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
                actionBar.setCustomView(titleView);
            }
        }
    }

    @Override
    public void showTimedMessage(String sender, String text, int timeout) {
        try {
            // A zero or negative timeout hands the message to MessageDispatcher and returns
            // without building a dialog.
            if (timeout <= 0) {
                MessageDispatcher.getInstance().dispatch(sender, text);
                return;
            }

            // Tags are stripped because the text goes into a plain TextView.
            text = MarkupText.stripTags(text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View content = getLayoutInflater().inflate(R.layout.dialog_auto_closing, null);
            final ProgressBar pb = (ProgressBar) content.findViewById(R.id.pbAutoCloseTimeout);

            if (timeout > 0) {
                // The bar's maximum is one less than the timeout. Example: a timeout of 5 gives a
                // maximum of 4.
                pb.setMax(timeout > 0 ? timeout - 1 : 0);
                pb.setProgress(0);
            } else pb.setVisibility(View.GONE);

            ((TextView) content.findViewById(R.id.tvMessage)).setText(text);
            content.findViewById(R.id.ivIcon).setVisibility(View.GONE);

            if (!StringUtils.isEmpty(sender)) builder.setTitle(sender);

            builder.setView(content);
            builder.setPositiveButton(getText(R.string.command_ok), new DialogPositiveButtonListener(this));
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();
            DialogUtils.applyStyle(this, dialog, true);

            if (timeout > 0) {
                // Timeout is in seconds here. Example: 5 closes the dialog after 5000 ms, while a
                // separate handler starts the progress updates one second in.
                new Handler().postDelayed(new DialogDismissTask(this, dialog), timeout * 1000);

                Handler mh = new Handler();
                mh.postDelayed(new ProgressUpdateTask(this, pb, mh), 1000);
            } else pb.setVisibility(View.GONE);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    protected void runRequest(String title, String message, ResultCallback callback) {
        PostRequestTask task = new PostRequestTask(this);
        task.setRequest(new ActionItem(title, message, callback));
        task.execute();
    }

    /**
     * Dispatches on the command's type; types not listed are ignored. A body of the wrong class
     * throws inside the switch and ends up as a warning dialog.
     */
    protected void handleCommand(Message2 command) {
        try {
            switch (command.type) {
                case 3:
                    if (DebugFlags.isEnabled())
                        Toast.makeText(this,
                                "Подключились к серверу", Toast.LENGTH_LONG).show();
                    break;
                case 1:
                    send((String) command.body);
                    break;
                case 8:
                    onError((String) command.body);
                    break;
                case 2:
                    onWarning((String) command.body);
                    break;
                case 9:
                    onInfo((String) command.body);
                    break;
                case 6: {
                    // Both theme commands map a preference value of "0" to the day theme and any
                    // other value to night; they differ only in the key they read.
                    String theme = preferences.getString("theme_day", "0");
                    applyTheme(theme.equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night);
                }
                break;
                case 7:
                    String theme = preferences.getString("theme_night", "0");
                    applyTheme(theme.equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night);
                    break;
                case 600:
                    // A body of -1 selects the day theme and any other value night. A null body
                    // fails on unboxing and becomes a warning.
                    applyTheme((Integer) command.body != -1 ? R.style.AppTheme_Night : R.style.AppTheme_Day);
                    break;
                case 601:
                    showAlert((String) command.body);
                    break;
                case 602:
                    toggleBackground();
                    break;
                case 603:
                    dismissDialog();
                    break;
                case 800:
                case 8000:
                    // Both types carry an ActionItem that is run as a posted request.
                    handleCommandObject((ActionItem) command.body);
                    break;
                case 25:
                case 26:
                    setConnectionLostVisible(true);
                    break;
                case 27:
                    setConnectionLostVisible(false);
                    break;
                case 43:
                    if (command.body instanceof Boolean) {
                        // A Boolean body chooses between the overlay with the 10 timeout and
                        // hiding it; any other body is ignored.
                        if ((Boolean) command.body)
                            showLongWaiting();
                        else hideWaitingDialog();
                    }
                    break;
                case 46:
                    // The flag is set before showing, so hide calls that arrive before the end
                    // command leave the overlay open.
                    keepWaiting = true;
                    showWaiting();
                    break;
                case 47:
                    // Cleared first because hideWaitingDialog does nothing while the flag is true.
                    keepWaiting = false;
                    hideWaitingDialog();
                    break;
                case 39:
                    finish();
                    break;
                case 59: {
                    // The command object itself is the PermissionRequest; its fields go straight
                    // into checkPermissions.
                    PermissionRequest request = (PermissionRequest)command;
                    checkPermissions(
                            request.requestCode,
                            request.permissions,
                            request.rationale,
                            request.watched);
                    break;
                }
            }
        } catch (Exception e) {
            onWarning("Ошибка при обработке сообщения: " + e.getMessage());
        }
    }

    public void handleCommandObject(ActionItem command) {
        runRequest(command.title, command.text, command.callback);
    }

    @Override
    public void onSuccess(Request request) {
        // Results for any other request id are ignored, so the overlay is left as it is for them.
        if (request.getRequestId() == requestId) {
            hideWaitingDialog();
            // The confirmation text appears only when the ic_custom boolean resource is true, and
            // goes through postInfo.
            if (this.getResources().getBoolean(R.bool.ic_custom))
                postInfo("Фото успешно отправлено!");
        }
    }

    @Override
    public void onError(Request request, String error) {
        if (request.getRequestId() == requestId) {
            hideWaitingDialog();
            if (this.getResources().getBoolean(R.bool.ic_custom))
                postInfo("Фото отправить не удалось: " + error);
        }
    }

    protected boolean handleCommandCode(int commandCode, int operationId) {
        boolean handle = true;
        // Returns true only for the three codes handled here, so an override can tell whether this
        // method dealt with the code.
        if (commandCode == 162) {
            // Forgets the referral texts before the references screen opens, so that it asks for fresh ones.
            ServiceManager.getInstance().clearNotification();
            startActivity(new Intent(this, ActivityReferences.class));
        } else if (commandCode == 157) {
            // The 10-unit overlay covers the time until the camera screen appears.
            showLongWaiting();
            openCamera();
        } else if (commandCode == 156) {
            // The overlay shows while storage permission is checked; onActivityResult hides it
            // when the camera returns.
            showLongWaiting();
            requestStoragePermission();
        } else handle = false;
        return handle;
    }

    /**
     * Always returns true after forwarding to ServiceManager.
     */
    protected boolean sendSelection(String[] selection, int commandId, int operationId) {
        ServiceManager.getInstance().sendSelection(selection, commandId, operationId);
        return true;
    }

    /**
     * Final, so subclasses change result handling through handleCommandCode.
     */
    @Override
    public final void onCommand(int command, int screenType) {
        handleCommandCode(command, screenType);
    }

    @Override
    public void onError(String error) {
        try {
            String msg = MarkupText.stripTags(error);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Shown without a title; showAboutInfo also uses this dialog for its device summary.
            View view = getLayoutInflater().inflate(R.layout.dialog_message_content, null);
            ((TextView) view.findViewById(R.id.id_dm_text)).setText(msg);
            builder.setView(view);
            builder.setCancelable(true);

            builder.setPositiveButton(getText(R.string.command_ok), new ErrorDialogOkListener(this));

            AlertDialog dialog = builder.create();
            dialog.show();

            DialogUtils.applyStyle(this, dialog, true);
        } catch (Exception e) {
            ErrorReporter2.showError(this, e);
        }
    }

    /**
     * Final, so subclasses change forwarding through sendSelection.
     */
    @Override
    public final void onSelection(String[] ids, int command, int screenType) {
        sendSelection(ids, command, screenType);
    }

    @Override
    public void onWarning(String warning) {
        try {
            // On a destroyed or finishing activity the text is only reported instead of being
            // shown in a dialog on a window that is going away.
            if (!destroyed && !this.isFinishing()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(StringResources.get(this, (short) 165));
                View view = getLayoutInflater().inflate(R.layout.dialog_message_content, null);
                ((TextView) view.findViewById(R.id.id_dm_text)).setText(warning);
                builder.setView(view);
                builder.setPositiveButton(getText(R.string.command_ok), new DialogCancelButtonListener(this));
                builder.setCancelable(true);

                AlertDialog dialog = builder.create();
                dialog.show();
                DialogUtils.applyStyle(this, dialog, true);
            } else ErrorReporter2.reportMessage(warning);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при показе сообщения (error): " + warning, e);
        }
    }

    protected void setConnectionLostVisible(boolean visible) {
        // The icon reference is null until setTitleText has run, and then the call does nothing.
        if (connectionLostIcon != null)
            connectionLostIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemCommand(String[] ids, int screenType, int command) {
        // The parameters are passed on in the same order, with screenType before command.
        ServiceManager.getInstance().sendItemCommand(ids, screenType, command);
    }

    public void hideProgress() {
        // Drives the action bar's indeterminate progress indicator; showProgress is its
        // counterpart.
        setSupportProgressBarIndeterminateVisibility(false);
    }

    /**
     * Hides the progress indicator and the waiting overlay.
     */
    public void clearProgress() {
        hideProgress();
        hideWaitingDialog();
    }

    /**
     * Below API 11 the night theme is swapped for its old variant. The activity is recreated only
     * when the theme actually changes; themeDefault keeps the choice for the recreated activity.
     */
    protected void applyTheme(int themeId) {
        if (Build.VERSION.SDK_INT < 11 && themeId == R.style.AppTheme_Night) {
            themeId = R.style.AppTheme_Night_Old;
        }
        if (this.themeId != themeId) {
            this.themeId = themeId;
            // Stored before recreate so onCreate of the new instance applies this theme instead of
            // reading the preference again.
            themeDefault = themeId;
            setTheme(themeId);
            recreate();
        }
    }

    @Override
    public void onInfo(String info) {
        Toast.makeText(this, info, Toast.LENGTH_LONG).show();
    }

    public void showProgress() {
        setSupportProgressBarIndeterminateVisibility(true);
    }

    // What the hosts of command screens (ActivityListener: MainActivity, ActivityCustomizing) share.

    public CommandResult executeCommand(short commandCode, String argument, int operationId, boolean forcePermission) {
        // Forwards to the ServiceManager singleton and returns its CommandResult unchanged.
        return ServiceManager.getInstance().requestCommand(commandCode, argument, operationId, forcePermission);
    }

    public void requestList(short commandCode, int argument, boolean restricted) {
        // Only forwards the request; nothing is returned here.
        ServiceManager.getInstance().requestList(commandCode, argument, restricted);
    }

    /**
     * The screen's commands changed; a host with a menu of its own rebuilds it.
     */
    public void refreshCommands() {
    }

    public void onRequestsPending() {
        // Pending requests show the action-bar indicator, and onRequestsFinished hides it.
        showProgress();
    }

    public void onRequestsFinished() {
        hideProgress();
    }

    /**
     * Available commands may change after a command ran.
     */
    public void onCommandExecuted() {
        refreshCommands();
    }

    protected void showWaitingDialog(int timeout) {
        // A call while an overlay is already showing does nothing: the existing overlay keeps its
        // timer and timeout.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(this);
            waitingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            waitingDialog.setContentView(R.layout.waiting_dialog);
            Window window = waitingDialog.getWindow();
            // The window fills the screen with a transparent background, so the layout is drawn
            // over a dimmed activity.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The dim amount is only set from API 14 on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                window.setDimAmount(0.5f);
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            waitingDialog.setOnCancelListener(new WaitingCancelListener(this));
            waitingDialog.show();

            // Auto closing (Dialog) with timeout
            if (waitingThread != null) {
                // Any earlier timer is stopped before a new one may start, so at most one thread
                // is tied to the overlay.
                waitingThread.interrupt();
                waitingThread = null;
            }
            // A zero timeout starts no thread, so the overlay stays until hideWaitingDialog closes
            // it.
            if (timeout > 0) {
                waitingThread = new Thread(new DialogTimeoutTask(this, timeout), "Автозакрытие окна ожидания");
                waitingThread.start();
            }
        }
    }

    @Override
    public void postInfo(final String message) {
        // The message is queued on the handler instead of shown directly, so the handler from
        // onCreate must exist.
        handler.post(new ShowMessageTask(this, message));
    }

    protected void setMainText(String value) {
        if (mainText != null) {
            if (StringUtils.isEmpty(value)) mainText.setVisibility(View.GONE);
            else {
                mainText.setVisibility(View.VISIBLE);
                mainText.setText(value);
                // Selecting the view lets a marquee-ellipsized TextView scroll long text.
                mainText.setSelected(true);
            }
        }
    }

    protected void setCommonText(String value) {
        if (commonText != null) {
            // An empty value hides the subtitle view.
            if (StringUtils.isEmpty(value)) commonText.setVisibility(View.GONE);
            else {
                commonText.setText(value);
                commonText.setSelected(true);
            }
        }
    }

    /**
     * Layout passed to setContentView in onCreate, after the theme is set.
     */
    protected abstract int getLayoutId();

    @Override
    public boolean isMainThread() {
        // Always reports the main thread.
        return true;
    }

    /**
     * Called last in onCreate, after the content, title and handler exist.
     */
    protected void onContentReady() {
    }

    /**
     * Read once in onCreate; a later change needs setTitleText.
     */
    protected abstract String getTitleText();

    protected abstract String getSubtitleText();

    protected void clearDialogRef() {
        // Drops the reference to the tracked alert without cancelling it.
        dialog = null;
    }

    /**
     * Runs before the superclass onStart.
     */
    protected void onStartHook() {
    }

    /**
     * This code matches the one given to CameraLauncher.launchCamera. The follow-up work runs on a new
     * thread and is chosen by the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 65282: {
                // Closes the overlay opened before the camera, unless keepWaiting holds it.
                hideWaitingDialog();

                // Either task runs on its own new thread, so this callback returns without waiting
                // for it.
                if (resultCode == RESULT_OK)
                    new Thread(new CameraStartTask(this)).start();
                else
                    new Thread(new CameraStopTask(this)).start();
            }
            break;
            default:
                // Any other request code, such as the register screen's 1, goes to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences are loaded first because the theme choice below reads them.
        preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        // Window features must be requested before setContentView adds content.
        supportRequestWindowFeature(5);

        // A theme kept in themeDefault wins. Otherwise a theme_day value of "0" (the default when
        // unset) gives the day theme and any other value gives night.
        themeId = themeDefault != 0 ? themeDefault : preferences.getString("theme_day", "0").equalsIgnoreCase("0") ? R.style.AppTheme_Day : R.style.AppTheme_Night;
        // The theme must be set before setContentView so the layout is inflated with it.
        setTheme(themeId);

        setContentView(getLayoutId());
        setSupportProgressBarIndeterminateVisibility(false);

        actionBar = getSupportActionBar();
        // The action bar is fetched first, so setTitleText can install the custom title view.
        setTitleText(getTitleText(), getSubtitleText());

        // On API 11 and below with a night theme, the action bar's background and title colours
        // are read from theme attributes and set by hand.
        if (actionBar != null && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB && (themeId == R.style.AppTheme_Night_Old || themeId == R.style.AppTheme_Night)) {
            TypedArray a = obtainStyledAttributes(new int[]{R.attr.title_color_background, R.attr.title_color_foreground});
            int color = a.getColor(0, 0);
            actionBar.setBackgroundDrawable(new ColorDrawable(color));
            TextView titleTextView = (TextView) getWindow().findViewById(R.id.action_bar_title);
            if (titleTextView != null)
                titleTextView.setTextColor(a.getColor(1, 0));
        }

        // The handler is created here, so postInfo and message handling depend on onCreate having
        // run.
        destroyed = false;
        handler = new ActivityHandler(this);
        // Volume keys then adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        onContentReady();
    }

    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        // The extra menu item 7000 exists only when the ic_custom resource is true;
        // onOptionsItemSelected handles it.
        if (this.getResources().getBoolean(R.bool.ic_custom))
            MenuItemCompat.setShowAsAction(menu.add(0, 7000, 0, "Тест"), android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Set first, so messages and warnings arriving during teardown are no longer shown.
        destroyed = true;
        if (waitingDialog != null) {
            waitingDialog.dismiss();
            waitingDialog = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        boolean handled = true;

        switch (item.getItemId()) {
            case R.id.menu__id_item__about:
                showAboutInfo();
                break;
            case R.id.menu__id_item__service_desk:
                startActivity(new Intent(this, SeviceDeskActivity.class));
                break;
            case R.id.menu__id_item__message:
                startActivity(new Intent(this, ActivitySendMessageToMaxima.class));
                break;
            case R.id.menu__id_item__privacy_policy:
                startActivity(new Intent(this, ActivityPrivacyPolicy.class));
                break;
	        case 7000:
	        	// Each press flips test mode and sends Message2 type 66 when it turns on, or 67
	        	// when it turns off.
	        	testMode = !testMode;
	            ReportingToggle.send(testMode ? new Message2(66, null) : new Message2(67));
	            break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        try {
            // Boxed because the map's keys were stored as Integer by autoboxing in
            // checkPermissions.
            Integer key = Integer.valueOf(requestCode);
            if (pendingPermissionDialogs.containsKey(key)) {
                DialogHolder dh = (DialogHolder) pendingPermissionDialogs.get(key);
                if (dh != null) {
                    //True если есть не разрешенные
                    boolean hasNotGranted = false;
                    // Watched permissions are matched to the result arrays by name, ignoring case.
                    // A watched permission missing from the result counts as granted.
                    for (String required : dh.watched) {
                        for (int i=0; i<permissions.length; i++) {
                            if (required.equalsIgnoreCase(permissions[i]) && grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                                hasNotGranted = true;
                            }
                            if (hasNotGranted)
                                break;
                        }
                        if (hasNotGranted)
                            break;
                    }
                    // If any watched permission was refused, the rationale dialog is shown again
                    // and nothing is posted, so the request stays pending. Example: with CAMERA
                    // watched and denied, the dialog comes back and no PermissionResult is sent.
                    if (hasNotGranted) {
                        dh.dialog.show();
                        return;
                    } else {
                        dh.dialog.dismiss();
                        pendingPermissionDialogs.remove(key);
                    }
                }
            }
            // Reached for untracked codes and after every watched permission was granted; each
            // case posts the raw result arrays.
            ServiceManager.getInstance().post(new PermissionResult(requestCode, permissions, grantResults));
        }
        catch (Exception e) {
           ErrorReporter2.reportException(e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Workaround: keeps the saved state bundle from being empty
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        // The hook runs before the superclass onStart.
        onStartHook();
        super.onStart();
    }

    public void hideWaitingDialog() {
        // A held overlay survives every hide call until a command clears keepWaiting.
        if (!keepWaiting) {
            try {
                // The timer is interrupted before the dialog goes, so it stops along with the
                // overlay.
                if (waitingThread != null) {
                    waitingThread.interrupt();
                    waitingThread = null;
                }
                if (waitingDialog != null) {
                    // cancel, unlike dismiss, also fires WaitingCancelListener.
                    waitingDialog.cancel();
                    waitingDialog = null;
                }
            } catch (Exception e) {
                ErrorReporter.logException(e);
            }
        }
    }

    @Override
    public void recreate() {
        // From API 11 the platform recreate is used; earlier versions restart the activity by
        // intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            super.recreate();
        else {
            Intent intent = getIntent();
            // The launching intent is reused only when it already has both CLEAR_TOP and NEW_TASK.
            // Otherwise a new intent for the same runtime class is built with the
            // start_activity_from_service extra and those flags.
            if (intent == null ||
                    (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != Intent.FLAG_ACTIVITY_CLEAR_TOP ||
                    (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != Intent.FLAG_ACTIVITY_NEW_TASK) {
                // Restart the activity manually on pre-Honeycomb devices
                intent = new Intent(this, this.getClass());
                intent.putExtra("start_activity_from_service", true);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The new instance is started before this one finishes; onCreate then reads the theme
            // from the static themeDefault.
            startActivity(intent);
            finish();
        }
    }

    public void showLongWaiting() {
        // Overlay with timeout 10, which starts a timer thread.
        showWaitingDialog(10);
    }

    public void showWaiting() {
        // Timeout 0 starts no timer, so only hideWaitingDialog closes this overlay.
        showWaitingDialog(0);
    }

    public void openCamera() {
        try {
            Context context = getActivity();
            Intent intent = new Intent(context, ActivityImageWithComments.class);
            // The package is set, so the intent resolves only within this app.
            intent.setPackage(getPackageName());
            startActivityForResult(intent, 65284);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при инициализации камеры", e);
        }
    }

    public void requestStoragePermission() {
        try {
            // Without storage permission a PermissionRequest is sent with a new id and an empty
            // watched array. checkPermissions then offers a cancel button and does not track the
            // dialog. With the permission, the camera starts with code 65282, which
            // onActivityResult handles.
            if (ActivityCompat.checkSelfPermission(this,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ReportingToggle.send(new PermissionRequest(
                        IdGenerator.nextInt(),
                        new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        getString(R.string.request_permission_for__storage),
                        new String[0]
                ));
            else CameraLauncher.launchCamera(this, 65282, this);
        } catch (Exception e) {
            ErrorReporter2.reportError("Ошибка при инициализации камеры", e);
        }
    }

    void showAboutInfo() {
        Display display = getWindowManager().getDefaultDisplay();
        Point resolution = new Point();
        // Below API 13 the size is never read, so width and height show as 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
            display.getSize(resolution);
        int width = resolution.x;
        int height = resolution.y;

        StringBuilder info = new StringBuilder();

        // Each line fills a format string resource with one value and ends with a newline.
        info.append(String.format(getString(R.string.about_info_version), ServerConfig.getVersionString())).append("\n")
                .append(String.format(getString(R.string.about_info_screen_type), getString(R.string.screen_type))).append("\n")
                .append(String.format(getString(R.string.about_info_screen_size_h), "" + height)).append("\n")
                .append(String.format(getString(R.string.about_info_screen_size_w), "" + width)).append("\n")
                .append(String.format(getString(R.string.about_info_profile), getString(R.string.profile_info))).append("\n")
                .append(String.format(getString(R.string.about_info_manufacturer), Build.MANUFACTURER)).append("\n")
                .append(String.format(getString(R.string.about_info_model), Build.MODEL)).append("\n")
                .append(String.format(getString(R.string.about_info_brand), Build.BRAND)).append("\n")
                .append(String.format(getString(R.string.about_info_device), Build.DEVICE)).append("\n")
                .append(String.format(getString(R.string.about_info_os_version), Build.VERSION.RELEASE)).append("\n");

        // The summary is shown in the same dialog onError uses for errors.
        onError(info.toString());
    }

    protected void openRegister() {
        Intent intent = new Intent(getActivity(), ActivityRegister.class);
        // CLEAR_TOP removes the activities above an existing register screen in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1: the wizard's login and password come back to onActivityResult.
        startActivityForResult(intent, 1);
    }

    Activity getActivity() {
        // Returns this activity, for calls that need an Activity or Context.
        return this;
    }
}
