/*
 * Tests the driver-info screen in the main screen's status tab: stats refreshing on the server's
 * interval and stopping with the screen, the photo flow from the source picker through upload to
 * reload, the error paths, and the news list. pushState switches the tab between the info screen
 * and another kind. takePhoto drives the picker and the camera result. text, shown and message
 * read what is on screen, and statsRequests counts the DRIVER_STATS packets the server has
 * received. Each test builds its own AppRun, and tearDown stops it.
 */
package ru.calbeto.taxi.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.stubs.server.DriverDesk;
import ru.calbeto.stubs.server.HttpRequest;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DriverInfoFragmentTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * The stand-in sends the driver's state, the driver-info screen (kind 14, with the standard
     * messages' command 37) or another (kind 1), until the main screen's status tab shows it.
     */
    static void pushState(AppRun run, int viewId, int kind) throws Exception {
        // The raw Vector holds one encoded block per tag, in the order the DataPacket gets them.
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, viewId));
        fields.addElement(ByteStringReader.encode(1, kind));
        fields.addElement(ByteStringReader.encode(2, "Водитель"));
        fields.addElement(ByteStringReader.encode(7, "37|0|Сообщения"));
        fields.addElement(ByteStringReader.encode(15, (byte) 1));
        run.server.push(new DataPacket(PacketTypes.VIEW, fields));
        // The wait ends once the balance view exists exactly when kind is 14. For kind 1 it waits
        // for the info screen to disappear.
        run.await(() -> (run.activity.get().findViewById(R.id.tvDriverInfo_BalanceValue) != null) == (kind == 14));
    }

    String text(int id) {
        return ((TextView) run.activity.get().findViewById(id)).getText().toString();
    }

    int statsRequests(int what) {
        int count = 0;
        // Counts over every packet received since start, so the count only grows. Tests compare
        // counts taken at two moments.
        for (ReceivedPacket packet : run.server.getPackets())
            if (packet.type == PacketTypes.DRIVER_STATS && ByteStringReader.readInt(packet.field(0)) == what)
                count++;
        return count;
    }

    @Test
    public void showsServerStatsAndAsksAgainOnEachTick() throws Exception {
        run = new AppRun();
        DriverDesk.Driver driver = run.server.drivers.driver(DispatchServer.DEFAULT_LOGIN);
        // The interval is set on the server's driver before start so that login delivers 1, which
        // the next line waits for.
        driver.refreshSeconds = 1;
        run.start(true);
        run.await(() -> ServerConfig.getInstance().refreshInterval == 1);
        pushState(run, 3, 14);
        assertEquals("1500.00", text(R.id.tvDriverInfo_BalanceValue));
        assertEquals("4.9", text(R.id.tvDriverInfo_Rating));
        // the score and the driver's name show from the start, not only after the next stats
        assertEquals(View.VISIBLE, run.activity.get().findViewById(R.id.score).getVisibility());
        assertEquals("4.5", text(R.id.tvDriverInfo_ScoreValue));
        assertEquals(View.VISIBLE, run.activity.get().findViewById(R.id.fio).getVisibility());
        assertEquals(DispatchServer.DEFAULT_NAME, text(R.id.tv_fio));

        // Only the server-side record changes. The next one-second tick has to fetch and show the
        // new values.
        driver.balance = "1750.50";
        driver.rating = "5.0";
        run.await(() -> "1750.50".equals(text(R.id.tvDriverInfo_BalanceValue)));
        assertEquals("5.0", text(R.id.tvDriverInfo_Rating));

        // Tapping the caption sends one DRIVER_STATS with 40 in field 0, while the timer's
        // requests carry 0.
        run.activity.get().findViewById(R.id.tvDriverInfo_RatingCaption).performClick();
        run.await(() -> statsRequests(40) == 1);

        // the screen is gone: its timer stops
        pushState(run, 4, 1);
        // The 300 ms lets a request already under way arrive. The following 1.5 s spans more than
        // one tick, so an unchanged count proves the timer stopped.
        Thread.sleep(300);
        int asked = statsRequests(0);
        Thread.sleep(1500);
        assertEquals(asked, statsRequests(0));

        // the driver leaves the app while the screen shows: its timer goes with it
        pushState(run, 5, 14);
        // Destroying the activity while the info screen shows must end its timer, checked the same
        // way as above.
        run.activity.pause().stop().destroy();
        run.activity = null;
        Thread.sleep(300);
        int left = statsRequests(0);
        Thread.sleep(1500);
        assertEquals(left, statsRequests(0));
    }

    /** The driver taps the photo, picks the camera, and the camera returns a shot. */
    static void takePhoto(AppRun run) throws Exception {
        MainActivity activity = run.activity.get();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivDriverInfo_Photo).performClick();
        run.idle();
        ListView sources = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
        // Item 0 of the source dialog starts the camera and item 1 the gallery, which have request
        // codes 61186 and 61187.
        sources.performItemClick(null, 0, 0);
        run.idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(61186, camera.requestCode);
        Bitmap shot = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff2060c0);
        // The shot is written to FileUtils.lastSnapshotPath before RESULT_OK is returned with no
        // data intent, since that path is where the app finds the camera's image.
        try (FileOutputStream out = new FileOutputStream(FileUtils.lastSnapshotPath)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // the screen saves the shot before it sends it
        run.await(() -> activity.getFileStreamPath("driver_photo_tmp").exists());
    }

    @Test
    public void galleryImageWithoutAFilePathShowsTheError() throws Exception {
        run = new AppRun();
        run.start(true);
        pushState(run, 3, 14);
        MainActivity activity = run.activity.get();
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.ivDriverInfo_Photo).performClick();
        run.idle();
        ((ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        run.idle();
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(61187, gallery.requestCode);
        // no provider answers for this image, so there is no file path to read
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
                new android.content.Intent().setData(android.net.Uri.parse("content://media/external/images/media/7")));
        String error = run.app.getString(R.string.error__load_photo_failure);
        run.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));
    }

    Bitmap shown() {
        ImageView photo = (ImageView) run.activity.get().findViewById(R.id.ivDriverInfo_Photo);
        // Null unless the photo view is visible and holds a BitmapDrawable.
        return photo.getVisibility() == View.VISIBLE && photo.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) photo.getDrawable()).getBitmap() : null;
    }

    @Test
    public void uploadedPhotoIsShownAndLoadedBack() throws Exception {
        run = new AppRun();
        run.start(true);
        pushState(run, 3, 14);
        takePhoto(run);
        HttpRequest upload = run.server.awaitHttp("/driverapi/photo", 5000);
        assertNotNull(upload);
        // The upload identifies the driver by its guid parameter.
        assertEquals(ServerConfig.getInstance().driverGuid, upload.param("guid"));
        String confirmed = run.app.getString(R.string.driver_info__foto_confirmed);
        run.await(() -> confirmed.equals(message()));
        // Once the upload is confirmed, the photo is shown and a local file named photo_… is
        // recorded.
        run.await(() -> shown() != null && ServerConfig.getInstance().photoFileName.startsWith("photo_"));
        assertTrue(run.activity.get().getFileStreamPath(ServerConfig.getInstance().photoFileName).exists());

        // a new screen without the local copy loads the photo from the server
        run.activity.get().getFileStreamPath(ServerConfig.getInstance().photoFileName).delete();
        pushState(run, 4, 1);
        pushState(run, 5, 14);
        assertNotNull(run.server.awaitHttp("/driverapi/load_photo", 5000));
        run.await(() -> shown() != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(upload.body, 0, upload.body.length);
        assertEquals(uploaded.getWidth(), shown().getWidth());
        assertEquals(uploaded.getHeight(), shown().getHeight());
    }

    /** The text of the message dialog shown last, or null. */
    static String message() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.id_dm_text);
        return text == null ? null : text.getText().toString();
    }

    @Test
    public void refusedPhotoShowsTheServersText() throws Exception {
        run = new AppRun();
        // 1 << 20 is 1048576 bytes, far more than a 48×32 JPEG, so the server refuses the upload.
        // Its reply text is shown in the dialog, and no photo file name is kept.
        run.server.drivers.minPhotoBytes = 1 << 20;
        run.start(true);
        pushState(run, 3, 14);
        takePhoto(run);
        run.await(() -> "the photo is too small".equals(message()));
        assertEquals("", ServerConfig.getInstance().photoFileName);
    }

    @Test
    public void uploadToServerThatIsDownShowsTheError() throws Exception {
        run = new AppRun();
        run.start(true);
        pushState(run, 3, 14);
        // The server goes down after the screen is up but before the photo is taken, so only the
        // upload fails.
        run.server.stop();
        takePhoto(run);
        String error = run.app.getString(R.string.error__set_driver_photo);
        run.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));
    }

    @Test
    public void newsListShowsTheServersNews() throws Exception {
        run = new AppRun();
        run.start(true);
        pushState(run, 3, 14);
        // The news is published after the screen is already showing, and the list must pick up
        // both items. Row 1 is the second item published, and its time text must not be empty.
        run.server.drivers.publishNews(DispatchServer.DEFAULT_LOGIN, "Сегодня повышенный спрос");
        run.server.drivers.publishNews(DispatchServer.DEFAULT_LOGIN, "Новый тариф с понедельника");
        ListView news = (ListView) run.activity.get().findViewById(R.id.list);
        run.await(() -> news.getAdapter().getCount() == 2);
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("Новый тариф с понедельника", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().length() > 0);
    }
}

