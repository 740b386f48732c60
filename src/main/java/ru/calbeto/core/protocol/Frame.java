/*
 * Reads and writes length-prefixed frames over data streams. read takes the 4-byte length and
 * checks that it covers the 10-byte type and timestamp header, then keeps the rest as raw field
 * bytes for IncomingPacket. write asks the packet for its blocks and sums them into the length
 * first. It then sends the whole frame while holding the stream's lock.
 */
package ru.calbeto.core.protocol;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One frame on the wire, both directions: [int bodyLength][short packetType][long timestamp][fields],
 * where bodyLength counts every byte after itself.
 */
public final class Frame {
    public final int packetType;
    public final long timestamp;
    /** The field blocks, for {@link IncomingPacket}. */
    public final byte[] fields;

    private Frame(final int packetType, final long timestamp, final byte[] fields) {
        this.packetType = packetType;
        this.timestamp = timestamp;
        this.fields = fields;
    }

    /** Blocks until a whole frame is read; EOFException when the peer has closed. */
    public static Frame read(final DataInputStream in) throws IOException {
        final int length = in.readInt();
        // The 10 bytes are the 2-byte type plus the 8-byte timestamp. A length of exactly 10 is a
        // frame with no fields.
        if (length < 10) {
            throw new IOException("Bad frame length " + length);
        }
        // The mask keeps types above 32767 positive.
        final int packetType = in.readShort() & 0xffff;
        final long timestamp = in.readLong();
        final byte[] fields = new byte[length - 10];
        in.readFully(fields);
        return new Frame(packetType, timestamp, fields);
    }

    /** Writes the packet as one frame; false (nothing written) when its fields cannot be built. */
    public static boolean write(final DataOutputStream out, final DataPacket packet) throws IOException {
        final Vector blocks = packet.buildFields();
        if (blocks == null) {
            return false;
        }
        // The length has to go out before the blocks, so the sizes are summed in a first pass. For
        // example, blocks of 8 and 12 bytes give 30.
        int length = 10;
        for (final Enumeration e = blocks.elements(); e.hasMoreElements(); ) {
            length += ((byte[]) e.nextElement()).length;
        }
        // Holding the stream's lock stops frames from several threads from interleaving. The
        // sizing stays outside the lock.
        synchronized (out) {
            out.writeInt(length);
            out.writeShort(packet.packetType);
            out.writeLong(packet.timestamp);
            for (final Enumeration e = blocks.elements(); e.hasMoreElements(); ) {
                out.write((byte[]) e.nextElement());
            }
            out.flush();
        }
        return true;
    }
}
