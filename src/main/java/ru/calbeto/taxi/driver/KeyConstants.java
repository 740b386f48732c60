/*
 * Constant holder for two integer keys of the server parameter table; the class cannot be
 * instantiated.
 */
package ru.calbeto.taxi.driver;

/**
 * Keys of the server parameter table that have names: PacketDecoder stores tags 78 and 79 under
 * them and ServerConfig.applyServerParams reads them back. 75 and 76 are the keys the other tags
 * leave free.
 */
public final class KeyConstants {
    /** Tag 78, a boolean. */
    public static final int FLAG_KEY = 75;
    /** Tag 79, a string. */
    public static final int VALUE_KEY = 76;

    private KeyConstants() {
    }
}
