package ru.calbeto.monitor;

/**
 * Receiver of user messages; sendWithPort takes a sender, a text and a timeout.
 */
public interface Notifier {
	public abstract void onWarning(String message);

	public abstract void send(String message);

	public abstract void sendWithPort(String sender, String command, int timeout);

	public abstract void onError(String message);

	public abstract void onInfo(String message);

	public abstract void onClose(String message);
}
