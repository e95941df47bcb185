/*
 * Holds what the page needs to show one report execution request: the id and format bound from the
 * request, the details object set by the action, and a description. Struts calls reset before
 * populating a reused form, so clearing all four fields keeps values from one request out of the
 * next. The derived getters read rerDetails, so setRerDetails must be called before the view
 * renders them. They turn TransitionTimes timestamps into whole seconds per phase, returning an
 * empty string while a phase has not ended and "*0" for some phases when a reuse rer id is
 * present.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.TransitionTimes;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;

/**
 * Form for the GetRerDetailsAction.
 * 
 */
public class GetRerDetailsForm extends AbstractRclForm {
    private Long rerId;
    private ReportExecutionRequestDetails rerDetails;
    private String format;
    private String reportDescription;

    /**
     * @see org.apache.struts.action.ActionForm#reset(ActionMapping,
     *      HttpServletRequest)
     */
    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest) {
        super.reset(aMapping, aRequest);
        this.rerId = null;
        this.rerDetails = null;
        this.format = null;
        this.reportDescription = null;
    }

    /**
     * @return the reportDescription
     */
    public String getReportDescription() {
        return reportDescription;
    }

    /**
     * @param aReportDescription the reportDescription to set
     */
    public void setReportDescription(String aReportDescription) {
        reportDescription = aReportDescription;
    }
    
    /**
     * @return String is intended to be bounded to some html page
     */
    public String getJsFormattedReportDescription() {
        // Builds HTML for the page in three cases. A null or empty description gives the localized
        // propertiesPanel.none text. A description of up to 45 characters is returned as is. A
        // longer one is cut to its first 45 characters, followed by "..." and a localized "more"
        // link whose JavaScript opens a dialog with the full text. For example, a 60-character
        // description shows characters 0 to 44, then "...", then the link.
        String returnVal = reportDescription;
        int maxNumCharsToDisplay = 45;
        if (StringUtils.isEmpty(returnVal)) {
            returnVal = getLocalizedStrings().getMessage("propertiesPanel.none",
                    null, getUserLocale().getJavaLocale());
        }else if (returnVal.length() <= maxNumCharsToDisplay) {
            // field as whole
        }else {
            returnVal = returnVal.substring(0, maxNumCharsToDisplay) + "...";
            // The full description and the dialog title are passed through escapeJavaScript
            // because they sit inside single-quoted JavaScript string arguments of the href.
            returnVal += "<a href=\"javascript:parent.workSpace.showDialog('"
                    + StringEscapeUtils.escapeJavaScript(reportDescription) + "', '"
                    + StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("propertiesPanel.reportDescription.title",
                            null, getUserLocale().getJavaLocale()))
                    + "', 'oneByOneWhite.gif', -1, -1);\">"
                    + getLocalizedStrings().getMessage("propertiesPanel.reportDescription.more",
                            null, getUserLocale().getJavaLocale()) + "</a>";
        }
        return returnVal;
    }

    /**
     * @return the rerDetails
     */
    public ReportExecutionRequestDetails getRerDetails() {
        return this.rerDetails;
    }

    /**
     * @param aRerDetails the rerDetails to set
     */
    public void setRerDetails(ReportExecutionRequestDetails aRerDetails) {
        this.rerDetails = aRerDetails;
    }

    /**
     * @return the rerId
     */
    public Long getRerId() {
        return this.rerId;
    }

    /**
     * @param aRerId the rerId to set
     */
    public void setRerId(Long aRerId) {
        this.rerId = aRerId;
    }

    /**
     * @return the format
     */
    public String getFormat() {
        return format;
    }

    /**
     * @param aFormat the format to set
     */
    public void setFormat(String aFormat) {
        format = aFormat;
    }

    /**
     * Assumes rerDetails has been set. The name comes from the summary in the user's locale.
     */
    public String getReportName() {
        RclLocale locale = getUserLocale();
        return this.rerDetails.getRerSummary().getReportName(locale);
    }

    public String getProfileName() { 
        RclLocale locale = getUserLocale();
        return this.rerDetails.getRerSummary().getReportProfileName(locale);
    }
    
    /**
     * True only when the request carries a target report profile id.
     */
    public boolean isTargetProfile(){
    	return this.rerDetails.getRer().getTargetReportProfileId()!=null;
    }
    
    public boolean isTargetReport(){
    	return this.rerDetails.getRer().getTargetReportId()!=null;
    }

    /**
     * Measures from creation to the first end state found, checked in the order finished, failed,
     * cancelled. It returns whole seconds, with the remainder dropped by integer division. For
     * example, created at 10:00:00.000 and finished at 10:01:05.900 gives 65900 ms and "65". With
     * no end state set it returns "" so the page shows a blank.
     */
    public String getTotalTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        if (transitionTimes.getFinishedTime() != null)
            return Long.toString((transitionTimes.getFinishedTime().getTime()-transitionTimes.getCreatedTime().getTime())/1000);
        else if (transitionTimes.getFailedTime() != null)
            return Long.toString((transitionTimes.getFailedTime().getTime()-transitionTimes.getCreatedTime().getTime())/1000);
        else if (transitionTimes.getCancelledTime() != null )
        	return Long.toString((transitionTimes.getCancelledTime().getTime()-transitionTimes.getCreatedTime().getTime())/1000);
        else
        	return "";
    }
    
    public int getNumberOfFailedAttempts(){
    	// A null error count is shown as 0 attempts.
    	return this.rerDetails.getRerSummary().getNumberOfErrors()!=null ? this.rerDetails.getRerSummary().getNumberOfErrors().intValue() :0;
    }
    
    public String getTotalPreExecutionTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        // Pre-execution length runs from its start to its end. It stays "" until the end time is
        // recorded.
        if (transitionTimes.getPreExecutionEndTime() != null)
            return Long.toString((transitionTimes.getPreExecutionEndTime().getTime()-transitionTimes.getPreExecutionStartTime().getTime())/1000);
        else
        	return "";
    }
    
    public String getTotalExecutionTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        // With a reuse rer id the literal "*0" is returned before any execution timestamp is read,
        // so missing execution times don't matter in that case.
        if (this.rerDetails.getRer().getReUseRerId()!= null){
            return "*0";
        }

        if (transitionTimes.getExecutionEndTime() != null)
            return Long.toString((transitionTimes.getExecutionEndTime().getTime()-transitionTimes.getExecutionStartTime().getTime())/1000);
        else
        	return "";
    }
    
    public String getTotalDownloadTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        // Same rule as the execution phase: a reuse rer id gives "*0" without reading the download
        // times.
        if (this.rerDetails.getRer().getReUseRerId()!= null){
            return "*0";
        }

        if (transitionTimes.getDownloadEndTime() != null)
            return Long.toString((transitionTimes.getDownloadEndTime().getTime()-transitionTimes.getDownloadStartTime().getTime())/1000);
        else
        	return "";
    }

    public String getTotalPostExecutionTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        // Post-execution length in whole seconds, or "" until its end time exists.
        if (transitionTimes.getPostExecutionEndTime() != null)
            return Long.toString((transitionTimes.getPostExecutionEndTime().getTime()-transitionTimes.getPostExecutionStartTime().getTime())/1000);
        else
        	return "";
    }
    
    public String getPreExecutionBlockedTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        // Waiting time from being enqueued until pre-execution starts. For example, enqueued at
        // 09:00:00 and started at 09:00:12 gives "12".
        if (transitionTimes.getPreExecutionStartTime() != null){
            return Long.toString((transitionTimes.getPreExecutionStartTime().getTime()-transitionTimes.getEnquedTime().getTime())/1000);
        }else {
        	return "";
        }
    }
    
    public String getExecutionBlockedTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        if (this.rerDetails.getRer().getReUseRerId()!= null){
            return "*0";
        }

        // Waiting time between the end of pre-execution and the start of execution.
        if (transitionTimes.getExecutionStartTime() != null){
            return Long.toString((transitionTimes.getExecutionStartTime().getTime()-transitionTimes.getPreExecutionEndTime().getTime())/1000);
        }else {
        	return "";
        }
    }

    public String getDownloadBlockedTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        if (this.rerDetails.getRer().getReUseRerId()!= null){
            return "*0";
        }

        // Waiting time between the end of execution and the start of download.
        if (transitionTimes.getDownloadStartTime() != null){
            return Long.toString((transitionTimes.getDownloadStartTime().getTime()-transitionTimes.getExecutionEndTime().getTime())/1000);
        }else {
        	return "";
        }
    }

    public String getPostExecutionBlockedTime(){
        TransitionTimes transitionTimes = this.rerDetails.getRerSummary().getTransitionTimes();
        
        // With a reuse rer id, the post-execution wait is measured from the pre-execution end,
        // matching the "*0" shown for the execution and download phases. Otherwise it runs from
        // the download end.
        if (this.rerDetails.getRer().getReUseRerId()!= null && transitionTimes.getPostExecutionStartTime() != null){
            return Long.toString((transitionTimes.getPostExecutionStartTime().getTime()-transitionTimes.getPreExecutionEndTime().getTime())/1000);
        }
        
        if (transitionTimes.getPostExecutionStartTime() != null){
            return Long.toString((transitionTimes.getPostExecutionStartTime().getTime()-transitionTimes.getDownloadEndTime().getTime())/1000);
        }else {
        	return "";
        }
    }
}
