/*
 * Admin action that streams every regular file in the server's local log directory to the browser
 * as one zip attachment. It checks that the directory exists, sets the download headers, then
 * copies each file into its own zip entry through a shared 4 KB buffer. It returns no forward
 * because the response body has already been written.
 */
package com.zennoza.rcl.web.admin;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class DownloadServerLogFileAction extends AbstractRclAction {
  private static final Log log = LogFactory.getLog(DownloadServerLogFileAction.class);

  public ActionForward executeAction(IActionContext aContext) {
    try {
      String logDirPath = RclEnvironment.getLocalLogDirectoryPath();
      File localLogDir = new File(logDirPath);
      // Checked before any header or byte is written, so a missing directory ends the request with
      // a RuntimeException instead of a partial download.
      if (!localLogDir.exists()) {
        throw new RuntimeException("failed to find log directory at [" + localLogDir.getCanonicalPath() + "]; you will need to change the property rcl.log.dir.path (or just leave it blank to get the appserver default)");
      }

      String hostName = InetAddress.getLocalHost().getHostName();
      SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
      // The name follows the pattern yyyy-MM-dd, a dash, the local host name, then -logs.zip; a
      // host web01 gives a name ending in -web01-logs.zip.
      String zipName = dateFormat.format(new Date()) + "-" + hostName + "-logs.zip";

      String contentDisposition = "attachment; filename=\"" + zipName + "\"";
      String contentType = "application/octet-stream";

      HttpServletResponse httpServletResponse = aContext.getResponse();
      httpServletResponse.setHeader("Content-Disposition", contentDisposition);
      httpServletResponse.setContentType(contentType);

      log.info("user [" + aContext.getCurrentUser().getLogon() + "] is downloading server logs [" + zipName + "] from [" + localLogDir.getCanonicalPath() + "]");
      ZipOutputStream zipOutputStream = new ZipOutputStream(httpServletResponse.getOutputStream());
      byte[] readBuffer = new byte[1024 * 4];
      File[] logFiles = localLogDir.listFiles();
      for (int i = 0; i < logFiles.length; i++) {
        File logFile = logFiles[i];
        // Subdirectories and other non-file entries are skipped, and entries use the bare file
        // name, so the zip has no folder structure.
        if (logFile.isFile()) {
          log.debug("writing [" + logFile.getName() + "] to zip stream");
          ZipEntry zipEntry = new ZipEntry(logFile.getName());
          zipOutputStream.putNextEntry(zipEntry);

          FileInputStream singleFileStream = new FileInputStream(logFile);
          try {
            int len;
            // read returns -1 at end of file; each pass writes only the bytes actually read into
            // the buffer.
            while ((len = singleFileStream.read(readBuffer)) > 0) {
              zipOutputStream.write(readBuffer, 0, len);
            }

            zipOutputStream.closeEntry();
          } finally {
            IOUtils.closeQuietly(singleFileStream);
          }
        }
      }

      zipOutputStream.flush();
      IOUtils.closeQuietly(zipOutputStream);
      // A null forward tells Struts the response is complete and no page should be rendered.
      return null;
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
