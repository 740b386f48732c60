/*
 * Walks ActivityRegister's self-registration wizard from a start with no stored account. setUp
 * clears the stored credentials so MainActivity starts the wizard for a result, then builds the
 * wizard from that intent. The helpers move through the steps in the wizard's order: phone value,
 * field list, text, web offer, photo, then a text step that stays until the server approves. Each
 * helper first waits for the expected fragment, with its session idle and its view created, so the
 * steps must be called in that order. approveAndLogIn hands the wizard's result back to
 * MainActivity, which must connect and store the new login.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.stubs.server.RegistrationDesk;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.selfregister.FieldsListFragment;
import ru.calbeto.taxi.driver.selfregister.PhotoFragment;
import ru.calbeto.taxi.driver.selfregister.SelfRegisterValueFragment;
import ru.calbeto.taxi.driver.selfregister.TextFragment;
import ru.calbeto.taxi.driver.selfregister.WebFragment;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;

/** Self-registration from the app's start with no stored login, against the stand-in's registration desk. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    AppRun run;
    MainActivity main;
    /**
     * Kept so tearDown can take the wizard down when a test leaves it alive.
     */
    ActivityController<ActivityRegister> wizard;
    /**
     * The exact intent MainActivity started for a result; receiveResult needs the same intent to
     * match the request.
     */
    Intent register;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        // All three keys are cleared so start(false) finds no account and MainActivity opens the
        // wizard.
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().remove("login").remove("password").remove("sr_uid").commit();
        main = run.start(false);
        // The wizard is started for a result, so it is read from the for-result queue, not the
        // plain one.
        register = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityRegister.class.getName(), register.getComponent().getClassName());
        wizard = Robolectric.buildActivity(ActivityRegister.class, register).setup();
    }

    @After
    public void tearDown() throws Exception {
        // Only a wizard still alive is paused, stopped and destroyed; one that finished and was
        // destroyed is left alone.
        if (wizard != null && !wizard.get().isDestroyed()) {
            wizard.pause().stop().destroy();
        }
        run.stop();
    }

    /** Waits until the wizard shows a step of this class, the request done, and returns its view. */
    View step(Class<?> type) throws Exception {
        // All three conditions matter: the right step class, no request in flight, and a created
        // view. Otherwise the caller could read a null view or a step about to be replaced.
        run.await(() -> type.isInstance(wizard.get().currentFragment) && !wizard.get().currentSession.getBusy()
                && wizard.get().currentFragment.getView() != null);
        return wizard.get().currentFragment.getView();
    }

    void tap(View view, int id) {
        view.findViewById(id).performClick();
        // Lets the main looper run whatever the click posted before the next check.
        run.idle();
    }

    View enterPhone(String phone) throws Exception {
        View field = step(SelfRegisterValueFragment.class);
        ((EditText) field.findViewById(R.id.etValue)).setText(phone);
        // Returns the same field view so callers can read back how the typed value was formatted.
        tap(field, R.id.btnReady);
        return field;
    }

    /** Fills each row of the form (text, date, check box) and returns the "item" lines the stand-in got. */
    List<String> fillList(String surname, String name) throws Exception {
        ListView list = step(FieldsListFragment.class).findViewById(R.id.list);
        list.measure(0, 0);
        // A height of 2000 makes room for all four rows; rows outside the laid-out area would have
        // no child view.
        list.layout(0, 0, 480, 2000);
        ((EditText) ((ViewGroup) list.getChildAt(0)).getChildAt(1)).setText(surname);
        ((EditText) ((ViewGroup) list.getChildAt(1)).getChildAt(1)).setText(name);
        ((DatePicker) list.getChildAt(2).findViewById(R.id.ii_value)).updateDate(1985, 4, 17);
        // The click toggles the check box on, which the server receives as own_car:true.
        list.getChildAt(3).findViewById(R.id.ii_value).performClick();
        // Ready sits in the list's parent view, not in any row.
        tap((View) list.getParent(), R.id.btnReady);
        Map<String, String> sent;
        // The register endpoint is hit by earlier steps too, so requests without a count are
        // skipped until the form's submission arrives.
        do {
            sent = RegistrationDesk.open(run.server.awaitHttp("/driverapi/register", 5000).param("data"));
        } while (!sent.containsKey("count"));
        List<String> items = new ArrayList<>();
        // Items are keyed item0 to item{count-1} and URL-encoded; for example, a count of 4 yields
        // item0 to item3, each decoded as UTF-8.
        for (int i = 0; i < Integer.parseInt(sent.get("count")); i++) {
            items.add(URLDecoder.decode(sent.get("item" + i), "UTF-8"));
        }
        return items;
    }

    /** Sends each step of the stand-in's registration, up to its review (a text step polled by repeat requests). */
    void walkToReview() throws Exception {
        // Ten digits typed as 9001234567 are shown masked as (900) 123-45-67.
        assertEquals("(900) 123-45-67", ((EditText) enterPhone("9001234567").findViewById(R.id.etValue)).getText().toString());
        // DatePicker months are zero-based, so updateDate(1985, 4, 17) is sent as 17.05.1985.
        assertEquals(Arrays.asList("surname:Иванов", "name:Иван", "birth:17.05.1985", "own_car:true"), fillList("Иванов", "Иван"));
        tap(step(TextFragment.class), R.id.btnReady);
        View web = step(WebFragment.class);
        String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
        // The offer page must be loaded from the test server's own port.
        assertTrue(url, url.endsWith(":" + run.server.getPort() + "/driverapi/offer"));
        tap(web, R.id.btnReady);

        View photo = step(PhotoFragment.class);
        // Storage permission and a mounted state are both set so the gallery and camera buttons go
        // ahead instead of stopping early.
        shadowOf(run.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A gallery pick that its provider has no row for is reported, and the step stays.
        tap(photo, R.id.btnSelectFromGallery);
        PhotosTest.pickWithNoRow(wizard.get());
        tap(photo, R.id.btnMakePhoto);
        // The camera takes the shot into the file the intent names and answers OK.
        ShadowActivity.IntentForResult camera = shadowOf(wizard.get()).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // receiveResult later looks up this request by the same intent, so the code checked here
        // is the one the step answers to.
        assertEquals(61186, camera.requestCode);
        Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        // A real JPEG is written at the EXTRA_OUTPUT path, because the step reads the photo from
        // that file.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(wizard.get()).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // The photo view becomes visible only after the file is loaded, which may happen after the
        // result is delivered.
        run.await(() -> photo.findViewById(R.id.ivPhoto).getVisibility() == View.VISIBLE);
        tap(photo, R.id.btnReady);
        // Ends on the review step, which keeps polling the server until approval.
        step(TextFragment.class);
    }

    /** The wizard closes with the new account, which MainActivity stores and logs in with. */
    void approveAndLogIn() throws Exception {
        // sr_uid is the registration id the wizard stored during the walk; the server approves
        // that id.
        RegistrationDesk.approve(run.server, PreferenceManager.getDefaultSharedPreferences(run.app).getString("sr_uid", ""));
        run.await(() -> wizard.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(wizard.get()).getResultCode());
        Intent result = shadowOf(wizard.get()).getResultIntent();
        assertEquals("9001234567", result.getStringExtra("login"));
        // Returns the wizard's result to MainActivity against its original intent, as the system
        // would.
        shadowOf(main).receiveResult(register, Activity.RESULT_OK, result);
        // Connection is awaited before checking the stored login, since it is saved on the way to
        // logging in.
        run.await(() -> ServiceManager.getInstance().isConnected());
        assertEquals("9001234567", PreferenceManager.getDefaultSharedPreferences(run.app).getString("login", ""));
    }

    @Test
    public void walkTheWizardAndLogIn() throws Exception {
        walkToReview();
        approveAndLogIn();
    }

    /** A refused value: its error, the same step with the value; cancel goes back a step, and on the first step closes the wizard. */
    @Test
    public void refusedValueStaysBackAndCancel() throws Exception {
        View field = enterPhone("12345");
        // A five-digit phone is refused with the server's own message.
        run.await(() -> "Номер телефона: 10 цифр".equals(ShadowToast.getTextOfLatestToast()));
        field = step(SelfRegisterValueFragment.class);
        // The refused value stays in the field, masked as far as five digits go.
        assertEquals("(123) 45", ((EditText) field.findViewById(R.id.etValue)).getText().toString());

        enterPhone("9001234567");
        // Cancel on the second step goes back to the phone step.
        tap(step(FieldsListFragment.class), R.id.btnCancel);
        field = step(SelfRegisterValueFragment.class);
        // The step comes back with the value entered earlier.
        assertEquals("(900) 123-45-67", ((EditText) field.findViewById(R.id.etValue)).getText().toString());
        // Cancel on the first step closes the wizard with RESULT_CANCELED.
        tap(field, R.id.btnCancel);
        run.await(() -> wizard.get().isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(wizard.get()).getResultCode());
    }

    /** The review's poll fails while the stand-in is down and is sent again once it is back. */
    @Test
    public void pollRepeatedAfterLostConnection() throws Exception {
        walkToReview();
        int port = run.server.getPort();
        // Counts toasts shown so far, so the wait below only reacts to a new one.
        int toasts = ShadowToast.shownToastCount();
        run.server.stop();
        run.await(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Ошибка передачи данных. Проверьте подключение к сети.", ShadowToast.getTextOfLatestToast());
        // Restarted on the same port, since the app keeps polling the same address.
        run.server.start(port);
        approveAndLogIn();
    }
}
