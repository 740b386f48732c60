package ru.calbeto.monitor;

/**
 * Receiver of user messages; warnWithPort takes a second text and a port index.
 */
public interface Notifier {
	public abstract void warn(String message);

	public abstract void say(String message);

	public abstract void warnWithPort(String message, String sayMessage, int portIndex);

	public abstract void sayError(String message);

	public abstract void sayShort(String message);

	public abstract void sayVeryShort(String message);
}
