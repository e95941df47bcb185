/*
 * Checks two groups of Util helpers: copying a stream while dropping only a trailing CR LF, and
 * comparing, rounding and subtracting dates at one-second resolution.
 */
package com.zennoza.ftl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

public class UtilTest {

	private static String copyIgnoringFinalCrLf(String anInput) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// a buffer of 3 splits the CR LF between reads
		Util.copyStreamIgnoreFinalCrLf(new ByteArrayInputStream(anInput.getBytes("UTF-8")), out, new byte[3], true, true);
		return out.toString("UTF-8");
	}

	@Test
	public void onlyTheFinalCrLfIsDropped() throws Exception {
		// A CR LF in the middle is kept, and a lone LF at the end is kept too, since only the CR
		// LF pair is dropped.
		assertEquals("ab\r\ncd", copyIgnoringFinalCrLf("ab\r\ncd\r\n"));
		assertEquals("abcd", copyIgnoringFinalCrLf("abcd\r\n"));
		assertEquals("abc\n", copyIgnoringFinalCrLf("abc\n"));
		assertEquals("x", copyIgnoringFinalCrLf("x"));
	}

	@Test
	public void datesAreComparedToTheSecond() {
		Date stored = new Date(1000000L);
		Date held = new Date(1000400L);
		// 1000000 and 1000400 ms are 400 ms apart, so they are equal to the second. With the extra
		// flag true, the same pair is unequal, one null is unequal, and two nulls are equal.
		assertTrue(Util.areDateTimesEqual(stored, held));
		assertFalse(Util.areDateTimesEqual(stored, held, true));
		assertFalse(Util.areDateTimesEqual(stored, null));
		assertTrue(Util.areDateTimesEqual(null, null));
		// rounding happens in place, half a second up
		assertEquals(1001000L, Util.roundDateToNearestSecond(new Date(1000500L)).getTime());
		// held minus stored gives 1000400 - 1000000 = 400.
		assertEquals(Long.valueOf(400), Util.getMilliSecondsBetween(held, stored));
	}
}
