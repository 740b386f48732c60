/*
 * Bus message with the fixed type 60 that reports the outcome of a permission request, one entry
 * per permission.
 */
package ru.calbeto.monitor.message;

/**
 * The answer to a PermissionRequest: 60. Given null grant results (all were granted already), each
 * permission reads as granted (PERMISSION_GRANTED is 0); empty means refused.
 */
public class PermissionResult extends Message2 {
	public int requestCode;
	public String[] permissions;
	public int[] grantResults;

	public PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		super(60);
		this.requestCode = requestCode;
		this.permissions = permissions;
		// Null results with two permissions become {0, 0}, meaning both granted. With null
		// permissions, the results stay as given, which may be null.
		this.grantResults = grantResults != null || permissions == null ? grantResults : new int[permissions.length];
	}
}
