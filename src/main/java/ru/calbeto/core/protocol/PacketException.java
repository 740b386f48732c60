/*
 * Checked exception that carries only a message; IncomingPacket.parse throws it on truncated field
 * data.
 */
package ru.calbeto.core.protocol;

/**
 * A packet that cannot be built or parsed.
 */
public class PacketException extends Exception {
    public PacketException(final String message) {
        super(message);
    }
}
