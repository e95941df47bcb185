/*
 * Streams a stored report output to the HTTP response. writeRerOutputToResponse sets the content
 * type, caching and disposition headers, then asks the report-output DAO to hand over the stored
 * bytes through a callback. The stored data is gzip-compressed. The callback either sends it
 * unchanged with a gzip Content-Encoding or inflates it while copying, depending on a global
 * setting and on shouldAvoidGzipEncodingFor. Subclasses work out the ids and permissions and then
 * call it.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractGetReportOutputAction extends AbstractRclAction {

    private static final Log log = LogFactory.getLog(AbstractGetReportOutputAction.class);

    /**
     * Headers are set before any body bytes are written, so this must run before anything else
     * writes to the response. The file name is the request id plus the format's extension; for
     * example, rerId 42 with extension "pdf" gives "42.pdf".
     */
    protected void writeRerOutputToResponse(final IActionContext aContext, final HttpServletResponse aResponse, final OutputFormatEnum aOutputFormat,
                                            final Long aRerId, final Long aOutputId) {

        aResponse.setContentType(aOutputFormat.getMimeType());

        aResponse.setHeader("Pragma", "");
        aResponse.setHeader("Cache-Control", "max-age=30");

        // CSV and spreadsheet formats go out as attachments so the browser offers a download;
        // every other format is marked inline.
        if(!isInlineViewableFormat(aOutputFormat)) {
            aResponse.setHeader("Content-Disposition", "attachment; filename=\"" + aRerId + "." + aOutputFormat.getFileExtension() + "\"");
        } else {
            aResponse.setHeader("Content-Disposition", "inline; filename=\"" + aRerId + "." + aOutputFormat.getFileExtension() + "\"");
        }

        aResponse.setContentType(aOutputFormat.getMimeType());

        IReportOutputDataDao reportOutputDataDao = (IReportOutputDataDao) super.getBean("reportOutputDataDao");
        reportOutputDataDao.processReportOutputData(aRerId, aOutputId, aOutputFormat, new IReportOutputDataProcessor() {
            public void processReportOutput(long aReportOutputId, int aCompressedSize, int aUncompressedSize, InputStream aCompressedStream) {
               
                try {
                    // stored output is gzipped: send it as is, or inflate it when the client can't take gzip
                    if(RclEnvironment.isUseGzipEncodingForReportOutputResponses() && !shouldAvoidGzipEncodingFor(aContext, aOutputFormat)) {
                        aResponse.setContentLength(aCompressedSize);
                        aResponse.addHeader("Content-Encoding", "gzip");
                        // Guards against dividing by zero: a compressed size of 0 logs a ratio of
                        // 1. For example, 10000 uncompressed bytes over 2500 compressed bytes logs
                        // 4.0:1.
                        float compressionRatio = aCompressedSize > 0 ? (float) aUncompressedSize / aCompressedSize : 1;
                        log.debug("\n\n\n*** sending COMPRESSED OUTPUT for [" + aOutputFormat + "], "+
                                "reportOutputId = [" + aReportOutputId + "], "+
                                "compressedSize = [" + aCompressedSize + "] "+
                                "uncompressedSize = [" + aUncompressedSize + "], " +
                                "compression ratio [" + compressionRatio + ":1]\n"+
                                "   url = [" + aContext.getRequest().getRequestURL() + "?"+aContext.getRequest().getQueryString()+"] *** \n\n\n...");
                        // The body is the raw gzip bytes, which is why Content-Length was set to
                        // the compressed size.
                        CopyUtils.copy(aCompressedStream, aResponse.getOutputStream());
                    } else {
                        aResponse.setContentLength(aUncompressedSize);

                        log.debug("\n\n\n*** sending UNCOMPRESSED OUTPUT for [" + aOutputFormat + "], reportOutputId = [" + aReportOutputId + "], "+
                                  "uncompressedSize = [" + aUncompressedSize + "]\n"+
                                  "   url = [" + aContext.getRequest().getRequestURL() + "?"+aContext.getRequest().getQueryString()+"] *** \n\n\n...");

                        // GZIPInputStream inflates while it copies, so the client gets plain bytes
                        // whose count matches the uncompressed Content-Length set above.
                        Util.copyStream(new GZIPInputStream(aCompressedStream), aResponse.getOutputStream(), new byte[4096], true, false);
                    }
                } catch (IOException e) {
                    // processReportOutput declares no checked exceptions, so the IOException is
                    // logged and wrapped in a RuntimeException.
                    log.error("exception occurred ["+e.getMessage()+"]", e);
                    throw new RuntimeException(e);
                }
            }
        });
    }
  
    /**
     * Returns false for CSV, singleXLS, XLS, spreadsheetML and XLWA. It returns true for every
     * other format, including a null format, because each equals test then fails.
     */
    protected boolean isInlineViewableFormat(OutputFormatEnum aOutputFormat) {
        return !OutputFormatEnum.CSV.equals(aOutputFormat) && 
                !OutputFormatEnum.singleXLS.equals(aOutputFormat) && 
                !OutputFormatEnum.XLS.equals(aOutputFormat) &&
                !OutputFormatEnum.spreadsheetML.equals(aOutputFormat) &&
                !OutputFormatEnum.XLWA.equals(aOutputFormat);
    }

    /**
     * The format rules are checked first and win whatever the browser sends. Only after them is
     * the Accept-Encoding header checked for the substring "gzip". "gzip, deflate" gives false, so
     * gzip is used. A missing header gives true.
     */
    protected boolean shouldAvoidGzipEncodingFor(IActionContext aContext, OutputFormatEnum aOutputFormat) {
        // gzip is skipped for paged HTML, spreadsheetML and PDF requested by MSIE 6
        if(OutputFormatEnum.PAGED_HTML.equals(aOutputFormat)) {
            return true;
        } else if(OutputFormatEnum.spreadsheetML.equals(aOutputFormat)) {
            return true;
        } else if(OutputFormatEnum.PDF == aOutputFormat
                  && StringUtils.contains(aContext.getRequest().getHeader("user-agent"), "MSIE 6")) {
            log.debug("skipping gzip encoding since the request is from IE and the format is PDF...");
            return true;
        }
        
        String browserEncodings = aContext.getRequest().getHeader("accept-encoding");
        boolean supported = browserEncodings != null  &&  browserEncodings.indexOf("gzip") != -1;
        
        return !supported;
    }
}
