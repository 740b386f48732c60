/*
 * Turns a status code into text: 0 becomes "Unknown", any other code its decimal digits.
 */
package ru.calbeto.monitor.message;

public class StatusNames {

	public static String describeStatus(int status) {
		switch (status) {
		case 0:
			return "Unknown";
		default:
			return "" + status;
		}
	}

}
