/*
 * Callback that ErrorReporter2.reportError calls with the message and exception text.
 */
package ru.calbeto.taxi.driver.util;

public interface LogListener {

	public void onMessage(String message);

}
