/*
 * Plain pair of a timestamp and a text, both public and mutable.
 */
package ru.calbeto.monitor.message;

public class TimedText {
	public long timestamp;
	public String text;

	public TimedText(long timestamp, String text) {
		this.timestamp = timestamp;
		this.text = text;
	}
}
