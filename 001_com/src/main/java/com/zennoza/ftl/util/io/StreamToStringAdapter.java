package com.zennoza.ftl.util.io;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * A PrintStream whose text is read back with toString().
 */
public class StreamToStringAdapter {

	private ByteArrayOutputStream buffer;
	private PrintStream printStream;

	public StreamToStringAdapter() {
		this(512);
	}

	public StreamToStringAdapter(int anInitialSize) {
		buffer = new ByteArrayOutputStream(anInitialSize);
		printStream = new PrintStream(buffer, true);
	}

	public PrintStream getPrintStream() {
		return printStream;
	}

	/**
	 * @return all text written so far
	 */
	public String toString() {
		printStream.flush();
		return buffer.toString();
	}
}
