/*
 * Posts a type 43 message carrying true or false to the service manager to turn reporting on or
 * off.
 */
package ru.calbeto.monitor.message;

public final class ReportingToggle {

	public static void enableReporting() {
		send(new Message2(43, new Boolean(true)));
	}

	public static final void send(Message2 m) {
		ru.calbeto.taxi.driver.service.ServiceManager.getInstance().postMessage(m);
	}

	public static void disableReporting() {
		send(new Message2(43, new Boolean(false)));
	}

}
