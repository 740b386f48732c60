/*
 * Drives the service desk screens against the test server's DriverServices. A ticket is sent from
 * SeviceDeskActivity after its categories load. Operator replies start SeviceDeskMessagesActivity,
 * which reports each reply read through a READ_EVENT packet. Two tests cover the desk being
 * unreachable or going down, and the screen closing 5 s later.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.DriverServices;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class ServiceDeskTest {
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * The menu item only records the started intent, so the desk screen is built from it.
     */
    SeviceDeskActivity openDesk(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.menu__id_item__service_desk);
        return Robolectric.buildActivity(SeviceDeskActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void ticketInChosenCategoryThenRepliesReadAndMarked() throws Exception {
        run = new AppRun();
        MainActivity main = run.start(true);
        DriverServices desk = run.server.services;

        SeviceDeskActivity ticketScreen = openDesk(main);
        // The topic selector appears only after the categories arrive.
        run.await(() -> ticketScreen.topicSelector.getVisibility() == View.VISIBLE);
        // Choosing wheel index 1 is recorded by the server as category 2.
        ticketScreen.topicWheel.setCurrentItem(1);
        ticketScreen.messageInput.setText("Не строится маршрут");
        ticketScreen.findViewById(R.id.btnSend).performClick();
        run.await(ticketScreen::isFinishing);
        DriverServices.Ticket ticket = desk.tickets.get(0);
        assertEquals(2, ticket.category);
        assertEquals("Не строится маршрут", ticket.message);

        // The operator's reply opens the replies screen on that ticket.
        desk.reply(ticket.id, "Обновите карты");
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent; once caught,
        // getNextStartedActivity is not called again, because each call takes the intent off the
        // queue.
        run.await(() -> started[0] != null || (started[0] = shadowOf(run.app).getNextStartedActivity()) != null);
        SeviceDeskMessagesActivity replies = Robolectric.buildActivity(SeviceDeskMessagesActivity.class, started[0]).setup().get();
        ReceivedPacket read = run.awaitPacket(PacketTypes.READ_EVENT);
        // The read event carries the ticket id as an integer in its first field.
        assertEquals(ticket.id, ByteStringReader.readInt(read.field(0)));
        // Lets the posted list update run before counting entries.
        run.idle();
        assertEquals(2, replies.adapter.getCount());
        assertTrue(ticket.replies.get(0).read);

        // A second reply while the screen shows arrives as message 50 and joins the list.
        desk.reply(ticket.id, "Или переустановите приложение");
        run.await(() -> replies.adapter.getCount() == 3);
        // The new reply must also be reported read.
        assertNotNull(run.awaitPacket(PacketTypes.READ_EVENT));
    }

    @Test
    public void deskHostDownShowsItsError() throws Exception {
        run = new AppRun();
        int closed;
        // Binding port 0 picks a free port; closing the socket leaves nothing listening there, so
        // the desk host refuses connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("service_desk_host", "127.0.0.1:" + closed).commit();
        SeviceDeskActivity ticketScreen = openDesk(run.start(true));
        run.await(() -> ShadowToast.getLatestToast() != null);
        // After the error the selector stays hidden, because no categories were loaded.
        assertEquals(View.GONE, ticketScreen.topicSelector.getVisibility());
        // The error closes the screen 5 s later, with no new request.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(ticketScreen.isFinishing());
    }

    @Test
    public void deskGoingDownIsMessage49AndTheScreenCloses() throws Exception {
        run = new AppRun();
        DriverServices desk = run.server.services;
        SeviceDeskActivity ticketScreen = openDesk(run.start(true));
        // The screen's first categories request must arrive before the desk goes down.
        assertNotNull(run.server.awaitHttp("/get_chain_categoryes", 5000));
        run.await(() -> ticketScreen.topicSelector.getVisibility() == View.VISIBLE);

        // Message 49 (false) closes the screen 5 s later, with no new request.
        desk.setAvailable(false);
        // The unavailability message arrives asynchronously, so each poll moves the clock 5 s
        // until the screen is finishing.
        run.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            return ticketScreen.isFinishing();
        });
        // No categories request within 300 ms means the close did not retry.
        assertNull(run.server.awaitHttp("/get_chain_categoryes", 300));
    }
}
