/*
 * Collects messages in a single shared list and turns each new one into two popup events. The
 * first closes the popup titled "MultiMessages"; the second posts either a single-message popup or
 * the list popup, chosen by how many messages are kept. getMessages returns the live list, so the
 * list popup sees later additions. Only clear empties it.
 */
package ru.calbeto.taxi.driver.ui;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import ru.calbeto.monitor.message.Message2;
import ru.calbeto.monitor.message.ReportingToggle;
import ru.calbeto.taxi.driver.menu.MultiMessagesMenuItem;
import ru.calbeto.taxi.driver.menu.TitledMenuItem;
import ru.calbeto.taxi.driver.menu.model.Placeholder;

/**
 * Keeps the dispatcher's text messages that have no display timeout and shows them: each new
 * message closes the open popup (67) and opens (66) the message popup when it is the only one
 * kept, else the message list popup with every message kept so far. clear() empties the list.
 */
public class MessageDispatcher {
    /**
     * Created lazily on the first getInstance call. That method is synchronized, so concurrent
     * first calls still share one instance.
     */
    private static MessageDispatcher instance;
    /**
     * A Vector, so each add and clear is synchronized on its own.
     */
    private final List<MessageItem> messages = new Vector<MessageItem>();

    public static synchronized MessageDispatcher getInstance() {
        if (instance == null)
            instance = new MessageDispatcher();
        return instance;
    }

    public void dispatch(String sender, String text) {
        // Formats the arrival time as hours and minutes in the default locale. A new formatter is
        // made on every call, so none is shared between threads.
        String time = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        messages.add(new MessageItem(sender, text, time));
        // Closes any open message list first, so only one message popup is left after the post
        // below.
        ReportingToggle.send(new Message2(67, "MultiMessages"));
        // Example: the first message opens a titled popup with its sender and text; the second
        // opens the list popup holding both. After clear, the next message counts as the first
        // again.
        ReportingToggle.send(new Message2(66, messages.size() == 1 ? new TitledMenuItem(sender, text)
                : new MultiMessagesMenuItem(new Placeholder())));
    }

    public List<MessageItem> getMessages() {
        return messages;
    }

    public void clear() {
        messages.clear();
    }
}
