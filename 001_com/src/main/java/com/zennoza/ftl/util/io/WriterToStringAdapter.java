package com.zennoza.ftl.util.io;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A PrintWriter whose text is read back with toString().
 */
public class WriterToStringAdapter {

	private StringWriter buffer;
	private PrintWriter printWriter;

	public WriterToStringAdapter(int anInitialSize) {
		buffer = new StringWriter(anInitialSize);
		printWriter = new PrintWriter(buffer);
	}

	public PrintWriter getPrintWriter() {
		return printWriter;
	}

	/**
	 * @return all text written so far
	 */
	public String toString() {
		printWriter.flush();
		return buffer.toString();
	}
}
