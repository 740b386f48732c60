/*
 * Two-value enum; fromCode never returns null, so callers need no fallback for unknown codes.
 */
package ru.calbeto.taxi.driver.app.types;

/**
 * How a prize trip is won: the whole fare (TOTAL, code 0) or a percentage of it (PERCENT, code 1).
 */
public enum WinTripType {
    TOTAL,
    PERCENT;

    /** The type of the server's code; codes other than 1 are TOTAL. */
    public static WinTripType fromCode(byte code) {
        return code == 1 ? PERCENT : TOTAL;
    }
}
