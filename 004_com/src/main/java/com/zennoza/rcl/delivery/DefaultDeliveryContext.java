/*
 * Materializes a report execution's output as temporary files for delivery. getFileFor asks the
 * DAO to stream one format's gzip-compressed output into a callback, which decompresses it into a
 * temp file and stores it in the shared files map. getZipFileFor builds on getFileFor to bundle
 * several formats, and optionally an incident report XML made from the request errors, into one
 * temp zip cached in the same map. Repeat calls with the same key return the cached file. cleanUp
 * deletes every cached file, so call it once delivery is finished; cleanUpQuietly wraps it for
 * null contexts and logs runtime failures.
 */
package com.zennoza.rcl.delivery;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.RclIncidentInfoAdapters;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultDeliveryContext implements IDeliveryContext {

	private static final Log log = LogFactory.getLog(DefaultDeliveryContext.class);

	private ReportInstanceSummary reportInstanceSummary;
	private ReportInstance reportInstance;
	private ReportExecutionRequestInfo rerInfo;
	private IReportOutputDataDao reportOutputDataDao;
	private IRclUser executedByUser;
	private RclLocale rclLocale;
	/**
	 * Elements are cast to ReportExecutionRequestError when the incident report is built; an empty
	 * list gives an incident report with no exception strings.
	 */
	private List rerErrors = Collections.EMPTY_LIST;
	/**
	 * Maps a key from getKeyFor (zip keys add a ".zip" or ".zip+incident" suffix) to its temp
	 * File; every file created here ends up in this map and is removed only by cleanUp.
	 */
	private Map files = new HashMap();
	
	
	public DefaultDeliveryContext(ReportInstance aReportInstance, ReportInstanceSummary aReportInstanceSummary,
			ReportExecutionRequestInfo aRerInfo, IReportOutputDataDao aReportOutputDataDao, IRclUser aExecutedByUser) {
		// Falls back to the system default locale and no request errors.
		this(aReportInstance, aReportInstanceSummary, aRerInfo, aReportOutputDataDao, aExecutedByUser, RclLocaleCache.getSystemDefaultLocale(), Collections.EMPTY_LIST);
	}
	
	public DefaultDeliveryContext(ReportInstance aReportInstance, ReportInstanceSummary aReportInstanceSummary,
			ReportExecutionRequestInfo aRerInfo, IReportOutputDataDao aReportOutputDataDao, IRclUser aExecutedByUser,
			RclLocale aRclLocale) {
		this(aReportInstance, aReportInstanceSummary, aRerInfo, aReportOutputDataDao, aExecutedByUser, aRclLocale, Collections.EMPTY_LIST);
	}

	public DefaultDeliveryContext(ReportInstance aReportInstance, ReportInstanceSummary aReportInstanceSummary,
			ReportExecutionRequestInfo aRerInfo, IReportOutputDataDao aReportOutputDataDao, IRclUser aExecutedByUser,
			List aRerErrors) {
		this(aReportInstance, aReportInstanceSummary, aRerInfo, aReportOutputDataDao, aExecutedByUser, RclLocaleCache.getSystemDefaultLocale(), aRerErrors);
    }
	
	public DefaultDeliveryContext(ReportInstance aReportInstance, ReportInstanceSummary aReportInstanceSummary,
			ReportExecutionRequestInfo aRerInfo, IReportOutputDataDao aReportOutputDataDao, IRclUser aExecutedByUser,
			RclLocale aRclLocale, List aRerErrors) {
		this.reportInstance = aReportInstance;
		this.reportInstanceSummary = aReportInstanceSummary;
		this.rerInfo = aRerInfo;
		this.reportOutputDataDao = aReportOutputDataDao;
		this.executedByUser = aExecutedByUser;
		this.rclLocale = aRclLocale;
		// A null error list becomes empty so the incident-report loop needs no null check.
		this.rerErrors = aRerErrors != null ? aRerErrors : Collections.EMPTY_LIST;
	}

	/**
	 * Read from the summary, not from rerInfo.
	 */
	public Long getRerId() {
		return this.reportInstanceSummary.getReportExecutionRequestId();
	}
	
	public ReportInstanceSummary getReportInstanceSummary() {
		return reportInstanceSummary;
	}
		
	public ReportInstance getReportInstance() {
		return this.reportInstance;
	}
	
	public ReportExecutionRequestInfo getRerInfo() {
		return this.rerInfo;
	}
	
	public IRclUser getExecutedByUser() {
		return this.executedByUser;
	}

	public RclLocale getRclLocale() {
		return this.rclLocale;
	}
	
	public void setRclLocale(RclLocale aRclLocale) {
		this.rclLocale = aRclLocale;
	}

	/* (non-Javadoc)
	 * @see com.zennoza.rcl.delivery.IDeliveryContext#getFileFor(com.zennoza.rcl.crn.OutputFormatEnum)
	 */
	public File getFileFor(final OutputFormatEnum anOutputFormat) {
		// Same key scheme as a one-element getZipFileFor call, without its zip suffix.
		final String key = this.getKeyFor(anOutputFormat);
		// A cache hit skips the DAO entirely.
		File file = (File)files.get(key); 
		if (file == null) {
			// The callback stores its file in files rather than returning it, so the result is
			// read back from the map afterwards; if the callback never runs for this format, null
			// is returned, which getZipFileFor treats as "no records".
			reportOutputDataDao.processReportOutputData(this.reportInstanceSummary.getReportExecutionRequestId().longValue(), anOutputFormat, new IReportOutputDataProcessor() {
	
				public void processReportOutput(long aReportOutputId,
						int aCompressedSize, int aUncompressedSize,
						InputStream aCompressedStream) {
					try {
						// The file name always uses the system default locale, not rclLocale.
						String baseName = reportInstanceSummary.getReportName(RclLocaleCache.getSystemDefaultLocale());
						// Replacing the separator keeps the report name from being read as a
						// directory path in the temp-file prefix.
						baseName = baseName.replace(File.separatorChar, '_');
						// createTempFile rejects a prefix shorter than three characters, so a very
						// short report name is padded here.
						File file = File.createTempFile(baseName.length() < 3 ? baseName + "___" : baseName, "." + anOutputFormat.getFileExtension());
						file.createNewFile();
						FileOutputStream zipFileOS = new FileOutputStream(file);
						InputStream dataStream = null;
						try {
							InputStream compressedStream = aCompressedStream;
							// The DAO's stream is gzip-compressed, so it is inflated while copying
							// and the temp file holds the plain output.
							dataStream = new GZIPInputStream(compressedStream);
							CopyUtils.copy(dataStream, zipFileOS);
							zipFileOS.flush();
						} catch (IOException ioe) {
							// On a copy failure the partial file is closed and deleted before
							// rethrowing, so no truncated file is ever cached.
							IOUtils.closeQuietly(zipFileOS);
							file.delete();
							throw ioe;
						} finally {
							// Runs on success and failure alike; closing the gzip stream also
							// closes the DAO's stream beneath it.
							IOUtils.closeQuietly(dataStream);
						}
						zipFileOS.close();
						// Stored only after a successful close, so the map holds complete files
						// only.
						files.put(key, file);
					} 
					catch (IOException e) {
						log.error("exception occurred [" + e.getMessage() + "]", e);
						// The callback method declares no checked exceptions, so the IOException
						// is wrapped.
						throw new RuntimeException(e);
					}
				}
				
			});
			file = (File)files.get(key);
		}
		return file;
	}

	/**
	 * Equivalent to <code>getZipFileFor(aOutputFormats, false)</code>
	 * 
	 * @see #getZipFileFor(OutputFormatEnum[], boolean)
	 */
	public File getZipFileFor(OutputFormatEnum[] aOutputFormats) {
		return getZipFileFor(aOutputFormats, false);
	}
	
	public File getZipFileFor(OutputFormatEnum[] aOutputFormats, boolean aIncludeIncidentReport) {
		// Order matters: formats named A then B give key "A+B.zip", distinct from "B+A.zip".
		String key = this.getKeyFor(aOutputFormats) + (aIncludeIncidentReport ? ".zip+incident" : ".zip");
		File zipFile = (File)files.get(key);
		if (zipFile == null) {
			ZipOutputStream zipOutputStream = null;
			try {
				// The report name plus " (" + id + ")" is always at least four characters, so
				// unlike getFileFor no padding is needed for createTempFile's three-character
				// minimum.
				String baseName = reportInstanceSummary.getReportName(RclLocaleCache.getSystemDefaultLocale()) + " (" + rerInfo.getRerId() + ")";
				baseName = baseName.replace(File.separatorChar, '_');
				zipFile = File.createTempFile(baseName, ".zip");
				log.debug("creating zipFile [" + zipFile.getName() + "]");
				byte[] buff = new byte[1024];
				zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
				
				for (int i = 0; i < aOutputFormats.length; i++) {
					log.debug("adding [" + aOutputFormats[i].getName() + "] to zipfile");
					// Each per-format file is cached under its own key too, so cleanUp deletes
					// both it and the zip.
					File singleFile = getFileFor(aOutputFormats[i]);
					
					if(singleFile == null){
						
						 continue;//no records for given report format.
						 
					}
					
					// Entries are named from the zip's base name, the format value and its
					// extension, so every format gets a distinct entry.
					ZipEntry zipEntry = new ZipEntry(baseName + "-" + aOutputFormats[i].getValue() + "." + aOutputFormats[i].getFileExtension());
					zipOutputStream.putNextEntry(zipEntry);
					FileInputStream singleFileStream = new FileInputStream(singleFile);
					try {
						int len = 0;
					    // read returns -1 at end of stream, which ends the loop.
					    while ((len = singleFileStream.read(buff)) > 0) {
					        zipOutputStream.write(buff, 0, len);
					    }
					    zipOutputStream.closeEntry();
					} finally {
					    singleFileStream.close();
					}
				}
				
				if (aIncludeIncidentReport) {
					IncidentReport incidentReport = new IncidentReport("Incident Report", null); // Suppressing throwable. We'll set it manually
		            CrnFacade crnFacade = executedByUser.getCrnFacade();
		            // Request details are gathered through the executing user's CrnFacade.
		            incidentReport.addExtraIncidentInfo(new RclIncidentInfoAdapters.ReportExecutionRequestIncidentInfo(crnFacade, rerInfo));
		            
		            Iterator it = this.rerErrors.iterator();
		            while (it.hasNext()) {
		            	ReportExecutionRequestError error = (ReportExecutionRequestError)it.next();
		            	// Each stored error contributes its exception XML to the report.
		            	incidentReport.addExceptionString(error.getExceptionXml());
		            }
		            
		            // Put incident report in the zip file
					ZipEntry zipEntry = new ZipEntry("adf-incident-RerId-" + rerInfo.getId() + ".xml");
					zipOutputStream.putNextEntry(zipEntry);
					// getBytes uses the platform default charset.
					ByteArrayInputStream instream = new ByteArrayInputStream(incidentReport.getIncidentReportXml().getBytes());
					CopyUtils.copy(instream, zipOutputStream);				    
					zipOutputStream.closeEntry();
				}				

				zipOutputStream.flush();
				zipOutputStream.close();
				files.put(key, zipFile);
			}
			catch (IOException e) {
				log.error("exception occurred [" + e.getMessage() + "]", e);
				throw new RuntimeException(e);
			}
			finally {
				// The key is in the map only after the full success path, so any exception before
				// that (including a RuntimeException from getFileFor) closes the stream and
				// deletes the partial zip; if createTempFile itself failed, both sides are null
				// and nothing is deleted.
				if (files.get(key) != zipFile) {
					IOUtils.closeQuietly(zipOutputStream);
					zipFile.delete();
				}
			}
		}
		return zipFile;
	}
	
	/**
	 * Deletes every cached file, falling back to deletion at JVM exit when an immediate delete
	 * fails; the map entries remain, so later getFileFor or getZipFileFor calls return these same
	 * File objects.
	 */
	public void cleanUp() {
		StringBuffer logMsg = new StringBuffer(256);
		logMsg.append("*** cleaning up temp files\n");
		Iterator itor = this.files.values().iterator();
		while (itor.hasNext()) {
			File eachFile = (File)itor.next();
			logMsg.append("\tremoving [" + eachFile.getPath() + "]\n");
			if (!eachFile.delete()) {
				eachFile.deleteOnExit();
			}
		}
		// The whole message is built even when debug logging is off.
		log.debug(logMsg);
	}
	
	/**
	 * Tolerates null and logs, rather than propagates, a runtime failure; checked exceptions
	 * cannot arise because cleanUp declares none.
	 */
	public static void cleanUpQuietly(IDeliveryContext aContext) {
		if (aContext == null) return;
		try {
			aContext.cleanUp();
		} catch (RuntimeException rt) {
			log.error("Error cleaning up delievery context", rt);
		}
	}
	
	protected String getKeyFor(OutputFormatEnum aFormat) {
		return this.getKeyFor(new OutputFormatEnum[] {aFormat});
	}
	
	/**
	 * Joins format names with "+" and drops the trailing one: formats named X and Y give "X+Y+"
	 * then "X+Y". An empty array leaves an empty buffer, and deleteCharAt(-1) throws
	 * StringIndexOutOfBoundsException.
	 */
	protected String getKeyFor(OutputFormatEnum[] aFormats) {
		StringBuffer key = new StringBuffer(16);
		for (int i = 0; i < aFormats.length; i++) {
			key.append(aFormats[i].getName() + "+");
		}
		key.deleteCharAt(key.length() - 1);
		return key.toString();
	}
}
