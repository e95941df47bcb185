/*
 * Inflates a gzip report output stream fully into memory and keeps it as a UTF-8 String for
 * getReportDataAsString, which returns null until a call succeeds; the id and compressed size are
 * unused.
 */
package com.zennoza.rcl.reportservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Specific implementation of the IReportOutputDataProcessor that returns the
 * report output as a String.
 */
public class ToStringReportOutputDataProcessor implements IReportOutputDataProcessor {

	private static final Log log = LogFactory.getLog(ToStringReportOutputDataProcessor.class);
	
	private String reportDataAsString;
	
	@Override
	public void processReportOutput(long aReportOutputId, int aCompressedSize, int aUncompressedSize, InputStream aCompressedStream) {

		GZIPInputStream gzipStream = null;
		try {
			
			// aUncompressedSize only sets the buffer's starting capacity, which grows as needed; a
			// negative size throws IllegalArgumentException, which the IOException handler does
			// not catch.
			ByteArrayOutputStream memStream = new ByteArrayOutputStream(aUncompressedSize);
            gzipStream = new GZIPInputStream(aCompressedStream);
            CopyUtils.copy(gzipStream, memStream);
			reportDataAsString = new String(memStream.toByteArray(), "UTF-8");
		
		} catch(IOException ioException) {
			
            log.error("exception occurred [" + ioException.getMessage() + "]", ioException);
            throw new RuntimeException(ioException);
			
		} finally {
			// Closing the gzip wrapper also closes aCompressedStream; if construction failed,
			// gzipStream is still null and closeQuietly skips it.
			IOUtils.closeQuietly(gzipStream);
		}
		
	}

	public String getReportDataAsString() {
		return reportDataAsString;
	}

}
