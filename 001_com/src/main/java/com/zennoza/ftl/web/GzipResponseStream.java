package com.zennoza.ftl.web;

import com.zennoza.rcl.RclEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Response output is first held in memory so that the compressed size can be sent as
 * Content-Length. Once the buffer would pass MAX_BUFFER_SIZE, output is instead compressed
 * straight to the real response, which is then sent without a length.
 */
public class GzipResponseStream extends ServletOutputStream {

	/* Note:
	 *
	 * the response output is first captured into a ByteArrayOutputStream. on close that buffered
	 * data is compressed and the final byte[] data is written to the real response output stream.
	 * if the buffer would grow beyond the max size, the buffered data is instead compressed
	 * straight into the real response output stream from then on.
	 */

	private static final Log log = LogFactory.getLog(GzipResponseStream.class);

	protected OutputStream bufferedOutput = null;
	protected boolean closed = false;
	protected HttpServletRequest request = null;
	protected HttpServletResponse response = null;
	protected ServletOutputStream realOutputStream = null;
	/**
	 * Counts the bytes handed to write() before compression. It is used only in the debug trace.
	 */
	protected long totalUncompressedBytes = 0;

	public GzipResponseStream(HttpServletRequest aRequest, HttpServletResponse aResponse)
			throws IOException {
		super();
		closed = false;
		this.request = aRequest;
		this.response = aResponse;
		this.realOutputStream = aResponse.getOutputStream();
		this.bufferedOutput = new ByteArrayOutputStream(DEFAULT_STARTING_BUFFER_SIZE);
		this.gaveUpBuffering = false;
	}

	/*** COMPRESSION CAPACITY ***/
	boolean				gaveUpBuffering;
	// constants
	private final static int MAX_BUFFER_SIZE = RclEnvironment.getMaxGzipFilterResponseBufferSizeInKb() * 1024;
	/**
	 * Both sizes are configured in kilobytes, so a setting of 64 gives 65536 bytes.
	 */
	private final static int DEFAULT_STARTING_BUFFER_SIZE = RclEnvironment.getDefaultGzipFilterResponseBufferSizeInKb()* 1024;

	public void close() throws IOException {
		// locals
		ByteArrayOutputStream baos;
		GZIPOutputStream gzipstream;
		// While gaveUpBuffering is false, bufferedOutput is a ByteArrayOutputStream; once it is
		// true, it is a GZIPOutputStream over the real stream. The casts here and in
		// checkBufferSize rely on this.
		if (gaveUpBuffering == false) {
			// fast case - we buffered the entire response (which means that we
			// just
			// ran gzip as we closed it)
			baos = (ByteArrayOutputStream) bufferedOutput;
			ByteArrayOutputStream compressedContent = new ByteArrayOutputStream();
			gzipstream = new GZIPOutputStream(compressedContent);

			byte[] bytes = baos.toByteArray();
			gzipstream.write(bytes);
			// finish() writes the gzip trailer, so the compressed length is only final after this
			// call.
			gzipstream.finish();
			gzipstream.close();

			byte[] compressedBytes = compressedContent.toByteArray();

			int totalCompressedLength = compressedBytes.length;
			// The headers must be set before the first byte reaches the real stream, because
			// headers set after the response is committed are ignored.
			response.setContentLength(totalCompressedLength);
			response.addHeader("Content-Encoding", "gzip");
			realOutputStream.write(compressedBytes);
			realOutputStream.flush();
			realOutputStream.close();
			closed = true;
			// write final trace
			if (log.isDebugEnabled()) {
				// For example, 10000 bytes uncompressed and 2500 compressed are logged as 4:1.
				float ratio = (float) totalUncompressedBytes / (float) totalCompressedLength;
				log.debug("finished compression : \n\n"
						+ "\t\t         URI [" + request.getRequestURI()+ "]\n"
						+ "\t\tuncompressed [" + totalUncompressedBytes + "] bytes\n"
						+ "\t\t  compressed [" + totalCompressedLength + "] bytes\n"
						+ "\t\t       ratio [" + new DecimalFormat("###,###.##").format(ratio)+ ":1]\n\n...");
			}
		} else {
			// slow case - its already too big to buffer, so simply finish the gzip
			// stream and leave the bufferedOutput stream alone and exit fast
			gzipstream = (GZIPOutputStream) bufferedOutput;
			// This writes the gzip trailer to the real stream, which is then closed through the gzip stream.
			gzipstream.finish();
			realOutputStream.flush();
			gzipstream.close();
			closed = true;
			// write final trace
			if (log.isDebugEnabled()) {
				log.debug("finished compressed response stream : \n\n"
						+ "          URI [" + request.getRequestURI() + "]\n"
						+ " uncompressed [" + totalUncompressedBytes + "] bytes\n"
						+ "   compressed [???] bytes\n" + "        ratio [???]\n");
			}
		}
	}

	public void flush() throws IOException {
		// check state
		if (closed) {
			throw new IOException("Cannot flush a closed output stream");
		}

		// do it and exit
		bufferedOutput.flush();
	}

	public void write(int aByte) throws IOException {
		// check state
		if (closed) {
			throw new IOException("Cannot write to a closed output stream");
		}
		// check buffer size before we write
		checkBufferSize(1);

		// write and exit
		bufferedOutput.write((byte) aByte);
		totalUncompressedBytes++;
	}

	private void checkBufferSize(int aBufferSize) throws IOException {

		// have we already decided that we're not gonna buffer the whole
		// response? then return immediately
		if (gaveUpBuffering) {
			return;
		}
		// are we still under the buffering max size? then return immediately
		ByteArrayOutputStream baos = (ByteArrayOutputStream) bufferedOutput;
		// A total exactly equal to the maximum still buffers. With a maximum of 1024 and 1000
		// bytes held, a write of 24 stays in memory and a write of 25 switches to streaming.
		if (baos.size() + aBufferSize <= MAX_BUFFER_SIZE) {
			return;
		} else {
			// we need to dump the current buffered output and
			// turn off buffering and compress the rest straight to the response
			log.debug("NOTE: buffered output has exceeeded max-size ["+MAX_BUFFER_SIZE+ "], writing output to response stream before "+ "I know the full content-length, for request ["+ request.getRequestURL() + "]...");

			gaveUpBuffering = true;
			// The encoding header is added before any compressed bytes go out. No Content-Length
			// is set, because the final size is not yet known.
			response.addHeader("Content-Encoding", "gzip");

			byte[] bytes = baos.toByteArray();
			// The bytes already buffered are compressed first, so the output order matches the
			// order they were written.
			GZIPOutputStream gzipOutputStream = new GZIPOutputStream(realOutputStream);
			gzipOutputStream.write(bytes);

			bufferedOutput = gzipOutputStream;
		}
	}

	public void write(byte[] aByteArray) throws IOException {
		// delegate
		this.write(aByteArray, 0, aByteArray.length);
	}

	public void write(byte[] aByteArray, int anOffSet, int aLength) throws IOException {
		// check state
		if (closed) {
			throw new IOException("Cannot write to a closed output stream");
		}

		// check buffer size
		checkBufferSize(aLength);
		bufferedOutput.write(aByteArray, anOffSet, aLength);
		totalUncompressedBytes += aLength;
	}

	public boolean closed() {
		return (this.closed);
	}

	public void reset() {
	}

	public boolean isReady() {
		return realOutputStream.isReady();
	}

	public void setWriteListener(WriteListener aWriteListener) {
		realOutputStream.setWriteListener(aWriteListener);
	}

}
