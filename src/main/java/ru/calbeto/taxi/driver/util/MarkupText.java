/*
 * Turns text marked with font size, color, background color and bold tags into an Android
 * spannable. parse removes one matched tag pair per pass, records the enclosed range with the
 * matching span, and calls addSpan to move every recorded range into the coordinates of the
 * shortened text. The result is a StyledText whose buildSpannable applies those ranges.
 * toSpannable chooses between this path and the plain string, and stripTags removes the same tags
 * without styling.
 */
package ru.calbeto.taxi.driver.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.Vector;

public class MarkupText
{
	// Поочерёдно вырезает из текста пары тегов и запоминает диапазоны стилей
	public static StyledText parse(String s)
	{
		// source keeps the input unchanged, while text is shortened on each pass.
		StyledText t = new StyledText();
		t.source = s;
		t.text = s;

		Vector spans = new Vector();

		boolean foundTag = false;
		// Each pass removes at most one tag pair, trying font, color, backcolor and bold in that
		// order. continue jumps to the loop test, and because foundTag is true the next pass
		// starts again at the font check; the loop ends on the first pass that removes nothing.
		do
		{
			foundTag = false;

			int tagpos = t.text.indexOf("<font");
			// Only the first opening tag of each kind is used, paired with the next closing tag
			// after it, so nested tags of one kind pair the outer opening tag with the inner
			// closing tag.
			int endpos = t.text.indexOf("</font>", tagpos);
			if(tagpos>=0 && endpos>tagpos)
			{
				int tagend = endpos+"</font>".length();
				int valuepos = tagpos+"<font".length();

				{
					// The opening tag must go on with exactly " size=", case ignored; if it does
					// not, this tag is skipped on this pass and the color check runs.
					String  s1 = t.text.substring(valuepos, valuepos+" size=".length());

					if(s1.equalsIgnoreCase(" size=")) {
						valuepos+=" size=".length(); 
						StringBuilder sb = new StringBuilder(); 
						while(valuepos<endpos
							&& t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">")==false) { sb.append(t.text.substring(valuepos, valuepos+1)); valuepos++; }

						String sValue = sb.toString(); 
						// A tag is consumed only if a '>' ends it before the closing tag; valuepos
						// then moves to the first enclosed character.
						if(t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">") && valuepos<endpos) {
							valuepos++;

							t.text = t.text.substring(0, tagpos) +
								t.text.substring(valuepos,endpos) +
								t.text.substring(tagend);

							// A non-numeric size makes Integer.parseInt throw out of parse; the
							// true flag makes AbsoluteSizeSpan treat the size as dip.
							int size = Integer.parseInt(sValue);
							// The range is given in the old text's coordinates, and addSpan
							// subtracts the opening tag length valuepos-tagpos. For "<font
							// size=12>ab</font>", tagpos is 0, valuepos 14 and endpos 16, so the
							// span becomes 0..2 over "ab".
							addSpan(spans, new SpanRange(new AbsoluteSizeSpan(size, true), valuepos, endpos), valuepos-tagpos, tagend-endpos);

							foundTag = true;
							continue;
						}
					}
				}
			}

			tagpos = t.text.indexOf("<color");
			endpos = t.text.indexOf("</color>", tagpos);	

