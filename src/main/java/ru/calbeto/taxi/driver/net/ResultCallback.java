/*
 * Callback that receives one Answer each time onResult is called.
 */
package ru.calbeto.taxi.driver.net;

public interface ResultCallback {
    void onResult(Answer answer);
}
