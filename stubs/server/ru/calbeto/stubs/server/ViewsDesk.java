/*
 * Stand-in for the dispatch server's screens (stubs/, not the app's code): pushes the screens and
 * their updates that a test or an operator builds (VIEW, VIEW_UPDATE, VIEW_TEXT, FIELD_UPDATE,
 * VIEW_CLOSE), and answers the terminal's list requests (123) and command requests (124) from its
 * own lists and values. The terminal's commands, selections, input forms and closed screens are
 * only logged by DispatchServer.
 */
package ru.calbeto.stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public class ViewsDesk {
    final DispatchServer server;
    /** List id to its results, "key|text|param" each. */
    final Map<Integer, List<String>> lists = new ConcurrentHashMap<>();
    /** "listId:key" to the command's result "text|param". */
    final Map<String, String> values = new ConcurrentHashMap<>();

    ViewsDesk(final DispatchServer server) {
        this.server = server;
    }

    static ViewsDesk install(final DispatchServer server) {
        final ViewsDesk desk = new ViewsDesk(server);
        server.on(PacketTypes.LIST_REQUEST, (session, packet) -> {
            if (desk.lists.containsKey(ByteStringReader.readInt(packet.field(0)))) {
                session.send(desk.answerList(packet));
            }
        });
        server.on(PacketTypes.COMMAND_REQUEST, (session, packet) -> session.send(desk.answerCommand(packet)));
        return desk;
    }

    public void addListRow(final int listId, final String key, final String text, final int param) {
        lists.computeIfAbsent(listId, id -> new CopyOnWriteArrayList<>()).add(key + "|" + text + "|" + param);
    }

    public void setValue(final int listId, final String key, final String text, final int param) {
        values.put(listId + ":" + key, text + "|" + param);
    }

    /** The rows of the asked list (none for an unknown one). */
    DataPacket answerList(final ReceivedPacket request) {
        final int listId = ByteStringReader.readInt(request.field(0));
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, listId));
        for (final String row : lists.getOrDefault(listId, new Vector<>())) {
            fields.addElement(ByteStringReader.encode(1, row));
        }
        return new DataPacket(PacketTypes.LIST_REPLY, fields);
    }

    /** The value kept for the list and key; an unknown one is empty. */
    DataPacket answerCommand(final ReceivedPacket request) {
        final int listId = ByteStringReader.readInt(request.field(0));
        final String key = request.string(1);
        final String[] value = values.getOrDefault(listId + ":" + key, "|0").split("\\|", 2);
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, listId));
        fields.addElement(ByteStringReader.encode(1, key));
        fields.addElement(ByteStringReader.encode(2, value[0]));
        fields.addElement(ByteStringReader.encode(3, Integer.parseInt(value[1])));
        return new DataPacket(PacketTypes.COMMAND_REPLY, fields);
    }

    /**
     * Pushes a packet to the terminal: fields as tag, value pairs (Integer, Short, Byte, String, or
     * byte[] a ready payload such as record()).
     */
    public void push(final int type, final Object... tagValues) throws IOException {
        final Vector fields = new Vector();
        for (int i = 0; i < tagValues.length; i += 2) {
            final int tag = (Integer) tagValues[i];
            final Object value = tagValues[i + 1];
            if (value instanceof Integer) {
                fields.addElement(ByteStringReader.encode(tag, (int) (Integer) value));
            } else if (value instanceof Short) {
                fields.addElement(ByteStringReader.encode(tag, (short) (Short) value));
            } else if (value instanceof Byte) {
                fields.addElement(ByteStringReader.encode(tag, (byte) (Byte) value));
            } else if (value instanceof byte[]) {
                final byte[] payload = (byte[]) value;
                fields.addElement(ByteBuffer.allocate(4 + payload.length).putShort((short) tag)
                        .putShort((short) payload.length).put(payload).array());
            } else {
                fields.addElement(ByteStringReader.encode(tag, value.toString()));
            }
        }
        server.push(new DataPacket(type, fields));
    }

    /** A row as the terminal's OrderRecord reads it: name, status, cost, time, address, note, index. */
    public static byte[] record(final String name, final String address, final String note, final int index) throws IOException {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF(name);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeUTF(address);
        out.writeUTF(note);
        out.writeInt(index);
        return bytes.toByteArray();
    }
}
