/*
 * Bus message with the fixed type 59. It carries a request code that a PermissionResult can echo,
 * the permissions, a rationale text and the subset that is asked for again.
 */
package ru.calbeto.monitor.message;

/**
 * Asks the activity in front (or target) for Android permissions: 59. watched permissions are asked
 * again until granted.
 */
public class PermissionRequest extends Message2 {
	public int requestCode;
	public String[] permissions;
	public String rationale;
	public String[] watched;

	public PermissionRequest(int requestCode, String[] permissions, String rationale, String[] watched) {
		super(59);
		this.requestCode = requestCode;
		this.permissions = permissions;
		this.rationale = rationale;
		this.watched = watched;
	}
}
