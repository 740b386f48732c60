/*
 * Plain mutable message object. The constructors set only type and body, so target stays null and
 * arg stays 0.
 */
package ru.calbeto.monitor.message;

/**
 * A message of the app's bus: its type code, its body, the activity class it is meant for (null:
 * every activity) and an extra int.
 */
public class Message2 {
	public int type;
	public Object body;
	public Class target;
	public int arg;

	public Message2(int type) {
		this(type, null);
	}

	public Message2(int type, Object body) {
		this.type = type;
		this.body = body;
	}
}
