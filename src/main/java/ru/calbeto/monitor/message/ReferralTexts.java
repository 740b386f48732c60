/*
 * Bus message with the fixed type 62 that carries five referral strings: three texts, a page URL
 * and a promo code.
 */
package ru.calbeto.monitor.message;

public final class ReferralTexts extends Message2 {
	public String firstText;
	public String secondText;
	public String thirdText;
	public String url;
	public String promoCode;

	/**
	 * Stores all five values as given, without checks; the fields stay public and mutable.
	 */
	public ReferralTexts(String firstText, String secondText, String thirdText, String url, String promoCode) {
		super(62);
		this.firstText = firstText;
		this.secondText = secondText;
		this.thirdText = thirdText;
		this.url = url;
		this.promoCode = promoCode;
	}
}
