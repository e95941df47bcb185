/*
 * Checks that the paged image-localizing stream rewrites each img src even when a tag ends across
 * a write boundary, and that it writes every other byte exactly once.
 */
package com.zalvaza.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** Chart references of paged output rewritten to the image URLs of the REST collector. */
public class ImageLocalizingOutputStreamTest {

	@Test
	public void aReferenceEndingAtTheWindowEndAfterAReplacedOneIsWrittenOnce() throws Exception {
		RestImageMatchCollector collector = new RestImageMatchCollector();
		collector.setImageBase("img");
		collector.setOutputId(7L);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageLocalizingOutputStream stream = ImageLocalizingOutputStream.createInstanceForPagedOutput(out, collector);
		stream.write("<p>\n".getBytes("UTF-8"));
		// This write ends before the closing bracket of the second tag, which arrives in the next
		// write.
		stream.write("<img id=\"chart1\" src=\"a.png\">\n<img id=\"chart2\" src=\"b.png\"".getBytes("UTF-8"));
		stream.write(">\n</p>".getBytes("UTF-8"));
		stream.close();
		// Each src becomes the image base plus the output id 7 and the match index, counted from
		// 0.
		assertEquals("<p>\n<img id=\"chart1\" src=\"img?oid=7&aid=0\">\n<img id=\"chart2\" src=\"img?oid=7&aid=1\">\n</p>", out.toString("UTF-8"));
		assertEquals(2, collector.getImageMatches().size());
	}
}
