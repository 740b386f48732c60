/*
 * Holds the tag-free text and span ranges produced by MarkupText.parse, and builds a
 * SpannableString from them on demand.
 */
package ru.calbeto.taxi.driver.util;

import android.text.SpannableString;

import java.util.Vector;

public class StyledText
{
	String source;

	String text;
	Vector  spans;

	SpannableString spannable;

	public CharSequence buildSpannable() {
		// The result is built on the first call and cached; changes made later to text or spans do
		// not appear in it.
		if(spannable==null) {
			spannable = new SpannableString(text);
			if(spans!=null && spans.size()>0) {
				for(int i=0;i<spans.size();i++) {
					SpanRange range = (SpanRange)spans.elementAt(i);
					spannable.setSpan(range.span, range.start, range.end, 0);
				}
			}
		}
		return spannable;
	}

}
