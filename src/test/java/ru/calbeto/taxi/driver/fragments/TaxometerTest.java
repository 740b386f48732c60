/*
 * Runs the taxometer through the whole app. pushView sends a state screen of kind 10 with start
 * and stop commands, and tapping those sends TAXOMETER packets. fix feeds GPS fixes through
 * Robolectric's LocationManager, so TripInfo adds cost, distance and times by the tariff's rules.
 * Before each fix it backdates the tracker's last fix time and moves the looper clock, since the
 * tracker drops fixes that come too close together. The tests cover a running trip, a
 * distance-only tariff, completion with the cost sent and the summary shown, and the pricing
 * list's rows.
 */
package ru.calbeto.taxi.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.gps.LocationTracker;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.stubs.server.TaxometerDesk;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.activity.MainActivity;
import ru.calbeto.taxi.driver.app.taxometer.TripInfo;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;
import ru.calbeto.utils.geo.GeoUtils;

/**
 * The taxometer from the app's start: the stand-in sends the screens and the tariff, MainActivity's
 * main screen shows the state view in its status tab, GPS fixes come through Robolectric's
 * LocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class TaxometerTest {
    /**
     * Base for the fixes' own timestamps: fix(…, t) stamps T0 plus t seconds, so t may be negative
     * for the fix before the trip.
     */
    static final long T0 = 1_700_000_000_000L;
    AppRun run;
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        main = run.start(true);
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * The stand-in opens a view of this kind with these commands ("id|param|title"); a taxometer
     * (kind 10) as the driver's state, until the main screen shows it.
     */
    void pushView(int viewId, int kind, int start, int stop, String... commands) throws Exception {
        // A raw Vector, as DataPacket takes it; each field is encoded together with its tag.
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, viewId));
        fields.addElement(ByteStringReader.encode(1, kind));
        fields.addElement(ByteStringReader.encode(2, "Заказ"));
        for (String command : commands)
            fields.addElement(ByteStringReader.encode(7, command));
        // Only a taxometer view gets tags 15, 21 and 22; the latter two carry the start and stop
        // command ids.
        if (kind == 10) {
            fields.addElement(ByteStringReader.encode(15, (byte) 1));
            fields.addElement(ByteStringReader.encode(21, start));
            fields.addElement(ByteStringReader.encode(22, stop));
        }
        run.server.push(new DataPacket(PacketTypes.VIEW, fields));
        // For kind 10, the wait lasts until the view is the current state and its cost view is
        // inflated, so the command buttons tapped next exist.
        run.await(() -> ServiceManager.getInstance().getScreen(viewId) != null
                && (kind != 10 || main.getCurrentState() == ServiceManager.getInstance().getScreen(viewId) && main.findViewById(R.id.id_tx_current_cost) != null));
    }

    /** A GPS fix of the fix time t seconds into the trip; the tracker takes fixes over 2 s apart. */
    void fix(double latitude, double longitude, int t) {
        // Moving the tracker's last fix time 3 s back puts the next fix more than 2 s after it,
        // whatever the fixes' own times are.
        LocationTracker.getInstance().lastLocationTime -= 3000;
        // Six seconds of looper time let the app's main-thread tasks due in that span run before
        // the fix arrives.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(T0 + t * 1000L);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) run.app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        run.idle();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void tripGrowsByTheTariffsRulesWhileTheTaxometerRuns() throws Exception {
        pushView(7, 10, 501, 502, "501|0|Старт", "502|0|Стоп");
        TripInfo trip = ServiceManager.getInstance().getTripInfo();
        // The first command is Старт (501); it sends a TAXOMETER packet with field 0 set to 1, and
        // Стоп below sends 0.
        main.findViewById(R.id.ct_b_first_command).performClick();
        ReceivedPacket started = run.server.awaitPacket(PacketTypes.TAXOMETER, 5000);
        assertEquals(1, ByteStringReader.readByte(started.field(0)));
        run.await(() -> text(R.id.id_tx_pricing_rules_tariff_name).equals(TaxometerDesk.DEFAULT_TARIFF.name));

        // The tracker passes on fixes from its second one, 10 m or more apart.
        fix(55.7499, 37.60, -10);
        fix(55.75, 37.60, 0);
        // 2 min going fast, 2.22 km: the first km is free, then 20 per started km.
        fix(55.77, 37.60, 120);
        // 2.22 km less the free km leaves 1.22, which starts two km: 2 × 20 = 40.
        assertEquals(40, trip.cost, 1e-9);
        // 3 min in a jam, 0.5 km (10 km/h): the first 2 min are free, then 5 per minute.
        fix(55.7745, 37.60, 300);
        // 3 jam minutes less the 2 free ones leave 1 × 5, so 40 + 5 = 45.
        assertEquals(45, trip.cost, 1e-9);
        // 2 min standing, 11 m: 3 per minute.
        fix(55.7746, 37.60, 420);
        // 2 standing minutes × 3 = 6, so 45 + 6 = 51.
        assertEquals(51, trip.cost, 1e-9);
        // The 11 m while standing are not added: the distance runs only to 55.7745.
        assertEquals(GeoUtils.distance(55.75, 37.60, 55.7745, 37.60), trip.distance, 1e-9);
        // Moving time is the 2 fast minutes plus the 3 jam minutes; the 2 standing minutes count
        // as idle.
        assertEquals(5, trip.movingTime);
        assertEquals(2, trip.idleTime);
        assertEquals("51₽", text(R.id.id_tx_current_cost));
        assertTrue(text(R.id.id_tx_path_info_value).contains("остановка: 2"));

        main.findViewById(R.id.ct_b_second_command).performClick();
        ReceivedPacket stopped = run.server.awaitPacket(PacketTypes.TAXOMETER, 5000);
        assertEquals(0, ByteStringReader.readByte(stopped.field(0)));
        // After Стоп, a far fix changes neither the cost nor the moving time.
        fix(55.80, 37.60, 600);
        assertEquals(51, trip.cost, 1e-9);
        assertEquals(5, trip.movingTime);
    }

    @Test
    public void distanceOnlyTariffPricesJamsByDistance() throws Exception {
        pushView(10, 10, 501, 502, "501|0|Старт", "502|0|Стоп");
        main.findViewById(R.id.ct_b_first_command).performClick();
        run.await(() -> TaxometerDesk.DEFAULT_TARIFF.name.equals(ServiceManager.getInstance().getTripInfo().tariffName));
        // A second tariff pushed mid-trip replaces the default, as its name on screen shows.
        run.server.push(new TaxometerDesk.Tariff("Межгород", (byte) 1, 10, 1, 0, 5, 1, 0, 0, 1, 5, 20, "RUB").toPacket());
        run.await(() -> text(R.id.id_tx_pricing_rules_tariff_name).equals("Межгород"));
        fix(55.7499, 37.60, -10);
        fix(55.75, 37.60, 0);
        // 3 min in a jam, 0.5 km: by distance only, 10 per started km.
        fix(55.7545, 37.60, 180);
        // 0.5 km is one started km, so 1 × 10 = 10; the jam's 3 minutes still count as moving
        // time.
        assertEquals(10, ServiceManager.getInstance().getTripInfo().cost, 1e-9);
        assertEquals(3, ServiceManager.getInstance().getTripInfo().movingTime);
    }

    @Test
    public void confirmedCompletionSendsTheCostAndTheSummaryShowsTheTrip() throws Exception {
        // The second command, 18 Завершить, asks for confirmation before the trip completes.
        pushView(8, 10, 501, 502, "501|0|Старт", "18|0|Завершить");
        main.findViewById(R.id.ct_b_first_command).performClick();
        run.await(() -> TaxometerDesk.DEFAULT_TARIFF.name.equals(ServiceManager.getInstance().getTripInfo().tariffName));
        fix(55.7499, 37.60, -10);
        fix(55.75, 37.60, 0);
        fix(55.77, 37.60, 120);

        main.findViewById(R.id.ct_b_second_command).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming sends COMPLETE_ORDER with the cost of 40 from the 2.22 km in field 1 and 2 in
        // field 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
        ReceivedPacket completion = run.server.awaitPacket(PacketTypes.COMPLETE_ORDER, 5000);
        assertNotNull(completion);
        assertEquals(40, ByteStringReader.readDouble(completion.field(1)), 1e-9);
        assertEquals(2, ByteStringReader.readInt(completion.field(3)));

        // the server's summary becomes the driver's state
        run.await(() -> main.findViewById(R.id.id_co_taxometer_tx_distance) != null);
        // The summary shows 2 for both distance and time, and the cost of 40 with two decimals.
        assertEquals("2", text(R.id.id_co_taxometer_tx_distance));
        assertEquals("2", text(R.id.id_co_taxometer_tx_time));
        assertTrue(text(R.id.id_co_fl_cost).contains("40.00"));
    }

    @Test
    public void pricingListShowsTheTariffsRows() throws Exception {
        // The tariff alone, with no trip running, sets the name the pricing list is built from.
        run.server.push(TaxometerDesk.DEFAULT_TARIFF.toPacket());
        run.await(() -> TaxometerDesk.DEFAULT_TARIFF.name.equals(ServiceManager.getInstance().getTripInfo().tariffName));
        pushView(9, 12, 0, 0, "7|0|Закрыть");
        // the main screen opens it
        run.await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityCustomizing.class.getName(), opened.getComponent().getClassName());
        // The screen opens with the view id 9 in its id_view extra.
        assertEquals(9L, opened.getLongExtra("id_view", 0));
        ActivityCustomizing pricing = Robolectric.buildActivity(ActivityCustomizing.class, opened).setup().get();
        run.idle();
        ListView list = (ListView) pricing.findViewById(R.id.id_op_list);
        Vector<String> rows = new Vector<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            TextView value = (TextView) row.findViewById(R.id.pricing_value);
            // Each row joins its text and, where there is one, its value with a space.
            rows.add(((TextView) row.findViewById(R.id.pricing_text)).getText() + (value == null ? "" : " " + value.getText()));
        }
        assertEquals("[Город, Расстояние 20.00 ₽/км, первые 1 км бесплатно, В пробке 5.00 ₽/мин, первые 2 мин бесплатно, Остановка 3.00 ₽/мин]",
                rows.toString());
    }
}
