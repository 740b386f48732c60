/*
 * Checks SMS invitations from the referral screen. A fake contacts provider serves phone rows, and
 * a shadow SmsManager records every text sent. One test picks contacts in ActivityContactSelector
 * and checks one text per chosen number, carrying the promo code. The other refuses the
 * permissions and checks the message shown.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.SmsManager;
import android.telephony.SubscriptionManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SmsInviteTest.SentTexts.class)
public class SmsInviteTest {
    /**
     * Passed to both the grant and the permission result, so their order matches the denial array
     * given in onRequestPermissionsResult.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS};
    AppRun run;

    /** The phone's contacts: the rows of the phone-number table. */
    public static class Contacts extends ContentProvider {
        /**
         * A single cursor is returned for every query, whatever the URI or selection, so any
         * contact query sees every inserted row.
         */
        final MatrixCursor rows = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return rows; }
        @Override public String getType(Uri uri) { return null; }
        /**
         * Only the name and number are kept, appended in insertion order.
         */
        @Override public Uri insert(Uri uri, ContentValues v) {
            rows.addRow(new Object[]{v.get(Phone.DISPLAY_NAME), v.get(Phone.NUMBER)});
            return uri;
        }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Robolectric's SMS manager, keeping each text sent (its own keeps only the last one); the
     * default manager is made anew, since the framework's one may carry an earlier test's shadow.
     */
    @Implements(SmsManager.class)
    public static class SentTexts extends ShadowSmsManager {
        /**
         * Static so the shadow instance and the test share it; it is cleared at the start of the
         * test that reads it.
         */
        static final List<String> sent = new Vector<>();

        @Implementation
        protected static SmsManager getDefault() {
            // Returns a new manager for the default subscription on each call, so this shadow
            // handles it.
            return SmsManager.getSmsManagerForSubscriptionId(SubscriptionManager.getDefaultSmsSubscriptionId());
        }

        @Implementation
        @Override
        protected void sendTextMessage(String to, String center, String text, PendingIntent sentIntent, PendingIntent delivered) {
            // Each text is recorded as "number: text", in the order sent.
            sent.add(to + ": " + text);
        }
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * Waits for the promo code, since the SMS text is built with it.
     */
    ActivityReferences openReferral() throws Exception {
        run = new AppRun();
        ActivityReferences screen = ReferralTest.openFromMenu(run);
        TextView code = screen.findViewById(R.id.tvPromoCode);
        run.await(() -> code.getText().length() > 0);
        return screen;
    }

    @Test
    public void invitesTwoContactsBySms() throws Exception {
        SentTexts.sent.clear();
        // Registers the provider under the contacts authority, so Phone.CONTENT_URI inserts and
        // queries reach it.
        ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new Contacts());
        for (String[] contact : new String[][]{{"Анна", "+79001112233"}, {"Борис", "+79004445566"}, {"Вера", "+79007778899"}}) {
            ContentValues row = new ContentValues();
            row.put(Phone.DISPLAY_NAME, contact[0]);
            row.put(Phone.NUMBER, contact[1]);
            org.robolectric.RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, row);
        }
        ActivityReferences screen = openReferral();
        // Both permissions are granted before the click, so no permission request interrupts the
        // flow.
        shadowOf(run.app).grantPermissions(PERMISSIONS);
        screen.findViewById(R.id.btnFrends).performClick();
        run.idle();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ActivityContactSelector.class.getName(), next.getComponent().getClassName());

        ActivityContactSelector selector = Robolectric.buildActivity(ActivityContactSelector.class, next).setup().get();
        ListView list = selector.findViewById(R.id.contacts);
        // The contacts load asynchronously; selection starts only once all three are listed.
        run.await(() -> list.getAdapter().getCount() == 3);
        // Picks the first and third contacts, leaving the middle one out.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 2, 2);
        selector.findViewById(R.id.btnSendSms).performClick();

        // The expected text is the resource formatted with the server's code.
        String text = selector.getString(R.string.references__sms_text, "DRIVER");
        // Exactly two texts, in list order; the unpicked contact gets none.
        assertEquals(Arrays.asList("+79001112233: " + text, "+79007778899: " + text), SentTexts.sent);
        assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
    }

    @Test
    public void refusedPermissionShowsMessage() throws Exception {
        ActivityReferences screen = openReferral();
        // Without granted permissions the button asks for them instead of opening the selector.
        screen.findViewById(R.id.btnFrends).performClick();
        run.idle();
        // The system asks; the driver refuses.
        assertEquals(0, shadowOf(screen).getLastRequestedPermission().requestCode);
        // Answers the request with code 0, denying both permissions as the driver would.
        screen.onRequestPermissionsResult(0, PERMISSIONS,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        run.idle();
        assertEquals("Невозможно отправить SMS - нет доступа", ShadowToast.getTextOfLatestToast());
    }
}
