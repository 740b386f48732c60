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
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.stubs.server.DriverDesk;
import ru.calbeto.stubs.server.HttpRequest;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.data.CommandResult;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.taxi.driver.ui.ActivityListener;
import ru.calbeto.taxi.driver.ui.DriverInfoView;
import ru.calbeto.taxi.driver.util.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class DriverInfoFragmentTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * Puts the driver-info screen into MainActivity's main_content as ConnectedFragment's status tab
     * would, with the engine's messages handed on to it, until the main screen hosts it (issue 6).
     */
    static DriverInfoFragment host(AppRun run) {
        MainActivity activity = run.activity.get();
        ActivityListener commands = new ActivityListener() {
            public CommandResult executeCommand(short cmd, String arg, int op, boolean force) {
                return ServiceManager.getInstance().requestCommand(cmd, arg, op, force);
            }
            public void requestList(short cmd, int param, boolean flag) {
                ServiceManager.getInstance().sendCommand(cmd, param, flag);
            }
            public void refreshCommands() {
            }
            public void onRequestsPending() {
            }
            public void onRequestsFinished() {
            }
            public void onCommandExecuted() {
            }
            public void sendCommand(int command) {
            }
        };
        final DriverInfoFragment screen = new DriverInfoFragment(new DriverInfoView(), activity, activity, commands);
        ServiceManager.getInstance().register(new Handler(Looper.getMainLooper(), msg -> {
            if (!screen.ready && screen.h() != null)
                screen.handleEvent((Message2) msg.obj);
            return true;
        }));
        activity.e().a().a(R.id.main_content, screen).b();
        run.idle();
        return screen;
    }

    static void remove(AppRun run, DriverInfoFragment screen) {
        run.activity.get().e().a().a(screen).b();
        run.idle();
    }

    int statsRequests(int what) {
        int count = 0;
        for (ReceivedPacket packet : run.server.getPackets())
            if (packet.type == PacketTypes.DRIVER_STATS && ByteStringReader.readInt(packet.field(0)) == what)
                count++;
        return count;
    }

    @Test
    public void showsServerStatsAndAsksAgainOnEachTick() throws Exception {
        run = new AppRun();
        DriverDesk.Driver driver = run.server.drivers.driver(DispatchServer.DEFAULT_LOGIN);
        driver.refreshSeconds = 1;
        run.start(true);
        run.await(() -> ServerConfig.getInstance().refreshInterval == 1);
        DriverInfoFragment screen = host(run);
        assertEquals("1500.00", screen.balanceText.getText().toString());
        assertEquals("4.9", screen.ratingText.getText().toString());

        driver.balance = "1750.50";
        driver.rating = "5.0";
        run.await(() -> "1750.50".equals(screen.balanceText.getText().toString()));
        assertEquals("5.0", screen.ratingText.getText().toString());

        screen.rootView.findViewById(R.id.tvDriverInfo_RatingCaption).performClick();
        run.await(() -> statsRequests(40) == 1);

        // the screen is gone: its timer stops
        remove(run, screen);
        Thread.sleep(300);
        int asked = statsRequests(0);
        Thread.sleep(1500);
        assertEquals(asked, statsRequests(0));
    }

    /** The driver taps the photo, picks the camera, and the camera returns a shot. */
    static void takePhoto(AppRun run, DriverInfoFragment screen) throws Exception {
        MainActivity activity = run.activity.get();
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        shadowOf(run.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.photoView.performClick();
        run.idle();
        ListView sources = (ListView) shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getView();
        sources.performItemClick(null, 0, 0);
        run.idle();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(61186, camera.requestCode);
        Bitmap shot = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff2060c0);
        try (FileOutputStream out = new FileOutputStream(FileUtils.lastSnapshotPath)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        for (int i = 0; i < 50 && screen.photoFile == null; i++) { Thread.sleep(20); run.idle(); }
    }

    static Bitmap shown(DriverInfoFragment screen) {
        return screen.photoView.getVisibility() == View.VISIBLE && screen.photoView.getDrawable() instanceof BitmapDrawable
                ? ((BitmapDrawable) screen.photoView.getDrawable()).getBitmap() : null;
    }

    @Test
    public void uploadedPhotoIsShownAndLoadedBack() throws Exception {
        run = new AppRun();
        run.start(true);
        DriverInfoFragment screen = host(run);
        takePhoto(run, screen);
        HttpRequest upload = run.server.awaitHttp("/driverapi/photo", 5000);
        assertNotNull(upload);
        assertEquals(ServerConfig.getInstance().driverGuid, upload.param("guid"));
        run.await(() -> shown(screen) != null && ServerConfig.getInstance().serverAd.startsWith("photo_"));

        // a new screen without the local copy loads the photo from the server
        run.activity.get().getFileStreamPath(ServerConfig.getInstance().serverAd).delete();
        remove(run, screen);
        DriverInfoFragment again = host(run);
        assertNotNull(run.server.awaitHttp("/driverapi/load_photo", 5000));
        run.await(() -> shown(again) != null);
        Bitmap uploaded = BitmapFactory.decodeByteArray(upload.body, 0, upload.body.length);
        assertEquals(uploaded.getWidth(), shown(again).getWidth());
        assertEquals(uploaded.getHeight(), shown(again).getHeight());
    }

    @Test
    public void uploadToServerThatIsDownShowsTheError() throws Exception {
        run = new AppRun();
        run.start(true);
        DriverInfoFragment screen = host(run);
        run.server.stop();
        takePhoto(run, screen);
        String error = run.app.getString(R.string.error__set_driver_photo);
        run.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(error));
    }

    @Test
    public void newsListShowsTheServersNews() throws Exception {
        run = new AppRun();
        run.start(true);
        DriverInfoFragment screen = host(run);
        run.server.drivers.publishNews(DispatchServer.DEFAULT_LOGIN, "Сегодня повышенный спрос");
        run.server.drivers.publishNews(DispatchServer.DEFAULT_LOGIN, "Новый тариф с понедельника");
        ListView news = (ListView) screen.rootView.findViewById(R.id.list);
        run.await(() -> news.getAdapter().getCount() == 2);
        View row = news.getAdapter().getView(1, null, news);
        assertEquals("Новый тариф с понедельника", ((TextView) row.findViewById(R.id.content)).getText().toString());
        assertTrue(((TextView) row.findViewById(R.id.time)).getText().length() > 0);
    }
}

