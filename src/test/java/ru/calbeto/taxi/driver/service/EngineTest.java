/*
 * Each test brings up the taxi service through AppRun and watches both ends of the link. The
 * DispatchServer's awaitPacket shows what reached the server. The events list holds the Message2
 * objects that ServiceManager posts to the Handler registered in setUp. Waits go through run.await
 * with a condition on those events, and tearDown stops the AppRun after every test.
 */
package ru.calbeto.taxi.driver.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.List;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.stubs.server.DispatchServer;
import ru.calbeto.stubs.server.ReceivedPacket;

/**
 * The engine against the stand-in dispatch server on loopback: login, refusal, lost connection,
 * coordinates and the bus.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    AppRun run;
    DispatchServer server;
    /**
     * A Vector, so the snapshot that received takes with toArray is made under the list's lock
     * even while handleMessage adds to it.
     */
    final List<Message2> events = new Vector<>();
    Handler handler;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        server = run.server;
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                events.add((Message2) msg.obj);
            }
        };
        // The handler is on the bus before any test starts the service, so no event from the login
        // is missed.
        ServiceManager.getInstance().register(handler);
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * Scans a copy of the events for any of this type since setUp; duplicates and order do not
     * matter.
     */
    boolean received(int type) {
        for (Message2 m : events.toArray(new Message2[0])) {
            if (m.type == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * How long this waits and what it does on timeout are AppRun's.
     */
    void await(BooleanSupplier condition) throws InterruptedException {
        run.await(condition);
    }

    void startService() {
        // Builds the service and runs only its create step, with no start command or bound client.
        run.service = Robolectric.buildService(TaxiService.class).create();
    }

    /** The app's start: MainActivity starts TaxiService, which logs in with the stored login. */
    @Test
    public void logsInWithStoredCredentials() throws Exception {
        run.start(false);
        // The wait is up to 5000 ms; assertNotNull treats a null here as no AUTH packet within
        // that time.
        ReceivedPacket auth = server.awaitPacket(PacketTypes.AUTH, 5000);
        assertNotNull(auth);
        assertEquals(DispatchServer.DEFAULT_LOGIN, auth.string(0));
        // Both types must have arrived; the order does not matter.
        await(() -> received(3) && received(27));
        // The server's poll period in seconds must be stored in milliseconds, so a 20 s poll would
        // give 20000.
        assertEquals(DispatchServer.POLL_SECONDS * 1000, ru.calbeto.taxi.driver.ServerConfig.getInstance().timeoutAa);
    }

    @Test
    public void wrongPasswordPostsTheErrorAndNoConnectedEvent() throws Exception {
        // commit writes the preference at once, so the service reads "wrong" when it logs in.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("password", "wrong").commit();
        startService();
        await(() -> received(8));
        // Every type 8 event must carry the server's refusal text, not only the first.
        for (Message2 m : events) {
            if (m.type == 8) {
                assertEquals(DispatchServer.WRONG_LOGIN_TEXT, m.body);
            }
        }
        // These checks only see events up to this moment, after type 8 has arrived.
        assertFalse(received(3));
        assertFalse(received(27));
    }

    @Test
    public void reconnectsAndLogsInAgainAfterALostConnection() throws Exception {
        startService();
        assertNotNull(server.awaitPacket(PacketTypes.AUTH, 5000));
        await(() -> received(27));
        // The server drops the connection; the test then needs type 25 on the bus and a second
        // AUTH packet at the server.
        server.disconnectClients();
        await(() -> received(25));
        assertNotNull(server.awaitPacket(PacketTypes.AUTH, 5000));
    }

    @Test
    public void locationFixReachesTheServer() throws Exception {
        startService();
        // Fixes are sent only after type 27, once the login has gone through.
        await(() -> received(27));
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        Location first = new Location(LocationManager.GPS_PROVIDER);
        first.setLatitude(55.75);
        first.setLongitude(37.61);
        first.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(first);
        // idle delivers the simulated fix to listeners waiting on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        // The tracker passes on fixes more than 2 s apart, and the provider's minimum interval is 5 s.
        Thread.sleep(2100);
        // The sleep passes 2.1 s of wall time, over the 2 s gap; idleFor moves the looper's clock
        // 6 s, past the 5 s interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location second = new Location(LocationManager.GPS_PROVIDER);
        second.setLatitude(55.76);
        second.setLongitude(37.62);
        second.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(second);
        shadowOf(Looper.getMainLooper()).idle();
        // The packet must carry the second fix: field 0 is read as the latitude and field 1 as the
        // longitude, within 1e-9.
        ReceivedPacket fix = server.awaitPacket(PacketTypes.COORDINATES, 5000);
        assertNotNull(fix);
        assertEquals(55.76, ByteStringReader.readDouble(fix.field(0)), 1e-9);
        assertEquals(37.62, ByteStringReader.readDouble(fix.field(1)), 1e-9);
    }

    /**
     * Every handler gets the bus, but a screen the server pushes (13, 37) only one: the main screen
     * (register), not a server screen over it (addHandler); a state view goes to an open floating
     * window (setHandlerPaused) alone, until it closes.
     */
    @Test
    public void busReachesRegisteredHandlersAndAPushedScreenOnlyOne() {
        // Trace of the assertions: screen misses 9 after register(screen, false), and gets 10 once
        // added. It misses 13, which goes only to the registered handler. It gets the first 37
        // alone while paused. The second 37, after unregister, goes to the main handler.
        List<Message2> other = new Vector<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                other.add((Message2) msg.obj);
            }
        };
        ServiceManager manager = ServiceManager.getInstance();
        manager.register(screen);
        manager.register(screen, false);
        manager.postMessage(new Message2(9, "text"));
        manager.addHandler(screen);
        manager.postMessage(new Message2(10));
        manager.postMessage(new Message2(13));
        manager.setHandlerPaused(screen, true);
        manager.postMessage(new Message2(37));
        manager.unregister(screen, true);
        manager.postMessage(new Message2(37));
        // Nothing is handled until this idle, yet screen still gets the 37 posted before it was
        // unregistered, so the recipients are fixed when postMessage runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[10, 37]", types(other));
        assertEquals("[9, 10, 13, 37]", types(events));
    }

    /**
     * Renders the types in arrival order, e.g. "[10, 37]".
     */
    static String types(List<Message2> messages) {
        List<Integer> types = new Vector<>();
        for (Message2 m : messages)
            types.add(m.type);
        return types.toString();
    }
}
