/*
 * Exercises MainActivity's reactions to server messages, permission prompts, HTTP request items,
 * the About menu and the GPS prompt, against the test dispatch server run by AppRun. A handler
 * registered in setUp records every Message2 that ServiceManager sends, and onBus searches that
 * record by type. Each test starts the app with run.start(true), pushes input through MessageDesk,
 * ReportingToggle or the server, then uses run.await to wait until the screen or the bus reaches
 * the expected state.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.PermissionRequest;
import ru.calbeto.monitor.message.PermissionResult;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.stubs.server.MessageDesk;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.net.ActionItem;
import ru.calbeto.taxi.driver.net.Answer;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;

/**
 * The start's jobs, from MainActivity against the stand-in dispatch server.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    AppRun run;
    /**
     * Synchronized list, because the handler appends to it while test code searches it.
     */
    final List<Message2> bus = new Vector<>();

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // Handler on the main looper; each message's obj is the Message2 the service sent.
        ServiceManager.getInstance().register(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                bus.add((Message2) msg.obj);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        // themeDefault is static, so it is reset after each test to keep a theme chosen in one
        // test out of the next.
        ActivityBase.themeDefault = 0;
        run.stop();
    }

    MainActivity activity() {
        return run.activity.get();
    }

    Message2 onBus(int type) {
        // Copies to an array first so a message appended mid-search cannot disturb the loop;
        // returns the earliest message of that type, or null.
        for (Message2 m : bus.toArray(new Message2[0]))
            if (m.type == type)
                return m;
        return null;
    }

    static String text(Dialog dialog) {
        // Null when the dialog has no id_dm_text view, so await conditions can poll any latest
        // dialog.
        TextView view = dialog.findViewById(R.id.id_dm_text);
        return view == null ? null : view.getText().toString();
    }

    void message(int type, String text) throws Exception {
        MessageDesk.send(run.server, type, text);
    }

    @Test
    public void connectionLostIconShowsWhileTheServerIsDown() throws Exception {
        run.start(true);
        View icon = activity().connectionLostIcon;
        assertEquals(View.GONE, icon.getVisibility());
        // Keeps the port so the server restarts at the address the app reconnects to.
        int port = run.server.getPort();
        run.server.stop();
        run.await(() -> icon.getVisibility() == View.VISIBLE);
        run.server.start(port);
        // Waits for both the hidden icon and a connected ServiceManager, so the reconnect itself
        // is checked.
        run.await(() -> icon.getVisibility() == View.GONE && ServiceManager.getInstance().isConnected());
    }

    @Test
    public void serverMessagesReachTheScreen() throws Exception {
        run.start(true);
        // Types 1, 2 and 8 each open a dialog with the sent text; each round waits for its own
        // text before the next is sent.
        for (int type : new int[] {1, 2, 8}) {
            message(type, "text " + type);
            run.await(() -> ("text " + type).equals(text(ShadowDialog.getLatestDialog())));
        }
        // Type 9 shows its text as a toast instead.
        message(9, "toast");
        run.await(() -> "toast".equals(ShadowToast.getTextOfLatestToast()));

        // 601 opens an alert titled with the text, 602 flips the background, and 603 closes the
        // alert.
        message(601, "alert");
        run.await(() -> activity().dialog != null && activity().dialog.isShowing());
        assertEquals("alert", shadowOf(activity().dialog).getTitle().toString());
        // The flag is read first because 602 toggles it, so the wait compares against the old
        // value.
        boolean white = activity().whiteBackground;
        message(602, null);
        run.await(() -> activity().whiteBackground != white);
        // The alert is kept before 603 sets activity().dialog to null, so the closed dialog can
        // still be checked.
        AlertDialog alert = activity().dialog;
        message(603, null);
        run.await(() -> !alert.isShowing() && activity().dialog == null);

        // Type 39 finishes the activity.
        message(39, null);
        run.await(() -> activity().isFinishing());
    }

    @Test
    public void stateScreenOfAnUnshownKindIsOnlyWarnedOf() throws Exception {
        run.start(true);
        // A VIEW packet of a kind MainActivity does not display.
        run.server.views.push(PacketTypes.VIEW, 0, 7, 1, 2, 2, "Форма", 15, (byte) 1);
        // Waits for bus type 37 and a message dialog; idle then lets pending main-thread work
        // finish before the text is read.
        run.await(() -> onBus(37) != null && text(ShadowDialog.getLatestDialog()) != null);
        run.idle();
        assertTrue(text(ShadowDialog.getLatestDialog()).startsWith("Данный тип представления не поддерживается"));
    }

    @Test
    public void themeFollowsTheServer() throws Exception {
        run.start(true);
        // The day theme is the start value; 600 with "1" switches to night, and 6 switches back.
        assertEquals(R.style.AppTheme_Day, activity().themeId);
        message(600, "1");
        run.await(() -> activity().themeId == R.style.AppTheme_Night);
        message(6, null);
        run.await(() -> activity().themeId == R.style.AppTheme_Day);
        // commit() writes synchronously, so the theme_night preference is in place before message
        // 7 makes the activity apply it.
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("theme_night", "1").commit();
        message(7, null);
        run.await(() -> activity().themeId == R.style.AppTheme_Night);
    }

    @Test
    public void waitingOverlayOnOffAndAutoClose() throws Exception {
        run.start(true);
        // 46 shows the waiting overlay with no timer.
        message(46, null);
        run.await(() -> activity().waitingDialog != null && activity().waitingDialog.isShowing());
        Dialog untimed = activity().waitingDialog;
        // 43 with "false" must leave the open overlay alone; the wait for the toast sent after it
        // gives 43 time to be handled first.
        message(43, "false");
        message(9, "after");
        run.await(() -> "after".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(untimed.isShowing());
        // 47 closes the overlay and clears waitingDialog.
        message(47, null);
        run.await(() -> !untimed.isShowing() && activity().waitingDialog == null);

        // 43 with "true" shows an overlay that closes itself.
        message(43, "true");
        run.await(() -> activity().waitingDialog != null && activity().waitingDialog.isShowing());
        Dialog timed = activity().waitingDialog;
        long shown = System.currentTimeMillis();
        // Polls up to 700 × 20 ms = 14 s, idling the main looper each round so the delayed close
        // can run.
        for (int i = 0; i < 700 && timed.isShowing(); i++) {
            Thread.sleep(20);
            run.idle();
        }
        assertFalse(timed.isShowing());
        // It must close on its own, but not before 9 s have passed.
        assertTrue(System.currentTimeMillis() - shown > 9000);
    }

    @Test
    public void permissionPromptReturnsItsResult() throws Exception {
        run.start(true);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Counts the shown dialogs first so the wait can detect the new prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        // With an empty rationale a dialog appears first, and its negative button declines.
        ReportingToggle.send(new PermissionRequest(5, storage, "", null));
        run.await(() -> ShadowDialog.getShownDialogs().size() > shown);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Bus type 60 carries the PermissionResult; a refusal keeps requestCode 5 and has no grant
        // results.
        run.await(() -> onBus(60) != null);
        PermissionResult refused = (PermissionResult) onBus(60);
        assertEquals(5, refused.requestCode);
        assertEquals(0, refused.grantResults.length);

        // With a rationale the system asks directly.
        bus.clear();
        ReportingToggle.send(new PermissionRequest(6, storage, "why", null));
        run.await(() -> shadowOf(activity()).getLastRequestedPermission() != null
                && shadowOf(activity()).getLastRequestedPermission().requestCode == 6);
        // Robolectric does not answer permission requests, so the result is delivered by calling
        // the callback directly.
        activity().onRequestPermissionsResult(6, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        run.await(() -> onBus(60) != null);
        assertEquals(PackageManager.PERMISSION_GRANTED, ((PermissionResult) onBus(60)).grantResults[0]);
    }

    @Test
    public void mandatoryPermissionPromptReshowsUntilGranted() throws Exception {
        run.start(true);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION};
        // The fourth argument marks the permission as mandatory: the prompt hides its negative
        // button and stays until the permission is granted.
        ReportingToggle.send(new PermissionRequest(7, location, "", location));
        run.await(() -> activity().pendingPermissionDialogs.containsKey(7));
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // The positive button asks the system with the same request code, 7.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity()).getLastRequestedPermission();
        assertEquals(7, asked.requestCode);

        // A denial keeps the prompt showing and sends nothing on the bus.
        activity().onRequestPermissionsResult(7, location, new int[] {PackageManager.PERMISSION_DENIED});
        run.idle();
        assertTrue(prompt.isShowing());
        assertNull(onBus(60));

        // The grant is made in the shadow application as well as in the result, so any permission
        // check the activity makes also passes.
        shadowOf(run.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity().onRequestPermissionsResult(7, location, new int[] {PackageManager.PERMISSION_GRANTED});
        // Only then does the result reach the bus and the prompt close.
        run.await(() -> onBus(60) != null);
        assertFalse(prompt.isShowing());
    }

    @Test
    public void requestItemPostsAndHandsTheAnswerToItsCallback() throws Exception {
        run.start(true);
        // The server echoes the POST body with "got " in front.
        run.server.onHttp("/echo", request -> ("got " + new String(request.body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        String url = "http://127.0.0.1:" + run.server.getPort() + "/echo";
        // Array slots let the lambdas, which may only capture effectively final variables, hand
        // the answers back.
        Answer[] answers = new Answer[2];
        // Message 800 carries an ActionItem whose callback receives the Answer; its detail holds
        // the response body.
        ReportingToggle.send(new Message2(800, new ActionItem(url, "hello", answer -> answers[0] = answer)));
        run.await(() -> answers[0] != null);
        assertFalse(answers[0].success);
        assertEquals("got hello", answers[0].detail);

        run.server.stop();
        // With the server stopped, the second request still produces an Answer that carries a
        // message.
        ReportingToggle.send(new Message2(8000, new ActionItem(url, "again", answer -> answers[1] = answer)));
        run.await(() -> answers[1] != null);
        assertTrue(answers[1].success);
        assertNotNull(answers[1].message);
    }

    @Test
    public void aboutShowsTheVersion() throws Exception {
        run.start(true);
        assertTrue(shadowOf(activity()).clickMenuItem(R.id.menu__id_item__about));
        run.idle();
        // The installed versionName must be non-empty, or the contains check below would prove
        // little.
        String version = run.app.getPackageManager().getPackageInfo(run.app.getPackageName(), 0).versionName;
        assertFalse(version.isEmpty());
        // The about dialog text must include the about_info_version string formatted with that
        // version.
        assertTrue(text(ShadowDialog.getLatestDialog()).contains(activity().getString(R.string.about_info_version, version)));
    }

    /** The server requires GPS of this account: a refusal and a return with GPS still off ask again. */
    @Test
    public void gpsOffPromptOpensLocationSettingsAndAsksAgain() throws Exception {
        // GPS is turned off in the shadow LocationManager and required for the default login
        // before start, so the prompt is up as soon as start returns.
        LocationManager manager = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        run.server.drivers.driver(DispatchServer.DEFAULT_LOGIN).requireGps = true;
        run.start(true);
        AlertDialog prompt = (AlertDialog) activity().gpsDialog;
        assertTrue(prompt.isShowing());
        // Declining shows a new prompt object, not the same one again.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run.idle();
        AlertDialog again = (AlertDialog) activity().gpsDialog;
        assertTrue(again != prompt && again.isShowing());
        // Accepting opens the location settings screen for a result.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run.idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Returning cancelled with GPS still off shows yet another prompt.
        shadowOf(activity()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(activity().gpsDialog != again && activity().gpsDialog.isShowing());
    }
}
