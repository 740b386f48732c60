package ru.calbeto.monitor.message;

/**
 * The answer to a PermissionRequest: 60. grantResults null means all were granted already; empty
 * means refused.
 */
public class PermissionResult extends Message2 {
	public int requestCode;
	public String[] permissions;
	public int[] grantResults;

	public PermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		super(60);
		this.requestCode = requestCode;
		this.permissions = permissions;
		this.grantResults = grantResults;
	}
}
