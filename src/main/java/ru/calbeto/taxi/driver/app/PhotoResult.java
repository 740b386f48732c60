/*
 * Immutable result of the photo upload; type holds one of the two constants below.
 */
package ru.calbeto.taxi.driver.app;

/**
 * The outcome of setting the driver's photo (the body of message 45): SUCCESS, or ERROR with the
 * text to show.
 */
public class PhotoResult {
    public static final int SUCCESS = 0;
    public static final int ERROR = 1;

    public final int type;
    public final String message;

    public PhotoResult(int type, String message) {
        this.type = type;
        this.message = message;
    }
}
