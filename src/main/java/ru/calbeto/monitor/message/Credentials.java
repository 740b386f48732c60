/*
 * Message of type 57 holding a login and password, read back through its getters.
 */
package ru.calbeto.monitor.message;

public final class Credentials extends Message2 {

	String login;
	String password;

	public Credentials(String login, String password) {
		super(57);

		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

}
