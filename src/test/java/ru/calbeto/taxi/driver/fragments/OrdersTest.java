package ru.calbeto.taxi.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.OrdersDesk;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

/** Orders the dispatch server offers, shown in MainActivity's popup layer, and the driver's answers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    AppRun run;
    MainActivity activity;
    ViewGroup popups;
    View shown;

    @Before
    public void setUp() throws Exception {
        // Frames (and so the countdown bar) run only as the main looper's clock moves (await).
        ShadowChoreographer.setPaused(true);
        run = new AppRun();
        activity = run.start(true);
        popups = activity.findViewById(R.id.popup_layer);
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** Runs the main looper, its clock moving 20 ms a step, until the condition holds (6 s at most). */
    void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The newest popup's view once the server's packet is shown (a popup not seen before). */
    View popup(int viewId) throws Exception {
        View last = shown;
        await(() -> popups.getChildCount() > 0 && (shown = popups.getChildAt(popups.getChildCount() - 1)) != last
                && shown.findViewById(viewId) != null);
        assertEquals(View.VISIBLE, popups.getVisibility());
        return shown;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int readInt(ReceivedPacket packet, int tag) {
        return ByteStringReader.readInt(packet.field(tag));
    }

    @Test
    public void offerShowsAddressAndCountdownAndAcceptSendsChosenTime() throws Exception {
        run.server.push(OrdersDesk.offer("o7", "Ленина 1 - Мира 5", 30, 2, 55, 3, "1|5 мин", "2|10 мин", "3|15 мин"));
        View offer = popup(R.id.btnPromptPriceContainer);
        assertEquals("Ленина 1 - Мира 5", text(offer, R.id.description));
        assertEquals("10 мин", text(offer, R.id.selected_time));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.progress_container).getVisibility());
        assertEquals(30000, offer.findViewById(R.id.progress).getAnimation().getDuration());

        offer.findViewById(R.id.moreTime).performClick();
        assertEquals("15 мин", text(offer, R.id.selected_time));
        offer.findViewById(R.id.btnPromptPriceContainer).performClick();
        offer.findViewById(R.id.btnPromptPriceContainer).performClick();
        ReceivedPacket answer = run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 2000);
        assertEquals(3, readInt(answer, 0));
        assertEquals(55, readInt(answer, 1));
        await(() -> popups.getVisibility() == View.GONE);
        assertNull(run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 300));
    }

    @Test
    public void offerClosesWhenCountdownRunsOut() throws Exception {
        run.server.push(OrdersDesk.offer("o8", "Садовая 3", 2, 1, 56, 1, "1|5 мин"));
        View bar = popup(R.id.progress).findViewById(R.id.progress);
        long shown = SystemClock.uptimeMillis();
        await(() -> popups.getVisibility() == View.GONE);
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        assertEquals(View.GONE, bar.getVisibility());
        assertNull(run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 300));
    }

    @Test
    public void auctionConfirmationAcceptsAndDeclines() throws Exception {
        run.server.push(OrdersDesk.auction("a1", "Аукцион: Ленина 1", "1|5 мин", "2|300 ₽", 30, 4, 77, 9));
        View auction = popup(R.id.btnReady);
        assertEquals("Аукцион: Ленина 1", text(auction, R.id.description));
        assertEquals("300 ₽", text(auction, R.id.selected_price));
        auction.findViewById(R.id.btnReady).performClick();
        ReceivedPacket answer = run.server.awaitPacket(PacketTypes.AUCTION_ANSWER, 2000);
        assertEquals(77, readInt(answer, 0));
        assertEquals(4, readInt(answer, 1));
        await(() -> popups.getVisibility() == View.GONE);

        run.server.push(OrdersDesk.auction("a2", "Аукцион: Мира 5", "1|5 мин", "2|200 ₽", 30, 4, 78, 9));
        popup(R.id.close).findViewById(R.id.close).performClick();
        answer = run.server.awaitPacket(PacketTypes.AUCTION_ANSWER, 2000);
        assertEquals(9, readInt(answer, 0));
        assertEquals(4, readInt(answer, 1));
    }

    @Test
    public void clientSignSends100OnYesAnd0OnNo() throws Exception {
        run.server.push(OrdersDesk.clientSign("c42"));
        popup(R.id.sign_positive).findViewById(R.id.sign_positive).performClick();
        ReceivedPacket sign = run.server.awaitPacket(PacketTypes.CLIENT_SIGN, 2000);
        assertEquals("c42", sign.string(0));
        assertEquals(100, readInt(sign, 1));
        await(() -> popups.getVisibility() == View.GONE);

        run.server.push(OrdersDesk.clientSign("c43"));
        popup(R.id.sign_negative).findViewById(R.id.sign_negative).performClick();
        sign = run.server.awaitPacket(PacketTypes.CLIENT_SIGN, 2000);
        assertEquals("c43", sign.string(0));
        assertEquals(0, readInt(sign, 1));
    }
}
