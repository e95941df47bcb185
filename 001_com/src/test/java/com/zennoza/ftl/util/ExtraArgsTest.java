/*
 * Checks ExtraArgs, a set of name/value pairs read from and written to an extra-args element of
 * namedValue children. A round trip keeps escaped text and repeated names, lookups of absent names
 * fall back to given defaults, null or blank text gives an empty set, and unclosed XML is refused.
 */
package com.zennoza.ftl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class ExtraArgsTest {

	/**
	 * The escaped &amp; must come back as a plain ampersand, and insertionPoint appears twice so
	 * that repeated names are checked to keep their order.
	 */
	private static final String XML = "<extra-args>"
			+ "<namedValue name=\"imageUrl\" value=\"http://image.example/a.jpg?x=1&amp;y=2\"/>"
			+ "<namedValue name=\"insertionPoint\" value=\"//pageHeader/contents\"/>"
			+ "<namedValue name=\"insertionPoint\" value=\"//pageFooter/contents\"/>"
			+ "</extra-args>";

	@Test
	public void valuesSurviveARoundTrip() {
		// Parses, writes back out and parses again, so the escaping done by toXml is checked as
		// well as the parsing.
		ExtraArgs args = ExtraArgs.parseFromXml(ExtraArgs.parseFromXml(XML).toXml());
		assertEquals("http://image.example/a.jpg?x=1&y=2", args.getValueFor("imageUrl"));
		assertEquals(Arrays.asList("//pageHeader/contents", "//pageFooter/contents"), args.getValuesFor("insertionPoint"));
		assertTrue(args.contains("insertionPoint"));
	}

	@Test
	public void missingNamesFallBackToDefaults() {
		ExtraArgs args = ExtraArgs.parseFromXml(XML);
		assertFalse(args.contains("extraCssAttributes"));
		assertNull(args.getValueFor("extraCssAttributes"));
		assertEquals("css", args.getValueFor("extraCssAttributes", "css"));
		// The default is returned as a one-element list when the name is absent; with no default,
		// the list is empty rather than null.
		assertEquals(Collections.singletonList("//pageBody/style"), args.getValuesFor("other", "//pageBody/style"));
		assertEquals(Collections.emptyList(), args.getValuesFor("other"));
	}

	@Test
	public void noTextGivesNoArguments() {
		assertTrue(ExtraArgs.parseFromXml(null).getValuesFor("insertionPoint").isEmpty());
		assertTrue(ExtraArgs.parseFromXml("  ").getValuesFor("insertionPoint").isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedXmlIsRefused() {
		ExtraArgs.parseFromXml("<extra-args><namedValue name=\"a\" value=\"b\">");
	}
}
