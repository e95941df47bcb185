/*
 * Feeds text through a TranslationOutputStream in chunks of a chosen size and checks what reaches
 * the wrapped stream. Translations must therefore match across write boundaries, and a partial
 * match still held when the stream closes must be settled.
 */
package com.zennoza.ftl.util.io;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class TranslationOutputStreamTest {

	/**
	 * Writes the UTF-8 bytes in chunks of aChunkSize, the last one possibly shorter, and closes
	 * the stream before reading the output, so nothing held back is lost.
	 */
	private static String translate(String anInput, int aChunkSize, Translation[] aTranslations) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		TranslationOutputStream stream = new TranslationOutputStream(out);
		stream.addTranslations(aTranslations);
		byte[] bytes = anInput.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i += aChunkSize) {
			stream.write(bytes, i, Math.min(aChunkSize, bytes.length - i));
		}
		stream.close();
		return out.toString("UTF-8");
	}

	@Test
	public void replacesTextAndSpansAcrossWrites() throws Exception {
		// The replace-between translation drops ctx="..." with its delimiters and leaves one
		// space. So <td ctx="3"> becomes <td >, and in the first cell the two spaces result. The ö
		// checks multi-byte characters split across writes.
		Translation[] translations = new Translation[] { Translation.createReplaceBetweenTranslation(" ctx=\"", "\"", " "),
				Translation.createSimpleTranslation("Golf Equipment", "GOLF EQUIPMENT") };
		String input = "<td ctx=\"1:2\" class=\"a\">Golf Equipment</td><td ctx=\"3\">Gölf</td>";
		String expected = "<td  class=\"a\">GOLF EQUIPMENT</td><td >Gölf</td>";
		// one byte at a time splits every match between writes
		assertEquals(expected, translate(input, 1, translations));
		assertEquals(expected, translate(input, 4096, translations));
	}

	@Test
	public void unfinishedMatchIsPassedOnUnchangedAtTheEnd() throws Exception {
		Translation[] translations = new Translation[] { Translation.createReplaceBetweenTranslation("<script>", "</script>", "") };
		// The start marker with no end is written through as it was, while a complete pair is
		// removed with its content.
		assertEquals("a <script>no end", translate("a <script>no end", 3, translations));
		assertEquals("ab", translate("a<script>x</script>b", 3, translations));
	}
}
