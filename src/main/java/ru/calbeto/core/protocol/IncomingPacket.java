/*
 * Walks a frame's field bytes block by block. Each 4-byte header gives the tag and the payload
 * length, and the whole block goes to parseField, which subclasses override to pick out their
 * tags. Empty data means no fields, and a header or payload that runs past the end throws
 * PacketException.
 */
package ru.calbeto.core.protocol;

import java.util.Arrays;
import java.util.Hashtable;

/**
 * A received packet body: splits the fields bytes of a frame into field blocks (each with its
 * 4-byte header) and hands each to {@link #parseField}. The base ignores every field.
 */
public class IncomingPacket {
    public IncomingPacket(final byte[] data) throws PacketException {
        // parseField runs inside this constructor, before a subclass's own field initializers have
        // run.
        parse(data);
    }

    protected void parse(final byte[] data) throws PacketException {
        int pos = 0;
        while (pos < data.length) {
            if (pos + 4 > data.length) {
                throw new PacketException("Truncated field header at " + pos);
            }
            final int tag = ((data[pos] & 0xff) << 8) | (data[pos + 1] & 0xff);
            // For example, at pos 0 the bytes 00 05 00 02 give tag 5 and end 6. That is a 6-byte
            // block with the 2-byte payload at offset 4.
            final int end = pos + 4 + (((data[pos + 2] & 0xff) << 8) | (data[pos + 3] & 0xff));
            if (end > data.length) {
                throw new PacketException("Truncated field " + tag);
            }
            parseField(tag, Arrays.copyOfRange(data, pos, end));
            pos = end;
        }
    }

    protected void parseField(final int kind, final byte[] data) throws PacketException {
    }

    public Hashtable getFields() {
        return null;
    }
}
