package ru.calbeto.core.protocol;

/**
 * Packet types on the wire, the same for the terminal and the dispatch server.
 */
public final class PacketTypes {
    /** Login request, {@code AuthPacket}. */
    public static final int AUTH = 40;
    /** Answer to AUTH, read by {@code PacketDecoder}: tag 0 is 0 on success, else tag 89 holds the error text. */
    public static final int CONFIG = 41;
    /** A GPS fix from the terminal: tags 0 latitude, 1 longitude, 2 speed (double), 3 time (long), 4 bearing (int), 5 reset (byte). */
    public static final int COORDINATES = 42;

    private PacketTypes() {
    }
}
