/*
 * Result of an operation: a success flag, a message and a detail.
 */
package ru.calbeto.taxi.driver.net;

public class Answer {
    public boolean success;
    public String message;
    public String detail;

    /**
     * Always a failure, with an empty message and only the detail filled in.
     */
    public Answer(String detail) {
        this(false, "", detail);
    }

    public Answer(boolean success, String message) {
        this(success, message, "");
    }

    public Answer(boolean success, String message, String detail) {
        this.success = success;
        this.message = message;
        this.detail = detail;
    }
}
