package com.zennoza.ftl.util;

public class StringBufferUtils {

	private StringBufferUtils() {
	}

	/**
	 * Replaces, in place, every occurrence of the text; a null replacement counts as empty.
	 */
	public static void replaceAll(StringBuffer aBuffer, String aText, String aReplacement) {
		String replacement = (aReplacement != null) ? aReplacement : "";
		int at = aBuffer.indexOf(aText);
		while (at >= 0) {
			aBuffer.replace(at, at + aText.length(), replacement);
			at = aBuffer.indexOf(aText, at + replacement.length());
		}
	}
}
