/*
 * Works out the content store path of a report and sends the browser to a launch URL that opens
 * that report for editing on the CRN browser endpoint. When the mapping parameter is "save", it
 * writes the original or modified specification of a report execution request to a report in the
 * user's temp folder and uses that report's path. Otherwise it loads a report profile from the
 * form's node id and type, either directly or through a soft link, and uses the path of the
 * profile's target report. The path is URL-encoded into a URL that carries the user's CAM passport
 * and is stored as the request attribute "url". The forward is "c10redirect", with an extra
 * connection URL attribute, when getCrnVersion() is "10.1", and "redirect" otherwise.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ContentNodeTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.net.URLEncoder;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class OpenInReportStudioAction extends AbstractRclAction {


	private static final Log log = LogFactory.getLog(OpenInReportStudioAction.class);

	@Override public ActionForward executeAction(IActionContext aContext) {

		OpenInReportStudioForm form = (OpenInReportStudioForm)aContext.getForm();

		// Only the exact value "save" stores a temporary report; any other parameter, including
		// null, reads the node from the form.
		String param = aContext.getMapping().getParameter();

		String contentStorePath = null;

		if ("save".equals(param)) {
			//XXX: save the report as specified in the request to a temporary location in the CRN
			try {
				CrnFacade facade = aContext.getCrnFacade();

				ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(form.getRerId());

				String userTempFolder = facade.getUserTempFolder().getSearchPath().getValue();

				// The name embeds the request id and spec type, for example rer-17-modified, so
				// each request and type pair maps to one temp report, which the Replace save below
				// overwrites.
				CrnReport tempReport = new CrnReport(userTempFolder + "/report[@name='rer-" + rer.getId() + "-" + form.getSpecType() + "']", facade);

				// Any specType other than "original", including null, takes the modified
				// specification.
				tempReport.setSpecification("original".equals(form.getSpecType()) ? rer.getOriginalReportSpecXml() : rer.getModifiedReportSpecXml());

				contentStorePath = tempReport.getSearchPath().getValue();
				if (log.isDebugEnabled()){
					log.debug("saving transient report to temp location [" + contentStorePath + "]");
				}

				// store the report to the contentstore
				tempReport.saveToContentStore(facade.getCognosSession().getFactory().updateActionEnum().Replace());

			} catch (Exception ex) {
				log.error("exception occurred [" + ex.getMessage() + "]", ex);
				throw new RuntimeException(ex);
			}
		} else {
			// The form must supply nodeType, because intValue() on a null Long throws
			// NullPointerException.
			ContentNodeTypeEnum nodeType = ContentNodeTypeEnum.parseFromValue(form.getNodeType().intValue());
	
			ReportProfile reportProfile = null;
	
			// Only SOFTLINK and REPORT_PROFILE nodes are handled; every other type ends in
			// IllegalStateException.
			if(ContentNodeTypeEnum.SOFTLINK.equals(nodeType)) {
				SoftLink softLink = super.getContentManagementService().getSoftLinkById(form.getNodeId());
				reportProfile = softLink.getTargetProfile();
			} else if(ContentNodeTypeEnum.REPORT_PROFILE.equals(nodeType)) {
				reportProfile = super.getContentManagementService().getReportProfileById(form.getNodeId());
			} else {
				throw new IllegalStateException("supplied launchNodeType [" + nodeType + "] is not supported");
			}
	
			contentStorePath = reportProfile.getTargetReport().getContentStorePath().getValue();
		}
		
		try {
			// Only contentStorePath is encoded, as UTF-8, and only for the ui.object value.
			final String url = RclEnvironment.getCrnBrowserEndPoint() + "?m_passportID=" + aContext.getCurrentUser().getCrnFacade().getCamPassportId() +"&b_action=xts.run&m=portal/launch.xts&ui.gateway=" + RclEnvironment.getCrnBrowserEndPoint() + "&ui.tool=ReportStudio&ui.action=edit&ui.object=" + URLEncoder.encode(contentStorePath, "UTF-8");
			// the URL carries the CAM passport, so only the target object is logged
			log.debug("open in RS URL for object [" + contentStorePath + "]");
			aContext.getRequest().setAttribute("url", url);

			if(RclEnvironment.getCrnVersion().equals("10.1")){
				final String camPassport = aContext.getCurrentUser().getCrnFacade().getCamPassportId();
				final String cognosConnectionUrl = RclEnvironment.getCrnBrowserEndPoint() + "?b_action=xts.run&m=portal/cc.xts&m_passportID=" + camPassport;
				aContext.getRequest().setAttribute("cognosConnectionUrl", cognosConnectionUrl);
				return aContext.getMapping().findForward("c10redirect");
			}
			else{
				return aContext.getMapping().findForward("redirect");
			}
		} catch(Exception e) {
			// Failures, including UnsupportedEncodingException from encode, are logged and
			// rethrown unchecked.
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

}
