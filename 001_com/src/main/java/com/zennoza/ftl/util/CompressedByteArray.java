/*
 * Holds a gzip-compressed byte array together with the uncompressed size when it is known.
 * compress builds one from raw bytes, createWrapperForPreCompressed wraps existing gzip data, and
 * the bytes come back as a stream or an array.
 */
package com.zennoza.ftl.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

/**
 * Bytes held gzip compressed.
 */
public class CompressedByteArray implements Serializable {

	private static final long serialVersionUID = 1L;

	private byte[] compressedData;
	/** size of the uncompressed bytes, 0 when not known */
	private int uncompressedSize;

	private CompressedByteArray(byte[] aCompressedData, int anUncompressedSize) {
		compressedData = aCompressedData;
		uncompressedSize = anUncompressedSize;
	}

	public static CompressedByteArray compress(byte[] anUncompressed) {
		try {
			// The initial capacity guesses a 4:1 ratio plus header room, e.g. 1000 bytes start at
			// 314; the buffer grows if needed.
			ByteArrayOutputStream bytes = new ByteArrayOutputStream(anUncompressed.length / 4 + 64);
			GZIPOutputStream out = new GZIPOutputStream(bytes);
			out.write(anUncompressed);
			// Closing writes the gzip trailer; taking the bytes before this would give incomplete
			// data.
			out.close();
			return new CompressedByteArray(bytes.toByteArray(), anUncompressed.length);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @param aCompressedData
	 *            gzip data
	 * @param anUncompressedSize
	 *            0 when not known
	 */
	public static CompressedByteArray createWrapperForPreCompressed(byte[] aCompressedData, int anUncompressedSize) {
		return new CompressedByteArray(aCompressedData, anUncompressedSize);
	}

	public byte[] getRawCompressedData() {
		return compressedData;
	}

	public InputStream asUncompressedInputStream() {
		try {
			// The GZIPInputStream constructor reads the header, so non-gzip data fails here; the
			// caller must close the returned stream.
			return new GZIPInputStream(new ByteArrayInputStream(compressedData));
		} catch (IOException e) {
			throw new RuntimeException("data is not gzip compressed", e);
		}
	}

	public byte[] uncompressToByteArray() {
		InputStream in = asUncompressedInputStream();
		try {
			// Presizes to the recorded size, else four times the compressed length, e.g. 500
			// compressed bytes give 2000.
			ByteArrayOutputStream out = new ByteArrayOutputStream(uncompressedSize > 0 ? uncompressedSize : compressedData.length * 4);
			IOUtils.copy(in, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}
}
