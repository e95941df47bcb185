/*
 * Streams a zip incident report for one report execution request to the browser as a file
 * download. The request id comes from the form. The report instance, its summary, the execution
 * request and that request's recorded errors are loaded through DAOs and wrapped in a
 * DefaultDeliveryContext. The context builds a zip covering the output formats the summary lists.
 * The zip is copied to the response, and the finally block releases the context and input stream
 * whether the copy succeeds or fails.
 */
package com.zennoza.rcl.web.util;

import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.delivery.DefaultDeliveryContext;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class CreateIncidentReportForSuccessfulReportAction extends AbstractRclAction {

	private static final Log log = LogFactory.getLog(CreateIncidentReportForSuccessfulReportAction.class);

	/**
	 * These DAOs are looked up once, when the action instance is constructed. The output-data DAO,
	 * by contrast, is fetched on each call to executeAction.
	 */
	private IReportInstanceDao reportInstanceDao = (IReportInstanceDao)super.getBean("reportInstanceDao");
	private IReportInstanceSummaryDao reportInstanceSummaryDao = (IReportInstanceSummaryDao)super.getBean("reportInstanceSummaryDao");
	private IReportExecutionRequestDao reportExecutionRequestDao = (IReportExecutionRequestDao)super.getBean("reportExecutionRequestDao");
	private IReportExecutionRequestErrorDao reportExecutionRequestErrorDao = (IReportExecutionRequestErrorDao)super.getBean("reportExecutionRequestErrorDao");

	/**
	* Writes the incident report zip for the requested report execution request to the response.
	* @param aContext The context of the request being processed.
	*/
	@Override
	public ActionForward executeAction(IActionContext aContext) {

		DownloadIncidentReportForm form = (DownloadIncidentReportForm)aContext.getForm();

		IReportOutputDataDao reportOutputDataDao = (IReportOutputDataDao)super.getBean("reportOutputDataDao");

		Long rerId = form.getRerId();
		
		//Set the response headers for zip file response
		String contentDisposition = "attachment; filename=\"rcl-incident-report.zip\"";
		String contentType = "application/octet-stream";

		HttpServletResponse httpServletResponse = aContext.getResponse();
		httpServletResponse.setHeader("Content-Disposition",contentDisposition);
		httpServletResponse.setContentType(contentType);
		httpServletResponse.setHeader("Pragma", "");
		httpServletResponse.setHeader("Cache-Control", "max-age=1");

		DefaultDeliveryContext deliveryContext = null;
		FileInputStream instream = null;
		try {
			//get report information from database for given rerId
			ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerId);
			ReportInstanceSummary reportInstanceSummary = this.reportInstanceSummaryDao.selectByRerId(rerId);
			ReportExecutionRequest reportExecutionRequest = this.reportExecutionRequestDao.selectById(rerId);
			ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(reportExecutionRequest);
			// Stays an empty list when no execution request exists for the id, so the delivery
			// context still receives a non-null error list.
			List errors = Collections.EMPTY_LIST;
			if (reportExecutionRequest != null) {
				errors = this.reportExecutionRequestErrorDao.selectByRerId(reportExecutionRequest.getId());
			}
			deliveryContext = new DefaultDeliveryContext(reportInstance,reportInstanceSummary,rerInfo,reportOutputDataDao,aContext.getCurrentUser(),errors);
			OutputFormatEnum[] availableOutputs = reportInstanceSummary.getAvailableOutputFormats();
			// Requests a zip for every format the summary reports as available for this instance.
			File zipFileFor = deliveryContext.getZipFileFor(availableOutputs,true);   
			instream = new FileInputStream(zipFileFor);
			CopyUtils.copy(instream,httpServletResponse.getOutputStream());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			// Runs after an exception as well as on success. closeQuietly ignores a null stream,
			// and cleanUpQuietly is handed null when the context was never built.
			DefaultDeliveryContext.cleanUpQuietly(deliveryContext);
			IOUtils.closeQuietly(instream);
		}
		// Null tells the framework that no forward is needed, because the body has already been
		// written.
		return null;		
	}
	
}