			if(tagpos>=0 && endpos>tagpos)
			{
				int tagend = endpos+"</color>".length();
				int valuepos = tagpos+"<color".length();

				{
					String  s1 = t.text.substring(valuepos, valuepos+" #".length());

					if(s1.equalsIgnoreCase(" #")) {
						valuepos+=" #".length(); 
						StringBuilder sb = new StringBuilder(); 
						while(valuepos<endpos
							&& t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">")==false) { sb.append(t.text.substring(valuepos, valuepos+1)); valuepos++; }

						String sValue = sb.toString(); 
						if(t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">") && valuepos<endpos) {
							valuepos++;

							t.text = t.text.substring(0, tagpos) +
								t.text.substring(valuepos,endpos) +
								t.text.substring(tagend);

							// The '#' is restored before Color.parseColor, which throws on a value
							// it does not recognize.
							int color = Color.parseColor("#"+sValue);
							addSpan(spans, new SpanRange(new ForegroundColorSpan(color), valuepos, endpos), valuepos-tagpos, tagend-endpos);

							foundTag = true;
							continue;
						}
					}
				}
			}

			tagpos = t.text.indexOf("<backcolor");
			endpos = t.text.indexOf("</backcolor>", tagpos);	

			if(tagpos>=0 && endpos>tagpos)
			{
				int tagend = endpos+"</backcolor>".length();
				int valuepos = tagpos+"<backcolor".length();

				{
					String  s1 = t.text.substring(valuepos, valuepos+" #".length());

					if(s1.equalsIgnoreCase(" #")) {
						valuepos+=" #".length(); 
						StringBuilder sb = new StringBuilder(); 
						while(valuepos<endpos
							&& t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">")==false) { sb.append(t.text.substring(valuepos, valuepos+1)); valuepos++; }

						String sValue = sb.toString(); 
						if(t.text.substring(valuepos, valuepos+1).equalsIgnoreCase(">") && valuepos<endpos) {
							valuepos++;

							t.text = t.text.substring(0, tagpos) +
								t.text.substring(valuepos,endpos) +
								t.text.substring(tagend);

							int color = Color.parseColor("#"+sValue);
							addSpan(spans, new SpanRange(new BackgroundColorSpan(color), valuepos, endpos), valuepos-tagpos, tagend-endpos);

							foundTag = true;
							continue;
						}
					}
				}
			}

			tagpos = t.text.indexOf("<bold>");
			endpos = t.text.indexOf("</bold>", tagpos);	

			if(tagpos>=0 && endpos>tagpos)
			{
				int tagend = endpos+"</bold>".length();
				// The bold opening tag has no value, so the pair is always consumed once both tags
				// are found.
				int valuepos = tagpos+"<bold>".length();

				{
					t.text = t.text.substring(0, tagpos) +
						t.text.substring(valuepos,endpos) +
						t.text.substring(tagend);

					addSpan(spans, new SpanRange(new StyleSpan(Typeface.BOLD), valuepos, endpos), valuepos-tagpos, tagend-endpos);

					foundTag = true;
				}
			}

		} while(foundTag);

		// addSpan has kept every range in step with t.text, so the ranges index the final tag-free
		// string.
		t.spans = spans;

		return t;
	}


	// Сдвигает новый и уже собранные диапазоны после удаления открывающего и закрывающего тегов
	public static void addSpan(Vector spans, SpanRange range, int offsetStart, int offsetEnd) {
		// The new range moves back by the opening tag length, which puts its start at the old tag
		// position.
		range.start-= offsetStart;
		range.end-= offsetStart;
		// Earlier ranges are still in pre-removal coordinates: offsets past the opening tag move
		// back by its length, then offsets past the new range's end move back by the closing tag
		// length. From "<bold><color #f00>x</color></bold>" the color span is 6..7 in
		// "<bold>x</bold>"; removing bold moves it to 0..1.
		for(int i=0;i<spans.size();i++) {
			SpanRange r = (SpanRange)spans.elementAt(i);
			if(r.start>range.start) r. start-=offsetStart;
			if(r.end>range.start) r. end-=offsetStart;
			if(r.end>range.end) r. end-=offsetEnd;
			if(r.start>range.end) r. start-=offsetEnd;
		}
		spans.add(range);
	}


	public static String stripTags(String text) {
		// Closing tags are removed literally and opening tags by a lazy regex up to the first '>'.
		return StringUtils.isEmpty(text) ? text : 
			text.replaceAll("</color>", "").replaceAll("</backcolor>", "").replaceAll("<bold>", "")
				.replaceAll("</bold>", "").replaceAll("</font>", "").
					replaceAll("<backcolor #.*?>", "").replaceAll("<color #.*?>", "").
						replaceAll("<font size=.*?>", "");
	}

	public static boolean hasTags(String text) {
		// Only closing tags are checked, so toSpannable returns text that has opening tags alone
		// unchanged.
		return StringUtils.isEmpty(text) ? false : text.contains("</font>") || text.contains("</backcolor>")
			|| text.contains("</color>") || text.contains("</bold>")
			;
	}

	public static final CharSequence toSpannable(String text) {
		return hasTags(text) ? 	parse(text).buildSpannable()
			: text
			;
	}

}
