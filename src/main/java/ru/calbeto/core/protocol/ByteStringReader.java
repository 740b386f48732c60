/*
 * Encodes typed values into field blocks and reads them back from whole blocks. Every encode
 * overload builds only the payload (fixed-width big-endian numbers, or length-prefixed UTF-8 text)
 * and hands it to field, which puts the tag and payload length in front. Every reader skips that
 * 4-byte header, so it must get the block exactly as IncomingPacket.parse cuts it. The readers
 * check neither tag nor length, so the caller picks the reader that matches the tag.
 */
package ru.calbeto.core.protocol;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Field codec. A field is [short tag][short payloadLength][payload], big-endian; a string payload
 * is [short n][n bytes UTF-8], a boolean one byte 1 or 0. The readers take a whole field and read
 * its payload at offset 4.
 */
public final class ByteStringReader {
    private ByteStringReader() {
    }

    public static byte[] encode(final int tag, final String value) {
        final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        // The payload is the 2-byte length followed by the bytes. For example, "ab" gives 00 02 61
        // 62, which makes an 8-byte block once the header is added.
        final ByteBuffer buffer = ByteBuffer.allocate(2 + bytes.length);
        buffer.putShort((short) bytes.length).put(bytes);
        return field(tag, buffer.array());
    }

    public static byte[] encode(final int tag, final int value) {
        return field(tag, ByteBuffer.allocate(4).putInt(value).array());
    }

    public static byte[] encode(final int tag, final byte value) {
        return field(tag, new byte[]{value});
    }

    public static byte[] encode(final int tag, final short value) {
        return field(tag, ByteBuffer.allocate(2).putShort(value).array());
    }

    public static byte[] encode(final int tag, final long value) {
        return field(tag, ByteBuffer.allocate(8).putLong(value).array());
    }

    public static byte[] encode(final int tag, final double value) {
        return field(tag, ByteBuffer.allocate(8).putDouble(value).array());
    }

    /** A form field's value as a string field. */
    public static byte[] encodeField(final int tag, final String value) {
        return encode(tag, value);
    }

    /**
     * writeShort keeps only the low 16 bits of tag and length. A ByteArrayOutputStream underneath
     * never throws IOException, so the catch only satisfies the checked signature.
     */
    private static byte[] field(final int tag, final byte[] payload) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream(4 + payload.length);
        final DataOutputStream out = new DataOutputStream(bytes);
        try {
            out.writeShort(tag);
            out.writeShort(payload.length);
            out.write(payload);
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }

    public static int readInt(final byte[] data) {
        return ByteBuffer.wrap(data).getInt(4);
    }

    public static byte readByte(final byte[] data) {
        return data[4];
    }

    public static short readShort(final byte[] data) {
        return ByteBuffer.wrap(data).getShort(4);
    }

    public static long readLong(final byte[] data) {
        return ByteBuffer.wrap(data).getLong(4);
    }

    public static double readDouble(final byte[] data) {
        return ByteBuffer.wrap(data).getDouble(4);
    }

    public static boolean readBoolean(final byte[] data) {
        return data[4] != 0;
    }

    public static String readString(final byte[] data) {
        return readString(data, 4);
    }

    /** A string of [short n][n bytes] at the offset. */
    public static String readString(final byte[] data, final int offset) {
        // The & 0xffff reads the length as unsigned, so lengths from 32768 to 65535 do not turn
        // negative. The offset points at the length short, and the text starts 2 bytes after it.
        final int length = ByteBuffer.wrap(data).getShort(offset) & 0xffff;
        return new String(data, offset + 2, length, StandardCharsets.UTF_8);
    }

    public static String readStringAt(final byte[] data, final int offset) {
        return readString(data, offset);
    }
}
