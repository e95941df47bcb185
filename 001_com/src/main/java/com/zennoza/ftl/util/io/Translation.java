package com.zennoza.ftl.util.io;

import java.nio.charset.StandardCharsets;

/**
 * A replacement a TranslationOutputStream makes: either of a text, or of everything from a start
 * text to the next end text, both included. The texts are matched as UTF-8 bytes.
 */
public class Translation {

	private String start;
	private String end;
	private String replacement;

	private Translation(String aStart, String anEnd, String aReplacement) {
		start = asByteChars(aStart);
		end = (anEnd != null) ? asByteChars(anEnd) : null;
		replacement = asByteChars(aReplacement);
	}

	public static Translation createSimpleTranslation(String aText, String aReplacement) {
		return new Translation(aText, null, aReplacement);
	}

	public static Translation createReplaceBetweenTranslation(String aStart, String anEnd, String aReplacement) {
		return new Translation(aStart, anEnd, aReplacement);
	}

	/**
	 * @return the UTF-8 bytes of the text, one char per byte
	 */
	private static String asByteChars(String aText) {
		return new String(aText.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
	}

	String getStart() {
		return start;
	}

	/**
	 * @return null for a simple translation
	 */
	String getEnd() {
		return end;
	}

	String getReplacement() {
		return replacement;
	}
}
