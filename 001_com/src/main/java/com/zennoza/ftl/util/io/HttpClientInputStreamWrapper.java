/*
 * Wraps an HTTP response body so that the method's connection is released when a read reports end
 * of stream or when the stream is closed. release() clears the method after its first call, so
 * later end-of-stream reads or a second close do nothing more.
 */
package com.zennoza.ftl.util.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.httpclient.HttpMethod;

/**
 * A response body that releases the method's HTTP connection once it is read to the end or
 * closed.
 */
public class HttpClientInputStreamWrapper extends FilterInputStream {

	private HttpMethod method;

	public HttpClientInputStreamWrapper(InputStream aBody, HttpMethod aMethod) {
		super(aBody);
		method = aMethod;
	}

	public int read() throws IOException {
		int read = super.read();
		if (read < 0) {
			release();
		}
		return read;
	}

	public int read(byte[] aBuffer, int anOffset, int aLength) throws IOException {
		int read = super.read(aBuffer, anOffset, aLength);
		if (read < 0) {
			release();
		}
		return read;
	}

	public void close() throws IOException {
		// The finally block releases the connection even when closing the body throws.
		try {
			super.close();
		} finally {
			release();
		}
	}

	private synchronized void release() {
		if (method != null) {
			method.releaseConnection();
			method = null;
		}
	}
}
