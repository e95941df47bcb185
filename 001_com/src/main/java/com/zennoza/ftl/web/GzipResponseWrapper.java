package com.zennoza.ftl.web;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Sends what is written to the response through a GzipResponseStream. The content length set by
 * the application is dropped, since the stream sets the compressed one.
 */
public class GzipResponseWrapper extends HttpServletResponseWrapper {

	private HttpServletRequest request;
	private GzipResponseStream stream;
	private PrintWriter writer;

	public GzipResponseWrapper(HttpServletRequest aRequest, HttpServletResponse aResponse) {
		super(aResponse);
		request = aRequest;
	}

	public ServletOutputStream getOutputStream() throws IOException {
		if (writer != null) {
			throw new IllegalStateException("getWriter() has already been called");
		}
		if (stream == null) {
			stream = new GzipResponseStream(request, (HttpServletResponse) getResponse());
		}
		return stream;
	}

	public PrintWriter getWriter() throws IOException {
		if (writer == null) {
			if (stream != null) {
				throw new IllegalStateException("getOutputStream() has already been called");
			}
			stream = new GzipResponseStream(request, (HttpServletResponse) getResponse());
			writer = new PrintWriter(new OutputStreamWriter(stream, getCharacterEncoding()));
		}
		return writer;
	}

	public void setContentLength(int aLength) {
	}

	public void setContentLengthLong(long aLength) {
	}

	public void flushBuffer() throws IOException {
		if (writer != null) {
			writer.flush();
		} else if (stream != null) {
			stream.flush();
		}
	}

	/**
	 * Compresses and sends what was written, unless the application already closed the stream.
	 */
	public void finishResponse() throws IOException {
		if (stream != null && !stream.closed()) {
			if (writer != null) {
				writer.close();
			} else {
				stream.close();
			}
		}
	}
}
