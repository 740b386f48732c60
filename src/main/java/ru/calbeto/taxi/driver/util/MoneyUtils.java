/*
 * Helpers that decide how amounts look; the rouble sign doubles as the test for zero decimals.
 */
package ru.calbeto.taxi.driver.util;

public final class MoneyUtils {

	/** Below half a kopeck counts as zero. */
	public static boolean isZero(double value) {
		// 0.004 counts as zero, but 0.005 does not.
		return Math.abs(value) < 0.005;
	}

	/** The sign shown after an amount: "₽" for roubles (or no currency), else the code itself. */
	public static String getCurrencySign(Object currency) {
		String code = currency == null ? "" : currency.toString();
		return code.length() == 0 || code.equalsIgnoreCase("RUB") || code.equalsIgnoreCase("RUR") ? "₽" : code;
	}

	/** Decimals shown for an amount: none for roubles (or no currency), two otherwise. */
	public static int getPrecision(Object currency) {
		// "USD" gives 2, while "rub" or null gives 0.
		return getCurrencySign(currency).equals("₽") ? 0 : 2;
	}
}
