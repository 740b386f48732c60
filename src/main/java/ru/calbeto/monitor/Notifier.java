package ru.calbeto.monitor;

/**
 * Receiver of user messages; showTimedMessage takes a sender, a text and a timeout.
 */
public interface Notifier {
	public abstract void onWarning(String message);

	public abstract void send(String message);

	public abstract void showTimedMessage(String sender, String text, int timeout);

	public abstract void onError(String message);

	public abstract void onInfo(String message);

	public abstract void postInfo(String message);
}
