/*
 * Stand-in for the dispatch server's order desk (stubs/, not the app's code): builds the packets
 * with which the dispatch server offers an order, asks to confirm an auction and asks for the
 * client's sign; the stand-in pushes them to the terminal and logs its answers like every packet.
 */
package ru.calbeto.stubs.server;

import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public final class OrdersDesk {
    private OrdersDesk() {
    }

    /** An order offer: its key, address text, answer time in seconds and time choices "id|label". */
    public static DataPacket offer(final String name, final String title, final int seconds, final int selectedId,
                                   final int code, final int priority, final String... choices) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, name));
        fields.addElement(ByteStringReader.encode(1, title));
        fields.addElement(ByteStringReader.encode(2, seconds));
        for (final String choice : choices) {
            fields.addElement(ByteStringReader.encode(3, choice));
        }
        fields.addElement(ByteStringReader.encode(4, selectedId));
        fields.addElement(ByteStringReader.encode(5, code));
        fields.addElement(ByteStringReader.encode(6, choices.length));
        fields.addElement(ByteStringReader.encode(7, priority));
        return new DataPacket(PacketTypes.ORDER_OFFER, fields);
    }

    /** An auction to confirm: two choices "id|label", its time in seconds, kind, code and level. */
    public static DataPacket auction(final String name, final String label, final String first, final String second,
                                     final int seconds, final int kind, final int code, final int level) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, name));
        fields.addElement(ByteStringReader.encode(1, label));
        fields.addElement(ByteStringReader.encode(2, first));
        fields.addElement(ByteStringReader.encode(3, second));
        fields.addElement(ByteStringReader.encode(4, seconds));
        fields.addElement(ByteStringReader.encode(5, kind));
        fields.addElement(ByteStringReader.encode(6, code));
        fields.addElement(ByteStringReader.encode(7, level));
        return new DataPacket(PacketTypes.AUCTION_CONFIRM, fields);
    }

    /** Asks the terminal for the client's sign. */
    public static DataPacket clientSign(final String clientId) {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, clientId));
        return new DataPacket(PacketTypes.CLIENT_SIGN_REQUEST, fields);
    }
}
