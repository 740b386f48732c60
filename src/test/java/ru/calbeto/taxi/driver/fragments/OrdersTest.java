package ru.calbeto.taxi.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowChoreographer;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.gps.ExternalNavigator;
import ru.calbeto.stubs.server.OrdersDesk;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.ServerConfig;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

/** Orders the dispatch server offers, shown in MainActivity's popup layer, and the driver's answers. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    AppRun run;
    MainActivity activity;
    /**
     * The layer's last child is always taken as the newest popup.
     */
    ViewGroup popups;
    /**
     * The view popup() returned last, so the next call waits for a different view instead of
     * returning this one again.
     */
    View shown;

    @Before
    public void setUp() throws Exception {
        // Frames (and so the countdown bar) run only as the main looper's clock moves (await).
        ShadowChoreographer.setPaused(true);
        // The map apps found are kept for the process's life; each test starts a new one.
        for (String flag : new String[] {"yandexNaviChecked", "yandexNaviAvailable", "yandexMapsChecked", "yandexMapsAvailable"}) {
            // The flags are static, hence setBoolean on null; clearing them makes the map tests'
            // install() calls count, since a cached check from an earlier test would otherwise
            // stand.
            Field field = ExternalNavigator.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        run = new AppRun();
        activity = run.start(true);
        popups = activity.findViewById(R.id.popup_layer);
    }

    @After
    public void tearDown() throws Exception {
        // The activity, service and server are stopped before the choreographer is unpaused for
        // the next test.
        run.stop();
        ShadowChoreographer.setPaused(false);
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
        // Keeping the previous view lets two popups of the same layout, as in the auction and sign
        // tests, be told apart by identity.
        View last = shown;
        // The lambda both tests and assigns shown: it takes the top child and requires it to
        // differ from last and to contain viewId.
        await(() -> popups.getChildCount() > 0 && (shown = popups.getChildAt(popups.getChildCount() - 1)) != last
                && shown.findViewById(viewId) != null);
        // The layer itself must be visible, not only populated.
        assertEquals(View.VISIBLE, popups.getVisibility());
        return shown;
    }

    /**
     * Fails with a cast or null exception, not an assertion, if the id is missing or is not a
     * TextView.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static int readInt(ReceivedPacket packet, int tag) {
        return ByteStringReader.readInt(packet.field(tag));
    }

    @Test
    public void offerShowsAddressAndCountdownAndAcceptSendsChosenTime() throws Exception {
        // The asserts below show what these arguments yield: a preselected '10 мин', the option
        // with id 2, and a 30000 ms progress animation.
        run.server.push(OrdersDesk.offer("o7", "Ленина 1 - Мира 5", 30, 2, 55, 3, "1|5 мин", "2|10 мин", "3|15 мин"));
        View offer = popup(R.id.btnPromptPriceContainer);
        assertEquals("Ленина 1 - Мира 5", text(offer, R.id.description));
        assertEquals("10 мин", text(offer, R.id.selected_time));
        assertEquals(View.VISIBLE, offer.findViewById(R.id.progress_container).getVisibility());
        assertEquals(30000, offer.findViewById(R.id.progress).getAnimation().getDuration());

        // moreTime steps from '2|10 мин' to '3|15 мин'.
        offer.findViewById(R.id.moreTime).performClick();
        assertEquals("15 мин", text(offer, R.id.selected_time));
        // Tapped twice; the assertNull at the end proves only one answer goes out.
        offer.findViewById(R.id.btnPromptPriceContainer).performClick();
        offer.findViewById(R.id.btnPromptPriceContainer).performClick();
        ReceivedPacket answer = run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 2000);
        // Field 0 carries the chosen option id 3, and field 1 the 55 given in the offer.
        assertEquals(3, readInt(answer, 0));
        assertEquals(55, readInt(answer, 1));
        await(() -> popups.getVisibility() == View.GONE);
        assertNull(run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 300));
    }

    @Test
    public void offerClosesWhenCountdownRunsOut() throws Exception {
        // A 2 s countdown; it can run out only because await moves the looper clock.
        run.server.push(OrdersDesk.offer("o8", "Садовая 3", 2, 1, 56, 1, "1|5 мин"));
        View bar = popup(R.id.progress).findViewById(R.id.progress);
        // uptimeMillis follows the looper clock that await moves, so the difference measures
        // countdown time rather than real time.
        long shown = SystemClock.uptimeMillis();
        await(() -> popups.getVisibility() == View.GONE);
        assertTrue(SystemClock.uptimeMillis() - shown >= 2000);
        assertEquals(View.GONE, bar.getVisibility());
        // Running out closes the offer without sending any answer.
        assertNull(run.server.awaitPacket(PacketTypes.ORDER_OFFER_ANSWER, 300));
    }

    @Test
    public void auctionConfirmationAcceptsAndDeclines() throws Exception {
        // Shows the second option's text as the price. Ready answers with 77 in field 0 and 4 in
        // field 1, both taken from these arguments.
        run.server.push(OrdersDesk.auction("a1", "Аукцион: Ленина 1", "1|5 мин", "2|300 ₽", 30, 4, 77, 9));
        View auction = popup(R.id.btnReady);
        assertEquals("Аукцион: Ленина 1", text(auction, R.id.description));
        assertEquals("300 ₽", text(auction, R.id.selected_price));
        auction.findViewById(R.id.btnReady).performClick();
        ReceivedPacket answer = run.server.awaitPacket(PacketTypes.AUCTION_ANSWER, 2000);
        assertEquals(77, readInt(answer, 0));
        assertEquals(4, readInt(answer, 1));
        await(() -> popups.getVisibility() == View.GONE);

        // The same layout is pushed again; popup() waits for the new view rather than the closed
        // one.
        run.server.push(OrdersDesk.auction("a2", "Аукцион: Мира 5", "1|5 мин", "2|200 ₽", 30, 4, 78, 9));
        // Closing declines: field 0 carries 9, the last argument, where Ready sent 77.
        popup(R.id.close).findViewById(R.id.close).performClick();
        answer = run.server.awaitPacket(PacketTypes.AUCTION_ANSWER, 2000);
        assertEquals(9, readInt(answer, 0));
        assertEquals(4, readInt(answer, 1));
    }

    @Test
    public void clientSignSends100OnYesAnd0OnNo() throws Exception {
        // Yes sends 100 as the second field and No sends 0; the first field echoes the request's
        // id.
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

    /** The list screen the server sent, opened as the main screen's fragment asks (message 13). */
    ActivityCustomizing open(Object... view) throws Exception {
        run.server.views.push(PacketTypes.VIEW, view);
        // A one-slot array, because the lambda cannot assign a local variable.
        Intent[] started = new Intent[1];
        await(() -> {
            ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
            // The screen may be started for a result or plainly, so both queues are checked; each
            // get call removes the intent from its queue.
            return (started[0] = forResult != null ? forResult.intent : shadowOf(activity).getNextStartedActivity()) != null;
        });
        // Robolectric does not run started activities itself, so the screen is built from the
        // captured intent.
        ActivityCustomizing screen = Robolectric.buildActivity(ActivityCustomizing.class, started[0]).setup().get();
        await(() -> screen.findViewById(R.id.cl_lv_content) != null);
        return screen;
    }

    static void tapRow(ActivityCustomizing screen, int position) {
        ListView list = screen.findViewById(R.id.cl_lv_content);
        // Builds the row through the adapter and clicks it, passing the position also as the row
        // id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void takeOrderWithChosenTimeOrQuickDestination() throws Exception {
        // Order o5 with three time options and a quick destination; the destination starts
        // selected.
        ActivityCustomizing screen = open(0, 11, 1, 1, 2, "Заказы", 4, 23, 8, "o5|Ленина 1",
                25, "1|5 мин", 25, "2|10 мин", 25, "3|15 мин", 33, "2|9|В аэропорт");
        tapRow(screen, 0);
        View take = popup(R.id.btnTakeOrderContainer);
        assertEquals("Ленина 1", text(take, R.id.description));
        assertEquals("В аэропорт", text(take, R.id.selected_time));
        // The clicks below prove the order lessTime and moreTime walk through: '5 мин', 'В
        // аэропорт', '10 мин', '15 мин'.
        take.findViewById(R.id.lessTime).performClick();
        assertEquals("5 мин", text(take, R.id.selected_time));
        take.findViewById(R.id.moreTime).performClick();
        take.findViewById(R.id.moreTime).performClick();
        assertEquals("10 мин", text(take, R.id.selected_time));
        take.findViewById(R.id.lessTime).performClick();
        assertEquals("В аэропорт", text(take, R.id.selected_time));
        take.findViewById(R.id.btnTakeOrderContainer).performClick();
        ReceivedPacket accept = run.server.awaitPacket(PacketTypes.ORDER_ACCEPT, 2000);
        // Field 0 is 9, the value in the destination's entry '2|9|В аэропорт', and field 2 is the
        // order id.
        assertEquals(9, readInt(accept, 0));
        assertEquals("o5", accept.string(2));
        await(() -> popups.getVisibility() == View.GONE);
    }

    @Test
    public void orderRowOffersACallAndCountsItsMinutesDown() throws Exception {
        // An order row with a phone number and a countdown that its tag shows as '5 мин'.
        ActivityCustomizing screen = open(0, 14, 1, 1, 2, "Заказы", 4, 22, 13, "45|0|Взять", 30, 1,
                8, "o9|Садовая 3", 31, "+79001234567", 32, 5);
        ListView list = screen.findViewById(R.id.cl_lv_content);
        assertEquals("5 мин", text(list.getAdapter().getView(0, null, list), R.id.text_tag));
        // Moving the server time offset 61 s ahead makes the row count down to '4 мин'. run.await
        // is enough here because the change comes from the offset, not from the looper clock.
        ServerConfig.getInstance().setTimeOffset(ServerConfig.getInstance().getTimeOffset() + 61000);
        run.await(() -> "4 мин".equals(text(list.getAdapter().getView(0, null, list), R.id.text_tag)));

        tapRow(screen, 0);
        // Tapping the row opens a list dialog with two choices; the first of them shows the phone
        // number in a message dialog.
        ListView choices = (ListView) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(2, choices.getAdapter().getCount());
        choices.performItemClick(null, 0, 0);
        assertEquals("+79001234567", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dm_text)).getText().toString());
    }

    @Test
    public void auctionBidWithRaisedPriceAndTime() throws Exception {
        // Two auction rows; row 1 asks for a time and a price that its options lack.
        ActivityCustomizing screen = open(0, 12, 1, 1, 2, "Аукционы", 4, 22,
                26, "r1|Мира 5|auc1|0|45|1|0|Заказ на Мира 5|1:5 мин;2:10 мин|10:300 ₽;11:350 ₽|1|10",
                26, "r2|Садовая 3|auc2|0|45|1|0|Заказ на Садовую 3|1:5 мин;2:10 мин|10:300 ₽;11:350 ₽|3|12");
        // a time and a price the options lack: the first ones are offered
        tapRow(screen, 1);
        View other = popup(R.id.btnPromptPriceContainer);
        assertEquals("5 мин", text(other, R.id.selected_time));
        assertEquals("300 ₽", text(other, R.id.selected_price));
        tapRow(screen, 0);
        View bid = popup(R.id.btnPromptPriceContainer);
        assertEquals("Заказ на Мира 5", text(bid, R.id.description));
        assertEquals("300 ₽", text(bid, R.id.selected_price));
        // morePrice moves to '11:350 ₽' and moreTime to '2:10 мин', so the bid sends 11 and 2
        // after the auction id.
        bid.findViewById(R.id.morePrice).performClick();
        bid.findViewById(R.id.moreTime).performClick();
        assertEquals("350 ₽", text(bid, R.id.selected_price));
        assertEquals("10 мин", text(bid, R.id.selected_time));
        assertEquals(screen.getString(R.string.auction_offer_price), text(bid, R.id.btnPromptPrice));
        bid.findViewById(R.id.btnPromptPriceContainer).performClick();
        ReceivedPacket sent = run.server.awaitPacket(PacketTypes.AUCTION_BID, 2000);
        assertEquals("auc1", sent.string(0));
        assertEquals(11, readInt(sent, 1));
        assertEquals(2, readInt(sent, 2));
    }

    /** The map panel of an order with a point; its route button asks the navigator of setting 98. */
    ActivityCustomizing routeFromMap(String navigator) throws Exception {
        // Setting 98 picks the navigator; commit writes it synchronously, before the route button
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("98", navigator).commit();
        shadowOf(run.app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION");
        // An order whose point 55.75, 37.61 is the destination the route test expects.
        ActivityCustomizing screen = open(0, 13, 1, 1, 2, "Заказ", 4, 22, 8, "o6|Ленина 1", 23, "55.75|37.61");
        screen.findViewById(R.id.map).performClick();
        // The route button appears only once the map panel has opened.
        await(() -> screen.findViewById(R.id.location_route) != null);
        screen.findViewById(R.id.location_route).performClick();
        return screen;
    }

    /** Yandex's app of this name ("yandexnavi", "yandexmaps") is installed. */
    void install(String app) {
        // A ResolveInfo naming the app's package and activity is registered for its
        // SHOW_POINT_ON_MAP action, with the package set. A package-manager query for that exact
        // intent then finds it.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "ru.yandex." + app;
        info.activityInfo.name = "ru.yandex." + app + ".MapActivity";
        Intent query = new Intent("ru.yandex." + app + ".action.SHOW_POINT_ON_MAP").setPackage("ru.yandex." + app);
        shadowOf(run.app.getPackageManager()).addResolveInfoForIntent(query, info);
    }

    /** The route button said that no map app was found, with this advice, and opened nothing. */
    void saysNoMaps(ActivityCustomizing screen, String advice) throws Exception {
        // Waits until the latest dialog is one that has the message text view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.id_dm_text) != null);
        assertEquals("Карты не обнаружены.\n" + advice,
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.id_dm_text)).getText().toString());
        // Nothing was started from the map screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void mapButtonBuildsNavigatorIntentForOrderPoints() throws Exception {
        // Only the navigator is installed, and the simulated fix 55.70, 37.50 becomes the route's
        // start.
        install("yandexnavi");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(55.70);
        fix.setLongitude(37.50);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        ActivityCustomizing screen = routeFromMap("ynavi");
        Intent route = shadowOf(screen).getNextStartedActivity();
        // The route goes to the navigator's package, with the fix as its from point and the
        // order's point as its to point.
        assertEquals("ru.yandex.yandexnavi.action.BUILD_ROUTE_ON_MAP", route.getAction());
        assertEquals("ru.yandex.yandexnavi", route.getPackage());
        assertEquals(55.70, route.getDoubleExtra("lat_from", 0), 1e-9);
        assertEquals(37.50, route.getDoubleExtra("lon_from", 0), 1e-9);
        assertEquals(55.75, route.getDoubleExtra("lat_to", 0), 1e-9);
        assertEquals(37.61, route.getDoubleExtra("lon_to", 0), 1e-9);
    }

    @Test
    public void mapButtonWithNoNavigatorSaysSo() throws Exception {
        // No app is installed, so choosing Yandex.Maps gets the advice to install it.
        saysNoMaps(routeFromMap("ymap"), "Установите Яндекс.Карты.");
    }

    @Test
    public void navigatorOnlyAfterDefaultFoundOnlyMapsSaysSo() throws Exception {
        // Only Maps is installed. 'default' opens it, while 'ynavi' on the same screen gets the
        // advice to install the navigator.
        install("yandexmaps");
        ActivityCustomizing screen = routeFromMap("default");
        assertEquals("ru.yandex.yandexmaps", shadowOf(screen).getNextStartedActivity().getPackage());
        PreferenceManager.getDefaultSharedPreferences(run.app).edit().putString("98", "ynavi").commit();
        screen.findViewById(R.id.location_route).performClick();
        saysNoMaps(screen, "Установите Яндекс.Навигатор.");
    }
}
