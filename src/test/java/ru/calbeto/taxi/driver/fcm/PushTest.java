/*
 * Exercises push delivery the way Android delivers it: a broadcast with the c2dm RECEIVE or
 * REGISTRATION action, sent to the app's package, which the app turns into a started
 * GCMIntentService or a fresh AUTH packet to the server. Robolectric only logs a started service,
 * so the tests create and run GCMIntentService by hand and then check notifications, the wake
 * lock, the message dialog and the server's packets. Each test builds its own AppRun, and tearDown
 * stops it.
 */
package ru.calbeto.taxi.driver.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** The push service delivers a message: a notification; its tap opens the app with the message. */
    @Test
    public void pushShowsNotificationThatOpensTheMessage() throws Exception {
        run = new AppRun();
        run.start(true);
        // setPackage limits the broadcast to the app's own receivers.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(run.app.getPackageName())
                .putExtra("message", "Проверьте баланс").putExtra("m_tag", "news").putExtra("m_id", "7")
                .putExtra("google.message_id", "0:1");
        run.app.sendBroadcast(push);
        run.idle();
        Intent started = shadowOf(run.app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // startCommand runs the message handling with start id 1. By the time it returns, the wake
        // lock taken on receipt must be released.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is keyed by the m_tag and m_id extras, so "news" and "7" give tag
        // "news" and id 7.
        Notification notification = shadowOf(manager).getNotification("news", 7);
        assertEquals("Проверьте баланс", shadowOf(notification).getContentText().toString());

        // Sending the content intent only logs an activity start on the application, which is read
        // back on the next line.
        notification.contentIntent.send();
        Intent tap = shadowOf(run.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Handing the tap to the running MainActivity as a new intent shows the message dialog and
        // removes the notification.
        run.activity.newIntent(tap);
        run.idle();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.id_dm_text);
        assertEquals("Проверьте баланс", text.getText().toString());
        assertNull(shadowOf(manager).getNotification("news", 7));
    }

    /** A push without a message id shows nothing: the service stops for good and lets its wake lock go. */
    @Test
    public void pushWithoutMessageIdStopsTheService() throws Exception {
        run = new AppRun();
        run.start(true);
        run.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(run.app.getPackageName())
                .putExtra("message", "Проверьте баланс"));
        run.idle();
        Intent started = shadowOf(run.app).getNextStartedService();
        // The wake lock is held from receipt until the service runs.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        assertEquals(Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
        // The service stops itself and is not restarted, since it returns START_NOT_STICKY.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    /** A new device token from the push service: the engine logs in again with it. */
    @Test
    public void newDeviceTokenReachesTheServer() throws Exception {
        run = new AppRun();
        run.start(true);
        // The AUTH from start-up is consumed here so the wait below can only return the one sent
        // after the token.
        assertNotNull(run.server.awaitPacket(PacketTypes.AUTH, 1000));
        run.app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .setPackage(run.app.getPackageName()).putExtra("registration_id", "token-42"));
        run.idle();
        ReceivedPacket auth = run.server.awaitPacket(PacketTypes.AUTH, 2000);
        // The new token is sent as string field 8 of the AUTH packet.
        assertEquals("token-42", auth.string(8));
    }
}
