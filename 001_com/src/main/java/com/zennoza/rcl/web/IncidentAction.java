/*
 * Handles three Struts modes, chosen by the mapping parameter. "createIncident" fills IncidentForm
 * in one of two ways. If there is a report execution request (RER) id, it describes that failed
 * request. Otherwise it saves the exception Struts stored in the request as an Incident.
 * "download" loads a stored incident, and "downloadRerIncident" builds a report from an RER and
 * its recorded errors. Both download modes stream the XML as a zip through writeIncidentToResponse
 * and return null, or set an error message and forward to "display".
 */
package com.zennoza.rcl.web;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.reportservice.RclIncidentInfoAdapters;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IIncidentService;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.CopyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class IncidentAction extends AbstractRclAction {

    private static final Log log =
        LogFactory.getLog(IncidentAction.class);
    
    @Override
    public ActionForward executeAction(IActionContext aContext) {
        // The incident service is looked up by bean name on every request.
        IIncidentService incidentService = (IIncidentService) super.getBean("incidentService");
        IncidentForm form = (IncidentForm) aContext.getForm();
        if ("createIncident".equals(aContext.getMapping().getParameter())) {
            try {
                HttpServletRequest request = aContext.getRequest();

                IRclUser rclUser = aContext.getCurrentUser();
                // A placeholder logon lets messages and incidents still be built when no user is
                // in the context.
                String userLogon = rclUser != null ? rclUser.getLogon() : "<null RclUser>";

                // This is the request attribute key Struts uses for an exception passed to its
                // exception handler. It is null when none occurred.
                Throwable ex = (Throwable)request.getAttribute("org.apache.struts.action.EXCEPTION");

                // A "rerId" request attribute takes precedence over the id on the form.
                Long rerId = (Long)request.getAttribute("rerId");
                if (rerId == null)
                    rerId = form.getRerId();
                if (rerId != null) {
                    // In the RER case nothing is saved; only the form is filled. For example,
                    // rerId 17 with exception message "timeout" gives "RER id [17] failed  due to
                    // exception [timeout] ".
                    form.setErrorMessage("RER id [" + rerId + "] failed " + (ex != null ? " due to exception [" + ex.getMessage() + "] " : ""));
                    form.setDate(new Date());
                    form.setRerId(rerId);
                    form.setUserLogon(userLogon);

                } 
                else if (ex != null) { 
                    IncidentReport incidentReport = new IncidentReport(ex.getMessage(), ex);

                    Incident incident = new Incident(userLogon, ex.getMessage(), incidentReport.getIncidentReportXml());

                    log.debug("saving incident to db for user [" + userLogon + "]...");

                    incidentService.saveIncidentReport(incident);

                    // These values are read from the incident after saveIncidentReport, so
                    // anything set during the save shows on the form.
                    form.setIncidentId(incident.getId());
                    form.setUserLogon(incident.getUserLogon());
                    form.setDate(incident.getDate());
                    form.setErrorMessage(incident.getErrorMessage());


                } else
                    log.error("\n\n\t\tfailed to lookup exception in request under the key [org.apache.struts.action.EXCEPTION]\n\n.");

                return aContext.getMapping().findForward("display");



            }
            catch (Exception e) {
                // Any exception is only logged here, and control falls through to the final
                // "display" forward.
                log.error("\n\n\t\tUnable to save incident report to database, exception was [" + e.getMessage() + "]\n\n.", e);
            }
        }
        else if ("download".equals(aContext.getMapping().getParameter())) {
            Incident incident = incidentService.getIncidentReport(form.getIncidentId());

            if (incident != null) {
                try {
                    // The numeric id becomes the file tag. For example, incident 42 downloads as
                    // adf-incident-42.zip.
                    writeIncidentToResponse(Long.toString(form.getIncidentId().longValue()) , incident.getIncidentReportXml(), aContext);
                    // Returns null because the response body is already written.
                    return null;
                } catch (IOException e) {
                    form.setErrorMessage("IOException [" + e.getMessage() + "] while trying to write incident report back to response.");
                }
            }
            else {
                form.setErrorMessage("Invalid incidentId [" + form.getIncidentId() + "] was passed.");
            }

            return aContext.getMapping().findForward("display");
        }
        else if ("downloadRerIncident".equals(aContext.getMapping().getParameter())) {
            IncidentReport rerIncidentReport = createIncidentReportForFailedRer(aContext, form);
            if (rerIncidentReport != null) {
                try {
                    // The tag is prefixed with "RerId-". For example, rerId 17 gives
                    // adf-incident-RerId-17.zip holding adf-incident-RerId-17.xml.
                    writeIncidentToResponse("RerId-" + form.getRerId() , rerIncidentReport.getIncidentReportXml(), aContext);
                    return null;
                } catch (IOException e) {
                    form.setErrorMessage("IOException [" + e.getMessage() + "] while trying to write incident report back to response.");
                }
            }
            else {
                form.setErrorMessage("Invalid rerId [" + form.getRerId() + "] was passed.");
            }
            return aContext.getMapping().findForward("display");    
        }

        return aContext.getMapping().findForward("display");
    }


    /**
     * Returns null when no RER exists for the form's id, which the caller reports as an invalid
     * rerId. Otherwise it builds a report titled with the id, adds RER details using the current
     * user's CrnFacade, and appends each recorded error's exception XML.
     */
    private IncidentReport createIncidentReportForFailedRer(IActionContext aContext,
                                                            IncidentForm aForm) {
        
        ReportExecutionRequest rer = super.getReportService().getReportExecutionRequest(aForm.getRerId());
        if (rer == null)
            return null;
        
        IncidentReport incidentReport = new IncidentReport("RER [" + aForm.getRerId() + "] Failed");
        CrnFacade crnFacade = aContext.getCurrentUser().getCrnFacade();
        incidentReport.addExtraIncidentInfo(new RclIncidentInfoAdapters.ReportExecutionRequestIncidentInfo(crnFacade, new ReportExecutionRequestInfo(rer)));

        List rerErrors = super.getReportService().getReportExecutionRequestError(aForm.getRerId());
        Iterator it = rerErrors.iterator();
        // The errors are added in the order the report service lists them.
        while (it.hasNext()) {
            ReportExecutionRequestError error = (ReportExecutionRequestError)it.next();
            incidentReport.addExceptionString(error.getExceptionXml());
        }

        return incidentReport;
    }


    /**
     * Zips the XML into one entry in memory first, so the content length is known before any body
     * bytes are sent. It then copies the bytes and closes the response stream.
     */
    protected void writeIncidentToResponse(String anIncidentIdTag, String anIncidentXml, IActionContext aContext)
        throws IOException {

        log.debug("user [" + aContext.getCurrentUser().getLogon() + "] is downloading incident report");

        String contentDisposition = "attachment; filename=\"adf-incident-" + anIncidentIdTag + ".zip\"";
        String contentType = "text/xml";

        HttpServletResponse httpServletResponse = aContext.getResponse();
        httpServletResponse.setHeader("Content-Disposition", contentDisposition);
        httpServletResponse.setContentType(contentType);
        httpServletResponse.setHeader("Pragma", "");
        httpServletResponse.setHeader("Cache-Control", "max-age=1");

        // This second call replaces the "text/xml" type set above, so the response goes out as
        // "application/zip".
        httpServletResponse.setContentType("application/zip");
        ByteArrayOutputStream memStream =
            new ByteArrayOutputStream(12 * 1024);
        ZipOutputStream zipOutputStream =
            new ZipOutputStream(memStream);
        ZipEntry zipEntry =
            new ZipEntry("adf-incident-" + anIncidentIdTag + ".xml");

        zipOutputStream.putNextEntry(zipEntry);

        // getBytes uses the platform default charset.
        zipOutputStream.write(anIncidentXml.getBytes());

        zipOutputStream.closeEntry();
        // Closing the zip stream writes the archive's central directory. It must happen before
        // toByteArray, or the buffer would hold an incomplete archive.
        zipOutputStream.close();

        byte[] zipBuffer = memStream.toByteArray();

        // The length comes from the finished buffer, so it matches exactly the bytes copied below.
        httpServletResponse.setContentLength(zipBuffer.length);

        int bytesCopied =
            CopyUtils.copy(new ByteArrayInputStream(zipBuffer),
                           httpServletResponse.getOutputStream());

        log.debug("copied [" + bytesCopied + "] bytes to the response");

        httpServletResponse.getOutputStream().flush();
        httpServletResponse.getOutputStream().close();

        log.debug("flushed and closed response");

    }
}
