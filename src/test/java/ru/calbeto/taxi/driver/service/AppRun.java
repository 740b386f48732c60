package ru.calbeto.taxi.driver.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.TabHost;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;

/**
 * Runs the app as it starts, for tests: the stand-in dispatch server on loopback, the server
 * settings pointing at it, a stored login, MainActivity and the TaxiService it starts.
 */
public class AppRun {
    /**
     * Started in the constructor and stopped in stop().
     */
    public final DispatchServer server = new DispatchServer();
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); stop() skips them while they are null.
     */
    public ActivityController<MainActivity> activity;
    public ServiceController<TaxiService> service;

    public AppRun() throws Exception {
        // Clearing the singletons makes each run start with a new ServiceManager, LocationTracker
        // and ServerConfig, not ones left over from the previous test.
        ServiceManager.instance = null;
        ServerConnection.reconnectDelay = 200;
        for (Class<?> type : new Class<?>[] {ru.calbeto.gps.LocationTracker.class, ru.calbeto.taxi.driver.ServerConfig.class}) {
            java.lang.reflect.Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Started on port 0; the port it actually uses is read back through getPort() for the
        // preferences.
        server.start(0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("server_port", "" + server.getPort())
                .putString("service_desk_host", "127.0.0.1:" + server.getPort())
                .putString("login", DispatchServer.DEFAULT_LOGIN)
                .putString("password", DispatchServer.DEFAULT_PASSWORD)
                .commit();
    }

    /** Starts MainActivity and the service it asked for; with waitLogin, until the engine is logged in. */
    public MainActivity start(boolean waitLogin) throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(app).getNextStartedService();
        // A service is built only if the start was for TaxiService, and create() runs onCreate
        // without onStartCommand.
        if (started != null && started.getComponent().getClassName().equals(TaxiService.class.getName())) {
            service = Robolectric.buildService(TaxiService.class, started).create();
        }
        if (waitLogin) {
            await(() -> ServiceManager.getInstance().isConnected());
        }
        idle();
        return activity.get();
    }

    /** Runs the main looper until the condition holds (10 s at most), then asserts it. */
    public void await(BooleanSupplier condition) throws InterruptedException {
        // Each of the 500 steps sleeps 20 ms of real time and then runs the main looper's due
        // tasks without moving its clock. The final assert fails the test on timeout.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The next packet of this type from the app, running the main looper while it waits (10 s at most). */
    public ru.calbeto.stubs.server.ReceivedPacket awaitPacket(int type) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ru.calbeto.stubs.server.ReceivedPacket packet = server.awaitPacket(type, 20);
            if (packet != null) {
                return packet;
            }
            idle();
        }
        return null;
    }

    /**
     * The stand-in's state screen offers this menu command ("id|param|title"); the driver taps its
     * cell in the main screen's menu tab.
     */
    public void tapMenuCommand(MainActivity main, String command) throws Exception {
        // Pushes a state view that carries only this command.
        server.views.push(PacketTypes.VIEW, 0, 7, 1, 1, 7, command, 15, (byte) 1);
        await(() -> main.getCurrentState() != null);
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("menu");
        idle();
        GridView grid = main.findViewById(R.id.menu_items);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void stop() throws Exception {
        if (activity != null) {
            // The activity goes through pause, stop and destroy before the service is destroyed,
            // and the server stops last.
            activity.pause().stop().destroy();
        }
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }
}
