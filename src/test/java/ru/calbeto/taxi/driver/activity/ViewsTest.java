/*
 * Drives server-pushed screens end to end: each test has the server push a VIEW packet, opens the
 * ActivityCustomizing the main screen asked for, works its views and then decodes the packets the
 * app sent back. setUp starts a fresh AppRun and takes its views desk, and tearDown stops it, so
 * no test sees another's server or app. The row helpers call adapters directly, so assertions see
 * what a row would draw. The packet helpers read fields with ByteStringReader, so assertions see
 * what went over the wire.
 */
package ru.calbeto.taxi.driver.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.stubs.server.ViewsDesk;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;
import ru.calbeto.taxi.driver.service.ServiceManager;

/**
 * Server-driven screens, pushed by the stand-in server to the running app. The screen is opened as
 * BaseFragment opens it on message 13: an ActivityCustomizing with the view id, once the server's
 * VIEW packet registered the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    AppRun run;
    /**
     * Tests use the desk in two ways: they queue list rows and values on it before a push, and
     * they push VIEW, update and close packets through it.
     */
    ViewsDesk desk;

    @Before
    public void setUp() throws Exception {
        run = new AppRun();
        run.start(true);
        desk = run.server.views;
    }

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    /**
     * This form expects a plain ActivityCustomizing. A state view needs the two-argument form.
     */
    ActivityCustomizing open(int viewId) throws Exception {
        return open(viewId, ActivityCustomizing.class);
    }

    /** ActivityCustomizing_ForStateView for a state view (message 37). */
    <T extends ActivityCustomizing> T open(int viewId, Class<T> type) throws Exception {
        // The main screen's fragment opens the screen the server sent (message 13 or 37).
        Intent[] started = new Intent[1];
        // The first start found is kept in started[0], and the || stops further polling.
        // nextStarted removes each start from the log, so polling again after a hit would lose the
        // intent.
        run.await(() -> started[0] != null || (started[0] = nextStarted()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // A missing id_view extra reads as the default 0, so it fails for every viewId other than
        // 0.
        assertEquals((long) viewId, started[0].getLongExtra("id_view", 0));
        // The logged intent is never run by Robolectric itself. buildActivity creates the screen
        // from it, and setup takes it through the usual lifecycle to resumed and visible.
        T activity = Robolectric.buildActivity(type, started[0]).setup().get();
        run.idle();
        // Once the screen is up and idle, the log must be empty. A second start of the same screen
        // would show up here.
        assertNull(nextStarted()); // opened once, whatever screen is in front
        return activity;
    }

    /** The next activity started by any activity (Robolectric logs each start here). */
    Intent nextStarted() {
        // Robolectric's getNextStartedActivity returns and removes the oldest logged start, or
        // null when there is none.
        return org.robolectric.Shadows.shadowOf(run.activity.get()).getNextStartedActivity();
    }

    static View row(AdapterView<?> list, int position) {
        // A null convertView makes the adapter build a fresh row on every call, so the row
        // reflects the adapter's current data. Building a row can itself trigger work, as the
        // header row in the first test shows.
        return list.getAdapter().getView(position, null, list);
    }

    /** The value view of an input row (the adapter gives it the row's position as its id). */
    static View field(ListView list, int position) {
        // The row must be a ViewGroup with at least two children. Child 1 is the value view that
        // gets typed into or tapped.
        return ((ViewGroup) row(list, position)).getChildAt(1);
    }

    /** The row's text; null while the row still shows its loading spinner. */
    static String rowText(AdapterView<?> list, int position) {
        View row = row(list, position);
        TextView text = row.findViewById(R.id.text_field);
        // Rows come in two layouts, so text_field is tried first and lich_text_field second.
        text = text != null ? text : row.findViewById(R.id.lich_text_field);
        return text != null ? text.getText().toString() : null;
    }

    static int readInt(ReceivedPacket packet, int tag) {
        return ByteStringReader.readInt(packet.field(tag));
    }

    /** All string fields of this tag, in order. */
    static String strings(ReceivedPacket packet, int tag) {
        StringBuilder text = new StringBuilder();
        for (byte[] block : packet.fields) {
            // The first two bytes of each block hold the tag, high byte first. For example, 0x00
            // 0x65 gives tag 101. Masking with 0xff stops a byte of 0x80 or more turning negative.
            // Blocks with the same tag are joined in order, so selected ids r1 and r3 give
            // "r1,r3".
            if (((block[0] & 0xff) << 8 | (block[1] & 0xff)) == tag)
                text.append(text.length() > 0 ? "," : "").append(ByteStringReader.readString(block));
        }
        return text.toString();
    }

    @Test
    public void listViewShowsRowsAndHeaderAndSendsCommandOnce() throws Exception {
        // The row is queued under list 93 before the push. The VIEW packet's "93|2" field refers
        // to that list, and the app only asks for it when the header row is built.
        desk.addListRow(93, "b1", "Мира 5", 0);
        desk.push(PacketTypes.VIEW, 0, 5, 1, 1, 2, "Заказы", 4, 22, 7, "40|0|Взять", 8, "a1|Ленина 1", 16, "93|2");
        ActivityCustomizing activity = open(5);
        ListView list = activity.findViewById(R.id.cl_lv_content);
        // Row 0 is the record sent inline in the VIEW packet. Row 1 is the header, whose list
        // arrives only after row(list, 1) builds it; the count then grows to 2.
        assertEquals("Ленина 1", rowText(list, 0));
        row(list, 1); // the header row asks for its list
        run.await(() -> list.getAdapter().getCount() == 2 && "Мира 5".equals(rowText(list, 1)));

        Button first = activity.findViewById(R.id.b_first_command);
        assertEquals("Взять", first.getText().toString());
        // Two quick taps must yield exactly one COMMAND. Its field 0 is 40, from "40|0|Взять", and
        // its field 1 is the 22 pushed after tag 4. The 300 ms wait for a second command must come
        // back empty.
        first.performClick();
        first.performClick();
        ReceivedPacket command = run.server.awaitPacket(PacketTypes.COMMAND, 2000);
        assertEquals(40, readInt(command, 0));
        assertEquals(22, readInt(command, 1));
        assertNull(run.server.awaitPacket(PacketTypes.COMMAND, 300));
    }

    @Test
    public void multiSelectListSendsSelectedIdsAndClosing() throws Exception {
        desk.push(PacketTypes.VIEW, 0, 6, 1, 1, 2, "Выбор", 4, 30, 5, (byte) 1, 7, "41|0|Отметить", 7, "7|0|Закрыть",
                13, "41|0|Отметить", 8, "r1|Один", 8, "r2|Два", 8, "r3|Три");
        ActivityCustomizing activity = open(6);
        ListView list = activity.findViewById(R.id.cl_lv_content);
        assertEquals("Два", rowText(list, 1));
        // Ticking rows 0 and 2 selects ids r1 and r3, which the SELECTION packet later carries as
        // "r1,r3".
        row(list, 0).findViewById(R.id.lich_check_field).performClick();
        row(list, 2).findViewById(R.id.lich_check_field).performClick();
        // a field update and another screen's auction release pass this plain list by, no warning shown
        Dialog before = ShadowDialog.getLatestDialog();
        desk.push(PacketTypes.FIELD_UPDATE, 0, "k1|1|150");
        ReportingToggle.send(new Message2(70, "auc1"));
        desk.push(PacketTypes.VIEW_UPDATE, 0, 6, 5, "41|0|Отметить", 5, "7|0|Выйти");
        // The relabelled second button proves the VIEW_UPDATE has been handled before the dialog
        // check runs.
        run.await(() -> "Выйти".equals(((Button) activity.findViewById(R.id.b_second_command)).getText().toString()));
        assertSame(before, ShadowDialog.getLatestDialog());

        activity.findViewById(R.id.b_first_command).performClick();
        // The selection carries the first button's command 41, the 30 from tag 4, and the ticked
        // ids in list order.
        ReceivedPacket selection = run.server.awaitPacket(PacketTypes.SELECTION, 2000);
        assertEquals(41, readInt(selection, 0));
        assertEquals(30, readInt(selection, 1));
        assertEquals("r1,r3", strings(selection, 2));

        activity.findViewById(R.id.b_second_command).performClick();
        // The second button, now "Выйти", reports view 6 as closed and finishes the screen.
        assertEquals(6, readInt(run.server.awaitPacket(PacketTypes.VIEW_CLOSED, 2000), 0));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void oneRowSelectionClosesTheScreenWithIt() throws Exception {
        // Tag 14 repeats the select command 42. For this screen the test expects one selection to
        // both send the selection and finish with a result.
        desk.push(PacketTypes.VIEW, 0, 12, 1, 1, 2, "Адрес", 4, 24, 7, "42|0|Выбрать", 13, "42|0|Выбрать",
                14, 42, 8, "p1|Пушкина 2");
        ActivityCustomizing activity = open(12);
        activity.findViewById(R.id.b_first_command).performClick();
        ReceivedPacket selection = run.server.awaitPacket(PacketTypes.SELECTION, 2000);
        assertEquals(42, readInt(selection, 0));
        assertEquals("p1", strings(selection, 2));
        assertTrue(activity.isFinishing());
        // The result intent tells the caller it holds a selection and lists the selected ids, here
        // just p1.
        Intent result = org.robolectric.Shadows.shadowOf(activity).getResultIntent();
        assertTrue(result.getBooleanExtra("is_select_result", false));
        assertEquals("p1", result.getStringArrayExtra("selected_items")[0]);
    }

    @Test
    public void formFillsWhenListAndCommandRepliesArriveAndCellsSendTheirKeys() throws Exception {
        desk.addListRow(94, "z1", "Центр", 3);
        desk.addListRow(94, "z2", "Север", 4);
        desk.setValue(95, "bal", "Баланс 100", 100);
        // Kind 2 lays the screen out as a grid. "94|0" points at the two queued rows of list 94,
        // and "95|bal|0" points at value 95 under key "bal".
        desk.push(PacketTypes.VIEW, 0, 7, 1, 2, 2, "Меню", 4, 40, 13, "43|0|Выбрать", 16, "94|0", 17, "95|bal|0");
        ActivityCustomizing activity = open(7);
        AdapterView<?> grid = activity.findViewById(R.id.cg_lv_content);
        // The value cell makes the app ask for its key "bal", which arrives as string field 1 of a
        // COMMAND_REQUEST.
        assertEquals("bal", run.server.awaitPacket(PacketTypes.COMMAND_REQUEST, 2000).string(1));
        // The wait ends once cell 0 shows the value's text, cell 1 shows the first list row, and
        // item 3 is null.
        run.await(() -> grid.getAdapter().getItem(3) == null
                && "Баланс 100".equals(String.valueOf(grid.getAdapter().getItem(0)))
                && "Центр".equals(String.valueOf(grid.getAdapter().getItem(1))));
        // Cells 1 and 2 are the rows z1 and z2. Each tap sends command 43 with the 40 from tag 4
        // and that row's id.
        for (int cell = 1; cell <= 2; cell++) {
            grid.performItemClick(row(grid, cell), cell, cell);
            ReceivedPacket selection = run.server.awaitPacket(PacketTypes.SELECTION, 2000);
            assertEquals(43, readInt(selection, 0));
            assertEquals(40, readInt(selection, 1));
            assertEquals("z" + cell, strings(selection, 2));
        }
    }

    /**
     * Shared by two tests. The first field, "Имя*", is the one refused when left empty. The 12 in
     * "12|0" comes back as field 0 of the INPUT_QUERY.
     */
    static final Object[] QUERY = {0, 8, 1, 4, 2, "Анкета", 4, 50, 7, "50|0|Отправить",
            19, "3|name|Имя*|", 19, "0|age|Возраст||3", 19, "4|car|Есть авто|0",
            19, "8|extra|Удобства|1|Багаж;Животные;Кресло", 20, "12|0"};

    @Test
    public void inputQueryIsFilledInAndSent() throws Exception {
        desk.push(PacketTypes.VIEW, QUERY);
        ActivityCustomizing activity = open(8);
        ListView list = activity.findViewById(R.id.id_iq_list);
        ((EditText) field(list, 0)).setText("Иван");
        ((EditText) field(list, 1)).setText("30");
        // One tap on the car field turns its sent value from the declared 0 to 1.
        field(list, 2).performClick();
        list.performItemClick(row(list, 3), 3, 3); // the multiple selector: tick two, OK
        android.app.AlertDialog options = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Items 0 and 2 of "Багаж;Животные;Кресло" are ticked. They are shown as "Багаж, Кресло"
        // and sent as the indices 0 and 2.
        options.getListView().performItemClick(null, 0, 0);
        options.getListView().performItemClick(null, 2, 2);
        options.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        run.idle();
        assertEquals("Багаж, Кресло", ((TextView) field(list, 3)).getText().toString());

        activity.findViewById(R.id.iq_b_first_command).performClick();
        ReceivedPacket query = run.server.awaitPacket(PacketTypes.INPUT_QUERY, 2000);
        // This field is read as a short, unlike the int fields elsewhere.
        assertEquals(12, ByteStringReader.readShort(query.field(0)));
        assertEquals("name,age,car,extra", strings(query, 101));
        // Tag 101 carries the keys and tag 100 the values, each in field order. The multiple
        // choice adds one value per ticked item, so four keys give five values.
        assertEquals("Иван,30,1,0,2", strings(query, 100));
        // After the query, the send button's own command 50 follows as a COMMAND.
        assertEquals(50, readInt(run.server.awaitPacket(PacketTypes.COMMAND, 2000), 0));
    }

    @Test
    public void requiredFieldLeftEmptyIsRefused() throws Exception {
        desk.push(PacketTypes.VIEW, QUERY);
        ActivityCustomizing activity = open(8);
        activity.findViewById(R.id.iq_b_first_command).performClick();
        run.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The refusal names the missing field's label at the end of the message text. Neither the
        // query nor the button's command may reach the server.
        assertTrue(((TextView) dialog.findViewById(R.id.id_dm_text)).getText().toString().endsWith(": Имя*"));
        assertNull(run.server.awaitPacket(PacketTypes.INPUT_QUERY, 300));
        assertNull(run.server.awaitPacket(PacketTypes.COMMAND, 10));
    }

    @Test
    public void serverUpdatesAndClosesViews() throws Exception {
        desk.push(PacketTypes.VIEW, 0, 9, 1, 1, 2, "Заказы", 4, 22, 7, "40|0|Взять",
                8, "a|Первый", 18, "d|Платный|k1|1|60|0|100");
        ActivityCustomizing activity = open(9);
        ListView list = activity.findViewById(R.id.cl_lv_content);

        // Operation 3 with key "a" drops row a, and operation 1 adds record c, so the count goes
        // from 2 to 2 with "Новый" at row 1.
        desk.push(PacketTypes.VIEW_UPDATE, 0, 9, 3, "a", 1, ViewsDesk.record("c", "Новый", "", 5));
        run.await(() -> list.getAdapter().getCount() == 2 && "Новый".equals(rowText(list, 1)));
        // A VIEW_TEXT appends a text row after the existing ones, so the count becomes 3.
        desk.push(PacketTypes.VIEW_TEXT, 0, 9, 1, "Сообщение");
        run.await(() -> list.getAdapter().getCount() == 3 && "Сообщение".equals(rowText(list, 2)));
        desk.push(PacketTypes.FIELD_UPDATE, 0, "k1|1|150");
        run.await(() -> "150".equals(((TextView) row(list, 0).findViewById(R.id.text_tag)).getText().toString()));
        desk.push(PacketTypes.VIEW_UPDATE, 0, 9, 5, "44|0|Отказ");
        Button first = activity.findViewById(R.id.b_first_command);
        run.await(() -> "Отказ".equals(first.getText().toString()));

        // A state view over the open list: one floating window, which shows it when pushed again.
        desk.push(PacketTypes.VIEW, 0, 10, 1, 1, 2, "Состояние", 8, "x|Икс", 15, (byte) 1);
        ActivityCustomizing other = open(10, ActivityCustomizing_ForStateView.class);
        // The same view id pushed again refills the open window, and nextStarted confirms no
        // second activity was started.
        desk.push(PacketTypes.VIEW, 0, 10, 1, 1, 2, "Состояние", 8, "y|Игрек", 15, (byte) 1);
        run.await(() -> "Игрек".equals(rowText((ListView) other.findViewById(R.id.cl_lv_content), 0)));
        assertNull(nextStarted());

        // A VIEW_CLOSE naming view 9 finishes the list. The one with no fields then finishes the
        // state view left open.
        desk.push(PacketTypes.VIEW_CLOSE, 0, 9);
        run.await(activity::isFinishing);
        desk.push(PacketTypes.VIEW_CLOSE);
        run.await(other::isFinishing);
    }

    @Test
    public void updatedRowMovesToItsOrderAndRemovedRowDrawsBlank() throws Exception {
        desk.push(PacketTypes.VIEW, 0, 9, 1, 1, 2, "Заказы", 4, 22, 8, "a|Первый");
        ActivityCustomizing activity = open(9);
        ListView list = activity.findViewById(R.id.cl_lv_content);
        // The fourth record argument orders the rows. Giving b the value 5, higher than c's 2,
        // moves it below c.
        desk.push(PacketTypes.VIEW_UPDATE, 0, 9, 1, ViewsDesk.record("b", "Второй", "", 1), 1, ViewsDesk.record("c", "Третий", "", 2));
        run.await(() -> list.getAdapter().getCount() == 3);
        desk.push(PacketTypes.VIEW_UPDATE, 0, 9, 2, ViewsDesk.record("b", "Второй", "", 5));
        run.await(() -> "Третий".equals(rowText(list, 1)) && "Второй".equals(rowText(list, 2)));

        desk.push(PacketTypes.VIEW_UPDATE, 0, 9, 3, "b");
        run.await(() -> list.getAdapter().getCount() == 2);
        // The adapter still builds a row at the old last position, but it is GONE and so draws
        // blank.
        assertEquals(View.GONE, row(list, 2).getVisibility());
    }

    @Test
    public void alertShowsTextAndButtonsAndSendsTappedCommand() throws Exception {
        // Kind 6 is an alert. The 27 after tag 4 is the value the commands send, tag 27 carries
        // the text, and tags 28 and 29 carry the two buttons.
        desk.push(PacketTypes.VIEW, 0, 11, 1, 6, 4, 27, 27, "Выйти на линию?", 28, "61|0|Да", 29, "62|0|Нет");
        ActivityCustomizing activity = open(11);
        assertEquals("Выйти на линию?", ((TextView) activity.findViewById(R.id.ca_v_content_text)).getText().toString());
        Button first = activity.findViewById(R.id.ca_b_first_command);
        Button second = activity.findViewById(R.id.ca_b_second_command);
        assertEquals("Да", first.getText().toString());
        assertEquals("Нет", second.getText().toString());
        assertTrue(first.getVisibility() == View.VISIBLE && second.getVisibility() == View.VISIBLE);
        second.performClick();
        ReceivedPacket command = run.server.awaitPacket(PacketTypes.COMMAND, 2000);
        // The tapped second button sends its command 62 with the 27 from tag 4.
        assertEquals(62, readInt(command, 0));
        assertEquals(27, readInt(command, 1));
    }
}
