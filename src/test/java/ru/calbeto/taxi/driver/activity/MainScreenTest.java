/*
 * Checks MainActivity's tab screens after a login. start() pushes a VIEW packet with the driver's
 * state and waits for it to be applied. Tests then switch tabs, tap grid cells or push
 * TEXT_MESSAGE packets, and assert on the views and on the packets the test server receives. The
 * grid helpers build cell views through the adapter, so no layout pass is needed.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

/** The main screen from the app's start: its tabs, the zone grid, the menu and the message popups. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    AppRun run;
    MainActivity activity;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /** Logs in and has the stand-in send the driver's state screen (a list with two commands). */
    void start() throws Exception {
        run = new AppRun();
        // Clears the MessageDispatcher singleton so messages from an earlier test do not show in
        // this test's popup.
        ru.calbeto.taxi.driver.ui.MessageDispatcher.getInstance().clear();
        activity = run.start(true);
        Vector fields = new Vector();
        // Fields are tag/value pairs; the two tag-7 entries, "301|0|…" and "302|0|…", become the
        // two commands the menu tab shows.
        fields.addElement(ByteStringReader.encode(0, 7));
        fields.addElement(ByteStringReader.encode(1, 1));
        fields.addElement(ByteStringReader.encode(2, "Свободен"));
        fields.addElement(ByteStringReader.encode(3, "Свободен"));
        fields.addElement(ByteStringReader.encode(7, "301|0|Перерыв"));
        fields.addElement(ByteStringReader.encode(7, "302|0|На линии"));
        fields.addElement(ByteStringReader.encode(8, "o1|Заказ на Ленина 1"));
        fields.addElement(ByteStringReader.encode(15, (byte) 1));
        run.server.push(new DataPacket(PacketTypes.VIEW, fields));
        // The state is set once MainActivity has parsed the packet.
        run.await(() -> activity.getCurrentState() != null);
    }

    TabHost tabs() {
        return (TabHost) activity.findViewById(android.R.id.tabhost);
    }

    /** The cell of the zone grid's current page at this index. */
    View cell(int index) {
        GridView grid = (GridView) activity.findViewById(R.id.areas_items);
        return grid.getAdapter().getView(index, null, grid);
    }

    /** The grid's cells on its current page (the page keeps its size, empty places are null). */
    static int cells(GridView grid) {
        int n = 0;
        // Stops at the first null item because a page keeps its full size, so a page holding 3
        // zones gives 3.
        while (n < grid.getAdapter().getCount() && grid.getAdapter().getItem(n) != null)
            n++;
        return n;
    }

    String cellText(int index, int id) {
        return ((TextView) cell(index).findViewById(id)).getText().toString();
    }

    @Test
    public void areasShowZonesPageAndSendTheTappedZone() throws Exception {
        start();
        tabs().setCurrentTabByTag("areas");
        GridView grid = (GridView) activity.findViewById(R.id.areas_items);
        // Zone data arrives after the tab opens, so the test waits for the first cell.
        run.await(() -> grid.getAdapter().getItem(0) != null);
        assertEquals("Центр", cellText(0, R.id.id_ib_text));
        // The common text is the zone's counter, 4 for the first zone on the first page.
        assertEquals("4", cellText(0, R.id.id_grid_cell_common_text));
        // The right arrow moves to the next page, which holds 3 zones starting with Парк.
        activity.findViewById(R.id.areas_button_right).performClick();
        run.idle();
        assertEquals(3, cells(grid));
        assertEquals("Парк", cellText(0, R.id.id_ib_text));
        grid.performItemClick(cell(0), 0, 0);
        // Tapping sends a SELECTION packet whose field 1 is 37 and whose field 2 is the string
        // "10".
        ReceivedPacket selection = run.server.awaitPacket(PacketTypes.SELECTION, 3000);
        assertEquals(37, ByteStringReader.readInt(selection.field(1)));
        assertEquals("10", selection.string(2));
        // the stand-in's new counters: drivers and orders, the zone grown (green)
        run.await(() -> "2, 3".equals(cellText(0, R.id.id_grid_cell_common_text)));
        // The colour is read from a fresh cell view built by the adapter.
        assertEquals(android.graphics.Color.GREEN, ((TextView) cell(0).findViewById(R.id.id_grid_cell_common_text)).getCurrentTextColor());
    }

    @Test
    public void menuCommandReachesTheServer() throws Exception {
        start();
        // Waits until tab1 has content, meaning the state screen is built, before opening the menu
        // tab.
        run.await(() -> ((ViewGroup) activity.findViewById(R.id.tab1)).getChildCount() > 0);
        tabs().setCurrentTabByTag("menu");
        run.idle();
        GridView grid = (GridView) activity.findViewById(R.id.menu_items);
        // Two cells, one for each command in the state packet.
        assertEquals(2, cells(grid));
        // Tapping the second sends a COMMAND packet whose field 0 is its id, 302.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        ReceivedPacket command = run.server.awaitPacket(PacketTypes.COMMAND, 3000);
        assertNotNull(command);
        assertEquals(302, ByteStringReader.readInt(command.field(0)));
    }

    void pushText(String sender, String text) throws Exception {
        Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, sender));
        fields.addElement(ByteStringReader.encode(1, text));
        fields.addElement(ByteStringReader.encode(2, 0));
        run.server.push(new DataPacket(PacketTypes.TEXT_MESSAGE, fields));
    }

    @Test
    public void serverTextShowsInThePopupAndClosesWithItsButton() throws Exception {
        start();
        pushText("Диспетчер", "Проверьте документы");
        // Waits for the popup's single-message layout, which has a message view.
        run.await(() -> activity.popupLayer.findViewById(R.id.message) != null);
        assertEquals(View.VISIBLE, activity.popupLayer.getVisibility());
        assertEquals("Проверьте документы", ((TextView) activity.popupLayer.findViewById(R.id.message)).getText().toString());
        activity.popupLayer.findViewById(R.id.close).performClick();
        // Advances the main looper's clock by one second so delayed work posted by the close can
        // run before the wait.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        run.await(() -> activity.popupLayer.getVisibility() == View.GONE);
    }

    @Test
    public void severalTextsShowAsAList() throws Exception {
        start();
        pushText("Диспетчер", "Первое");
        pushText("Диспетчер", "Второе");
        // Two texts in a row show as a list with two rows instead of a single message.
        run.await(() -> activity.popupLayer.findViewById(R.id.list) != null
                && ((ListView) activity.popupLayer.findViewById(R.id.list)).getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, activity.popupLayer.getVisibility());
    }
}
