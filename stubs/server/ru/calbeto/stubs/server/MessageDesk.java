/*
 * Stand-in for the dispatcher's desk (stubs/, not the app's code): what the dispatcher types for the
 * driver goes to the connected terminal as one SERVER_MESSAGE packet (140): tag 0 the message type,
 * tag 1 its text.
 */
package ru.calbeto.stubs.server;

import java.io.IOException;
import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

public final class MessageDesk {
    private MessageDesk() {
    }

    /** Sends the message to the terminal connected last. */
    public static void send(final DispatchServer server, final int type, final String text) throws IOException {
        final Vector fields = new Vector();
        fields.addElement(ByteStringReader.encode(0, type));
        if (text != null) {
            fields.addElement(ByteStringReader.encode(1, text));
        }
        server.push(new DataPacket(PacketTypes.SERVER_MESSAGE, fields));
    }
}
