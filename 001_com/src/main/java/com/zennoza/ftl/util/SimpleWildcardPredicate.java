package com.zennoza.ftl.util;

import java.util.regex.Pattern;

import org.apache.commons.collections.Predicate;

/**
 * Accepts the text that the pattern matches as a whole, ignoring case, where * stands for any
 * characters and ? for any one character.
 */
public class SimpleWildcardPredicate implements Predicate {

	private String wildcard;
	private Pattern pattern;

	public SimpleWildcardPredicate(String aWildcard) {
		wildcard = aWildcard;
		StringBuffer regex = new StringBuffer();
		for (String each : aWildcard.split("(?=[*?])|(?<=[*?])")) {
			regex.append("*".equals(each) ? ".*" : "?".equals(each) ? "." : Pattern.quote(each));
		}
		pattern = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
	}

	public boolean evaluate(Object anObject) {
		return anObject != null && pattern.matcher(anObject.toString()).matches();
	}

	public String toString() {
		return "SimpleWildcardPredicate[" + wildcard + "]";
	}
}
