/*
 * Message of type 51 carrying host, port, token and version, plus an optional payload, client id
 * and extra payload; the four-argument constructor leaves those three null.
 */
package ru.calbeto.monitor.message;

public class AuthRequest extends Message2 {
	public String host;
	public int port;
	public String token;
	public int version;
	public Payload payload;

	public String clientId = null;
	public Payload extra = null;

	public AuthRequest(String host, int port, String token, int version) {
		this(host, port, token, version, null, null, null);
	}

	public AuthRequest(String host, int port, String token, int version, Payload payload, String clientId, Payload extra) {
		super(51);
		this.host = host;
		this.port = port;
		this.token = token;
		this.version = version;
		this.payload = payload;
		this.clientId = clientId;
		this.extra = extra;
	}
}
