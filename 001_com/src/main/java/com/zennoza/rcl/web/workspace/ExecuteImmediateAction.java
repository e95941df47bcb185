/*
 * Runs a report at once for the node chosen in the form and writes its output straight into the
 * HTTP response. executeAction asks the report service for an interactive run and hands the result
 * to writeImmediateResultToResponse. That method does one of three things: it forwards to the
 * error page with the failure stored in request attributes, it lets the parent class write a
 * reused earlier run, or it copies the gzip-compressed output to the response. The output is sent
 * compressed or inflated on the fly, as the environment and client allow.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.reportviewer.AbstractGetReportOutputAction;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ExecuteImmediateAction extends AbstractGetReportOutputAction {

	private static final Log log = LogFactory.getLog(ExecuteImmediateAction.class);
	
	public ExecuteImmediateAction() {
		super();
	}
	
	@Override
	public ActionForward executeAction(IActionContext aContext) {
		ExecuteImmediateForm form = (ExecuteImmediateForm)aContext.getForm();
		OutputFormatEnum outputFormat = form.getOutputFormatEnum();

		// The session context is taken from the current thread's identity, so this call belongs on
		// the request thread. The result holds either the failure or the sizes and stream of the
		// compressed output.
		ExecuteImmediateResult result = super.getReportService().executeImmediate(
				form.getNodeId(), outputFormat, 
				aContext.getCurrentUser().getRootPrivateRerFolderPath(), null,  
				aContext.getCurrentUser(), 
				RclAuthentication.getCurrentThreadIdentity().getRclSessionContext(), 
				ReportExecutionTypeEnum.INTERACTIVE, "default",
				null);

		return writeImmediateResultToResponse(aContext, outputFormat, result, aContext.getMapping().findForward("error"));
	}
	
	protected ActionForward writeImmediateResultToResponse(
			IActionContext aActionContext,
			OutputFormatEnum aOutputFromat, 
			ExecuteImmediateResult aResult, 
			ActionForward aErrorForward) {
		// The failure is exposed under the request key Struts uses for exceptions, next to the
		// whole result, so the error page can render either. rerId is set only when a run record
		// exists.
		if (aResult.failed()) {
			if (aResult.getRerInfo() != null) {
				aActionContext.getRequest().setAttribute("rerId", aResult.getRerInfo().getRerId());
			}
			aActionContext.getRequest().setAttribute("resultObject", aResult);
			aActionContext.getRequest().setAttribute("org.apache.struts.action.EXCEPTION", aResult.getException());
			return aErrorForward;
		}
		
		try {
			HttpServletResponse response = aActionContext.getResponse();
			
			// A reuse scenario serves the output of an earlier run through the parent, keyed by
			// the reused run's id. None of the headers below are set on that path.
			if (aResult.isReuseScenario()) {
				super.writeRerOutputToResponse(aActionContext, response,
						aOutputFromat, aResult.getRerInfo().getReUseRerId(), null);
			} else {
				byte buffer[] = new byte[4096];
				int contentLength;
				InputStream dataStream;
				
				response.setContentType(aOutputFromat.getMimeType());
		        response.setHeader("Pragma", "");
		        response.setHeader("Cache-Control", "max-age=30");
	
		        // Formats the browser can't show inline get an attachment name built from the run
		        // id and extension; for example, id 42 with extension "xls" gives "42.xls".
		        if (!super.isInlineViewableFormat(aOutputFromat)){
		            response.setHeader("Content-Disposition","attachment; filename=\"" + aResult.getRerInfo().getRerId() + "." + aOutputFromat.getFileExtension()  + "\"");
		        }
		        
		        // The stored output is gzip-compressed; send it as is or decompress it on the fly
		        if (RclEnvironment.isUseGzipEncodingForReportOutputResponses()
		        	&& !super.shouldAvoidGzipEncodingFor(aActionContext, aOutputFromat)) {
			        response.addHeader("Content-Encoding", "gzip");
					// Content-Length must match the bytes actually sent. That is the compressed
					// size when the stored gzip is passed through, and the uncompressed size when
					// it is inflated below.
					contentLength = (int)aResult.getCompressedSize();
					dataStream = aResult.getStreamForLocalCompressedFile();
		        } else {
		        	contentLength = (int)aResult.getUncompressedSize();
		        	dataStream = new GZIPInputStream(aResult.getStreamForLocalCompressedFile());
		        }
		        
		        response.setContentLength(contentLength);
				
				StopWatch timer = new StopWatch();
				timer.start();

				// Both branches read the same local compressed file; only the inflating wrapper
				// differs.
				Util.copyStream(dataStream, aActionContext.getResponse().getOutputStream(), buffer, true, false);
				aActionContext.getResponse().getOutputStream().flush();
				
				timer.stop();
				if (log.isDebugEnabled()) {
					log.debug("Finished writing report output for RER [" + aResult.getRerInfo().getRerId() + "], size of response was [" + contentLength + "] bytes, time taken to write response bytes was [" + timer + "]");
				}
			}
			
			// A null forward tells Struts the response is already written.
			return null;
		} catch (IOException e) {
			// The IOException is logged and rethrown unchecked, because executeAction declares no
			// checked exceptions.
			log.error(e);
			throw new RuntimeException(e);
		}
	}
}
