/*
 * Stand-in for the dispatch server (stubs/, not the app's code): one packet the stand-in got from
 * the terminal, with its field blocks in order.
 */
package ru.calbeto.stubs.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import ru.calbeto.core.protocol.ByteStringReader;
import ru.calbeto.core.protocol.Frame;
import ru.calbeto.core.protocol.IncomingPacket;
import ru.calbeto.core.protocol.PacketException;

public class ReceivedPacket {
    public final int type;
    public final long timestamp;
    /** Whole field blocks ([tag][length][payload]), read them with ByteStringReader. */
    public final List<byte[]> fields = new ArrayList<>();
    boolean taken;

    ReceivedPacket(final Frame frame) throws PacketException {
        type = frame.packetType;
        timestamp = frame.timestamp;
        final List<byte[]> blocks = fields;
        new IncomingPacket(frame.fields) {
            @Override
            protected void parseField(final int kind, final byte[] data) {
                blocks.add(data);
            }
        };
    }

    /** The first block with this tag, or null. */
    public byte[] field(final int tag) {
        for (final byte[] block : fields) {
            if (tag(block) == tag) {
                return block;
            }
        }
        return null;
    }

    public String string(final int tag) {
        final byte[] block = field(tag);
        return block == null ? null : ByteStringReader.readString(block);
    }

    private static int tag(final byte[] block) {
        return ByteBuffer.wrap(block).getShort(0) & 0xffff;
    }

    /** Type and fields; a payload shows as a string, byte, short, int or long by its length. */
    @Override
    public String toString() {
        final StringBuilder text = new StringBuilder("type=" + type);
        for (final byte[] block : fields) {
            text.append(' ').append(tag(block)).append('=');
            final ByteBuffer payload = ByteBuffer.wrap(block, 4, block.length - 4);
            final int length = block.length - 4;
            if (length >= 2 && (payload.getShort(4) & 0xffff) == length - 2) {
                text.append('"').append(new String(block, 6, length - 2, StandardCharsets.UTF_8)).append('"');
            } else if (length == 1) {
                text.append(block[4]);
            } else if (length == 2) {
                text.append(payload.getShort());
            } else if (length == 4) {
                text.append(payload.getInt());
            } else if (length == 8) {
                text.append(payload.getLong());
            } else {
                for (int i = 4; i < block.length; i++) {
                    text.append(String.format("%02x", block[i]));
                }
            }
        }
        return text.toString();
    }
}
