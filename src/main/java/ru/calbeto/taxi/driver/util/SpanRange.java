/*
 * Pairs a span object with start and end offsets that MarkupText.addSpan shifts.
 */
package ru.calbeto.taxi.driver.util;

class SpanRange {

	public SpanRange(Object span, int start, int end) {
		this.span = span;
		this.start = start;
		this.end = end;
	}

	Object span;
	int start;
	int end;
}
