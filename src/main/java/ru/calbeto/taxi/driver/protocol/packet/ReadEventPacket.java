/*
 * Builds a READ_EVENT packet whose single field is the ticket id, encoded by
 * ByteStringReader.encode with 0 as the first argument.
 */
package ru.calbeto.taxi.driver.protocol.packet;

import java.util.Vector;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.DataPacket;
import ru.calbeto.core.protocol.PacketTypes;

/**
 * Outgoing packet telling the dispatch server that the driver has read a service-desk ticket.
 */
public class ReadEventPacket extends DataPacket {
    public ReadEventPacket(final int id) {
        super(PacketTypes.READ_EVENT, vectorOf(ByteStringReader.encode(0, id)));
    }

    private static Vector vectorOf(final byte[] field) {
        // The Vector gives DataPacket its field list, which here holds one element.
        final Vector fields = new Vector();
        fields.addElement(field);
        return fields;
    }
}
