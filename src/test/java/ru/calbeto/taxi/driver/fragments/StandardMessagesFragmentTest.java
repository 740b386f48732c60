/*
 * Checks the driver's message screen end to end. A state pushed through
 * DriverInfoFragmentTest.pushState puts a command in the main screen's menu tab, and tapping it
 * starts ActivityCustomizing with the message list, which the test builds from the started intent.
 * A ready-made message is inserted at the cursor and sent, and a typed one is sent as is. An empty
 * one raises an error dialog and sends no packet.
 */
package ru.calbeto.taxi.driver.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ru.calbeto.core.protocol.PacketTypes;
import ru.calbeto.stubs.server.ReceivedPacket;
import ru.calbeto.taxi.driver.activity.ActivityCustomizing;
import ru.calbeto.taxi.driver.maxima.org338.disp2.R;
import ru.calbeto.taxi.driver.service.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StandardMessagesFragmentTest {
    /**
     * Created inside the test and stopped by tearDown.
     */
    AppRun run;

    @After
    public void tearDown() throws Exception {
        run.stop();
    }

    @Test
    public void sendsStandardAndTypedMessagesAndRefusesAnEmptyOne() throws Exception {
        run = new AppRun();
        run.start(true);
        DriverInfoFragmentTest.pushState(run, 3, 14);
        // the driver taps the state's command 37 in the main screen's menu tab
        TabHost tabs = (TabHost) run.activity.get().findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag("menu");
        run.idle();
        GridView menu = (GridView) run.activity.get().findViewById(R.id.menu_items);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // Waits for the menu command to start ActivityCustomizing; peek leaves the intent queued
        // for the next line to take.
        run.await(() -> shadowOf(run.activity.get()).peekNextStartedActivity().getComponent().getClassName()
                .equals(ActivityCustomizing.class.getName()));
        Intent opened = shadowOf(run.activity.get()).getNextStartedActivity();
        assertEquals(ActivityCustomizing.class.getName(), opened.getComponent().getClassName());
        ActivityCustomizing dialog = Robolectric.buildActivity(ActivityCustomizing.class, opened).setup().get();
        ListView list = (ListView) dialog.findViewById(R.id.id_sm_list);
        EditText text = (EditText) dialog.findViewById(R.id.id_sm_message);
        TextView send = (TextView) dialog.findViewById(R.id.id_sm_btn_send);
        // Waits until the list holds three messages and the send button shows its label.
        run.await(() -> list.getAdapter().getCount() == 3 && "Отправить".equals(send.getText().toString()));

        // a ready-made message goes in at the cursor
        text.setText("Клиент: ");
        // Position 8 is the end of 'Клиент: ', so the chosen message is appended after it.
        text.setSelection(8);
        list.performItemClick(null, 1, 0);
        assertEquals("Клиент: Стою в пробке", text.getText().toString());
        send.performClick();
        ReceivedPacket message = run.server.awaitPacket(PacketTypes.DRIVER_MESSAGE, 3000);
        assertEquals("Клиент: Стою в пробке", message.string(0));

        text.setText("Подъезжаю");
        send.performClick();
        assertEquals("Подъезжаю", run.server.awaitPacket(PacketTypes.DRIVER_MESSAGE, 3000).string(0));

        text.setText("");
        send.performClick();
        run.idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) shown.findViewById(R.id.id_dm_text)).getText().toString().contains("Текст сообщения отсутствует"));
        // No packet arrives within 300 ms for the empty message.
        assertNull(run.server.awaitPacket(PacketTypes.DRIVER_MESSAGE, 300));
    }
}
