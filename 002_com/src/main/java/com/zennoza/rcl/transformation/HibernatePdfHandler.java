/*
 * Works as both ends of a PDF concatenation. getStreams collects the gzip-compressed PDF outputs
 * stored for each report id in a ConcatenationRequest, and handle writes the merged result file
 * back through the request DAO. Both DAOs are injected through setters and must be set before
 * either method is used.
 */
package com.zennoza.rcl.transformation;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.commons.io.IOUtils;

public class HibernatePdfHandler implements InputSource, IResultHandler {
	private IRequestDao requestDao;
	private IReportOutputDataDao reportOutputData;
	
	public IReportOutputDataDao getReportOutputData() {
		return reportOutputData;
	}

	public void setReportOutputData(IReportOutputDataDao aReportOutputData) {
		reportOutputData = aReportOutputData;
	}

	public IRequestDao getRequestDao() {
		return requestDao;
	}

	public void setRequestDao(IRequestDao aRequestDao) {
		requestDao = aRequestDao;
	}

	public Set<InputStream> getStreams(IRequest aRequest) {
		// The cast fails with ClassCastException for any other request type.
		ConcatenationRequest concatenationRequest = (ConcatenationRequest)aRequest;
		Set<Long> rerIds = concatenationRequest.getRerIds();
		// The streams are kept in a HashSet, so the set carries no ordering by report id.
		final Set<InputStream> streams = new HashSet<InputStream>();
		
		for (Long rerId : rerIds) {
			// The output is requested in PDF format, and the callback receives it as a compressed
			// stream.
			reportOutputData.processReportOutputData(rerId, OutputFormatEnum.PDF, new IReportOutputDataProcessor() {

				@Override
				public void processReportOutput(long aReportOutputId,
						int aCompressedSize, int aUncompressedSize,
						InputStream aCompressedStream) {
					GZIPInputStream is = null;
					try {
						is = new GZIPInputStream(aCompressedStream);
						// The whole decompressed PDF is copied into memory, so the stream stays
						// readable after the callback returns and its source stream is closed.
						ByteArrayInputStream bais = new ByteArrayInputStream(IOUtils.toByteArray(is));
						
						streams.add(bais);
					} catch (IOException e) {
						// Wrapped as unchecked because the callback signature declares no
						// exceptions. A caller such as PdfConcatentationProcessor turns it into a
						// FailedEvent.
						throw new RuntimeException(e);
					} finally {
						IOUtils.closeQuietly(is);
					}
					
				}
				
			});
		}
		
		return streams;
	}

	public void handle(IRequest aRequest, File aFile) {
		try {
			// The file length is narrowed to int for saveOutput.
			int size = (int)aFile.length();
			
			FileInputStream fis = new FileInputStream(aFile);
			try {
				requestDao.saveOutput(aRequest.getId(), fis, size);
			} finally {
				// The stream is closed whether or not saveOutput succeeds.
				IOUtils.closeQuietly(fis);
			}
		} catch (FileNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

}
