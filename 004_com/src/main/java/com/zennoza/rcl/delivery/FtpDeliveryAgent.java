package com.zennoza.rcl.delivery;

import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Delivers report output files to an FTP server. It uploads one file per output reference, or a
 * single zip when the preference asks for zipping.
 */
public class FtpDeliveryAgent implements IDeliveryAgent {

    private static final Log log = LogFactory.getLog(FtpDeliveryAgent.class);

    /**
     * Deliver to the requested destination
     * 
     * @param aDestination the destination to deliver to
     * @param aDeliveryPreference which output the user has requested to be delivered to the destination
     * @param aDeliveryContext the context for all the dirty work (e.g., generating
     *        requested output files, localization, etc.)
     * @return false if connecting, creating the directory path, storing a file or an I/O operation failed, true otherwise
     */
    public boolean deliverTo(ReportOutputDestination aDestination, IDeliveryPreference aDeliveryPreference, IDeliveryContext aDeliveryContext) {

	boolean result = true;

	// A preference of any other type throws ClassCastException here. A null or disabled preference
	// skips delivery and returns true.
	FileTransferDeliveryPreference fileTransferPref = (FileTransferDeliveryPreference) aDeliveryPreference;

	if (fileTransferPref != null && fileTransferPref.isEnabled()) {

	    ReportInstanceSummary reportInstanceSummary = aDeliveryContext.getReportInstanceSummary();

	    String host = aDestination.getRequiredPropertyValue("hostName");
	    // When the destination has no port property, the port defaults to "21". The value is
	    // parsed at connect time. A non-numeric port throws NumberFormatException, which the
	    // IOException handler below does not catch.
	    String port = aDestination.getPropertyValue("port", "21");
	    String userId = aDestination.getRequiredPropertyValue("userId");
	    String password = aDestination.getRequiredPropertyValue("password");

	    // The subfolder is appended as is. The combined string is both the target directory and
	    // the input to the directory walk below.
	    String path = aDestination.getRequiredPropertyValue("directoryPath") +
		    fileTransferPref.getSubFolderPathForConcatenation();

	    //
	    // A quick sanity check - if no output formats can be derived from the
	    // given destination, then log a warning and return
	    //
	    if (fileTransferPref.getOutputReferences().size() == 0) {
		// An empty output list counts as success, so the caller sees true even though nothing was
		// uploaded.
		result = true;
		log.warn("FTP Xfer Delivery Preference for RER [" +
			aDeliveryContext.getRerId() + "] has 0 output references (nothing for me to do)");
	    } else {

		//
		// Set up the error string that will be used on fail...
		//
		String pathError = "failed to change to or create directory path [" + path
			+ "] on ftp server [" + host + "], port [" + port + "], with userId [" + userId + "], giving up on trying to delivery via FTP";

		FTPClient ftpClient = new FTPClient();
		try {
		    //
		    // Connect and login first
		    //

		    ftpClient.connect(host, Integer.parseInt(port));

		    // This reply code is the server's greeting. Only a 2xx positive completion continues
		    // to login.
		    int replyCode = ftpClient.getReplyCode();

		    if (!FTPReply.isPositiveCompletion(replyCode)) {

			log.warn("failed to successfully connect to FTP server at host [" +
				host + "], port [" + port + "]");

			result = false;

		    } else {

			ftpClient.login(userId, password);

			//
			// Make sure the directory exists (as per the path), trying to make the
			// directory otherwise
			//
			if (ftpClient.changeWorkingDirectory(path)) {

			    result = true;

			} else {

			    log.debug("failed to change to directory [" + path + "], will try to create it...");

			    // For example, "/reports/daily" splits into "", "reports" and "daily". The leading
			    // empty token becomes "/" so the walk starts at the root. A path without a leading
			    // slash is walked from the login directory.
			    String[] dirToks = path.split("/");

			    if (dirToks[0] != null && dirToks[0].length() == 0) {
				dirToks[0] = "/";
			    }

			    // Each step leaves the client inside that directory, so each later token is
			    // created relative to the one before. The walk stops at the first token that can
			    // be neither entered nor created.
			    for (int i = 0; i < dirToks.length; i++) {
				if (!changeOrMakeDir(ftpClient, dirToks[i])) {
				    log.warn(pathError);
				    result = false;
				    break;
				}
			    }

			}

		    }

		    //
		    // Start the actual file transfer...
		    //
		    if (result) {

			List filesToUpload = new ArrayList();

			if (fileTransferPref.isZip()) {
			    filesToUpload.add(aDeliveryContext.getZipFileFor(
				    fileTransferPref.getOutputReferences().toArray(new OutputFormatEnum[0])));
			} else {
			    Iterator itor = fileTransferPref.getOutputReferences().iterator();
			    while (itor.hasNext()) {
				filesToUpload.add(aDeliveryContext.getFileFor((OutputFormatEnum) itor.next()));
			    }
			}

			// Both settings apply to every upload that follows. Binary mode sends zip and other
			// output bytes without line-ending translation.
			ftpClient.enterLocalPassiveMode();
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);

			Iterator uploadItor = filesToUpload.iterator();
			while (uploadItor.hasNext()) {

			    File file = (File) uploadItor.next();

			    //
			    // Construct the file name that we'll export as under
			    // the given path based on the report name, RER id and
			    // the current file's extension
			    //
			    String remoteName = reportInstanceSummary.getReportName(
				    RclLocaleCache.getSystemDefaultLocale()) + " (" +
				    reportInstanceSummary.getReportExecutionRequestId() + ")" +
				    "." + StringUtils.substringAfterLast(file.getName(), ".");

			    FileInputStream inputStream = new FileInputStream(file);

			    String logDetails = " local file [" +
				    file.getName() + "] to remote file [" +
				    remoteName + "] in dir [" +
				    path + "]";

			    log.debug("tranferring " + logDetails);

			    // A refused upload is logged and makes the result false; the loop moves on to the
			    // next file.
			    try {
				if (ftpClient.storeFile(remoteName, inputStream)) {
				    log.debug("ftp transfer successful for : " + logDetails);
				} else {
				    log.error("failed to complete FTP transaction : " +
					    logDetails + "\n\n\t\tLast Reply String was : \n\n" +
					    ftpClient.getReplyString() + "\n\n...");
				    result = false;
				}
			    } finally {
				IOUtils.closeQuietly(inputStream);
			    }

			}

		    }

		} catch (IOException e) {
		    // Any IOException from connecting, logging in, setting up the directory or uploading
		    // ends delivery with false.
		    log.error("exception occurred while trying to upload files [" +
			    e.getMessage() + "]", e);
		    result = false;
		} finally {
		    if (ftpClient.isConnected()) {
			try {
			    ftpClient.logout();
			} catch (IOException e) {
			    log.debug("logout from ftp server failed [" + e.getMessage() + "]");
			}
			try {
			    ftpClient.disconnect();
			} catch (IOException e) {
			    log.debug("disconnect from ftp server failed [" + e.getMessage() + "]");
			}
		    }
		}

	    }

	}

	return result;

    }

    /**
     * Enters aDir, creating it first if needed. Returns true only when the client's working
     * directory is now aDir. IOExceptions are logged and reported as false.
     */
    private boolean changeOrMakeDir(FTPClient aFtpClient, String aDir) {

	boolean result = false;

	try {

	    log.debug("cd to [" + aDir + "]");

	    if (aFtpClient.changeWorkingDirectory(aDir)) {
		result = true;
	    } else {
		log.debug("mkdir [" + aDir + "]");
		if (aFtpClient.makeDirectory(aDir)) {
		    if (aFtpClient.changeWorkingDirectory(aDir)) {
			result = true;
		    } else {
			log.warn("failed to change into directory [" + aDir + "]");
		    }
		} else {
		    log.warn("failed to create [" + aDir + "], last reply was \n\n" +
			    aFtpClient.getReplyString() + "\n\n...");
		}
	    }

	} catch (IOException e) {
	    log.error("while trying to cd into or mkdir [" + aDir + "], exception occurred [" +
		    e.getMessage() + "]", e);
	}

	return result;

    }
}
