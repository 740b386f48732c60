/*
 * Holds a packet type, a local-time stamp and an optional Vector of field blocks that are already
 * encoded. buildFields hands out a copy so Frame.write can size the blocks and send them, and
 * subclasses may start from the empty constructor and override it.
 */
package ru.calbeto.core.protocol;

import java.util.TimeZone;
import java.util.Vector;

/**
 * An outgoing packet: its type, timestamp and the field blocks of {@link #buildFields()}, written
 * by {@link Frame#write}.
 */
public class DataPacket {
    protected int packetType;
    protected long timestamp;
    private Vector fields;

    protected DataPacket() {
    }

    /** A packet of the given fields (byte[] blocks from ByteStringReader), stamped with local wall time. */
    public DataPacket(final int packetType, final Vector fields) {
        this.packetType = packetType;
        // getRawOffset leaves out daylight saving, so in a UTC+3 zone 10,800,000 ms are added in
        // every season.
        this.timestamp = System.currentTimeMillis() + TimeZone.getDefault().getRawOffset();
        this.fields = fields;
    }

    /** A fresh Vector of byte[] field blocks; null if the packet cannot be built. */
    protected Vector buildFields() {
        return fields == null ? new Vector() : new Vector(fields);
    }
}
