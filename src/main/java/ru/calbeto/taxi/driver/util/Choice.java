/*
 * An immutable pair; toString gives the label, so list widgets that call toString show it
 * directly.
 */
package ru.calbeto.taxi.driver.util;

/**
 * One option of a list the server offers (time, price...): its id and the label shown.
 */
public class Choice {
	public final int id;
	public final String label;

	public Choice(int id, String label) {
		this.id = id;
		this.label = label;
	}

	@Override
	public String toString() {
		return label;
	}
}
