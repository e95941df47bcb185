package com.zennoza.ftl.util.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Makes its translations in the bytes written through it. Bytes that may still be part of a match
 * are held back until the match is decided or the stream is closed; flush() passes on only what
 * is decided.
 */
public class TranslationOutputStream extends FilterOutputStream {

	private List<Translation> translations = new ArrayList<Translation>();
	/** bytes not yet passed on, one char per byte */
	private StringBuilder pending = new StringBuilder();
	private int longestStart;

	public TranslationOutputStream(OutputStream anOut) {
		super(anOut);
	}

	public void addTranslation(Translation aTranslation) {
		translations.add(aTranslation);
		longestStart = Math.max(longestStart, aTranslation.getStart().length());
	}

	public void addTranslations(Translation[] aTranslations) {
		for (int i = 0; i < aTranslations.length; i++) {
			addTranslation(aTranslations[i]);
		}
	}

	public void write(int aByte) throws IOException {
		pending.append((char) (aByte & 0xff));
		translate(false);
	}

	public void write(byte[] aBytes, int anOffset, int aLength) throws IOException {
		for (int i = anOffset; i < anOffset + aLength; i++) {
			pending.append((char) (aBytes[i] & 0xff));
		}
		translate(false);
	}

	public void close() throws IOException {
		translate(true);
		super.close();
	}

	private void translate(boolean anAtEnd) throws IOException {
		int done = 0;
		while (true) {
			Translation first = null;
			int at = -1;
			for (Translation each : translations) {
				int found = pending.indexOf(each.getStart(), done);
				if (found >= 0 && (at < 0 || found < at)) {
					first = each;
					at = found;
				}
			}
			if (first == null) {
				// the tail may be the beginning of a start text
				int keep = anAtEnd ? 0 : Math.min(Math.max(longestStart - 1, 0), pending.length() - done);
				pass(done, pending.length() - keep);
				done = pending.length() - keep;
				break;
			}
			int matchEnd = at + first.getStart().length();
			if (first.getEnd() != null) {
				int endAt = pending.indexOf(first.getEnd(), matchEnd);
				if (endAt < 0) {
					// wait for the end text, unless there is no more
					int upTo = anAtEnd ? pending.length() : at;
					pass(done, upTo);
					done = upTo;
					break;
				}
				matchEnd = endAt + first.getEnd().length();
			}
			pass(done, at);
			out.write(first.getReplacement().getBytes(StandardCharsets.ISO_8859_1));
			done = matchEnd;
		}
		pending.delete(0, done);
	}

	private void pass(int aFrom, int aTo) throws IOException {
		if (aTo > aFrom) {
			out.write(pending.substring(aFrom, aTo).getBytes(StandardCharsets.ISO_8859_1));
		}
	}
}
