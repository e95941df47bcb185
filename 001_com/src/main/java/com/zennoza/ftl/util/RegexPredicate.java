package com.zennoza.ftl.util;

import java.util.regex.Pattern;

import org.apache.commons.collections.Predicate;

/**
 * Accepts the text that the regular expression matches as a whole.
 */
public class RegexPredicate implements Predicate {

	private Pattern pattern;

	public RegexPredicate(String aRegex) {
		pattern = Pattern.compile(aRegex);
	}

	public boolean evaluate(Object anObject) {
		return anObject != null && pattern.matcher(anObject.toString()).matches();
	}

	public String toString() {
		return "RegexPredicate[" + pattern + "]";
	}
}
