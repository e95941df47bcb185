/*
 * Struts form bean carrying the node id and type from the request, plus values
 * ContentNodeDetailsAction fills in: the node, recent execution id, description and run count.
 * Derived getters resolve the target report, profile and inputs through the stored node. A report
 * returns itself, a profile its target report, and a soft link its target profile's target report.
 * They need setContentNode to have run first, and node types outside those branches throw
 * RuntimeException.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.SoftLink;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;
import org.springframework.context.MessageSource;

public class ContentNodeDetailsForm extends AbstractRclForm {

    /**
     * nodeId and nodeType are bound from the request; the remaining fields are set by the action.
     */
    private Long nodeId;
    private Integer nodeType;
    private Long recentRerId;
    private String reportDescription;
    private long numberOfTimesRun;
    private IContentNode contentNode;

    /**
     * Struts calls reset before populating the form, so clearing every field keeps values from an
     * earlier request from carrying over.
     */
    public void reset( ActionMapping aMapping, HttpServletRequest aRequest ) {

        super.reset( aMapping, aRequest );

        nodeId = null;
        nodeType = null;
        contentNode = null;
        recentRerId = null;
        reportDescription = null;
        numberOfTimesRun = 0L;
    }

    public Long getNodeId() {
        return nodeId;
    }

    public void setNodeId( Long aNodeId ) {
        nodeId = aNodeId;
    }

    public long getNumberOfTimesRun() {
        return numberOfTimesRun;
    }

    public void setNumberOfTimesRun( long aNumberOfTimesRun ) {
        numberOfTimesRun = aNumberOfTimesRun;
    }

    public Integer getNodeType() {
        return nodeType;
    }

    public void setNodeType( Integer aNodeType ) {
        nodeType = aNodeType;
    }

    public IContentNode getContentNode() {
        return contentNode;
    }

    public void setContentNode( IContentNode aContentNode ) {
        contentNode = aContentNode;
    }

    public Long getRecentRerId() {
        return recentRerId;
    }

    public void setRecentRerId( Long aRecentRerId ) {
        recentRerId = aRecentRerId;
    }

    public String getReportDescription() {
        return reportDescription;
    }

    /**
     * An empty or null description becomes the localized "none" text. A 100-character one becomes
     * its first 80 characters, "..." and a link; one of exactly 80 is returned unchanged.
     */
    public String getJsFormattedReportDescription() {
        String returnVal = this.reportDescription;

        int maxNumCharsToDisplay = 80;

        if ( StringUtils.isEmpty( returnVal ) ) {
            MessageSource source = getLocalizedStrings();
            returnVal = source.getMessage( "propertiesPanel.none", null, getUserLocale().getJavaLocale() );
        } else if ( returnVal.length() > maxNumCharsToDisplay ) {
            returnVal = returnVal.substring( 0, maxNumCharsToDisplay ) + "...";

            // The link passes the full description and localized title, both JavaScript-escaped,
            // to parent.workSpace.showDialog, with the localized "more" text as its label.
            returnVal += "<a href=\"javascript:parent.workSpace.showDialog('" +
                    StringEscapeUtils.escapeJavaScript( reportDescription ) + "', '" +
                    StringEscapeUtils.escapeJavaScript( getLocalizedStrings().getMessage( "propertiesPanel.reportDescription.title",
                    null, getUserLocale().getJavaLocale() ) ) + "', 'oneByOneWhite.gif', -1, -1);\">" +
                    getLocalizedStrings().getMessage( "propertiesPanel.reportDescription.more", null, getUserLocale().getJavaLocale() ) + "</a>";
        }

        return returnVal;
    }

    public void setReportDescription( String aReportDescription ) {
        reportDescription = aReportDescription;
    }

    /**
     * Inputs come from the report or profile itself, and for a soft link from its target profile.
     */
    public ReportExecutionInputs getReportExecutionInputs() {

        if ( contentNode.isReport() ) {
            return ( ( Report ) contentNode ).getReportExecutionInputs();
        } else if ( contentNode.isReportProfile() ) {
            return ( ( ReportProfile ) contentNode ).getReportExecutionInputs();
        } else if ( contentNode.isSoftLink() ) {
            return ( ( SoftLink ) contentNode ).getTargetProfile().getReportExecutionInputs();
        } else {
            throw new RuntimeException( "ContentNodeDetailsForm.getTargetReport is not implemented for nodetype [" + contentNode.getNodeType() + "]" );
        }
    }

    /**
     * A plain report throws here, so getTargetProfileSimplePath works only for profiles and soft
     * links.
     */
    public ReportProfile getTargetReportProfile() {

        if ( contentNode.isReportProfile() ) {
            return ( ( ReportProfile ) contentNode );
        } else if ( contentNode.isSoftLink() ) {
            return ( ( SoftLink ) contentNode ).getTargetProfile();
        } else {
            throw new RuntimeException( "ContentNodeDetailsForm.getTargetReportProfile is not implemented for nodetype" );
        }
    }

    public Report getTargetReport() {

        if ( contentNode.isReport() ) {
            return ( Report ) contentNode;
        } else if ( contentNode.isReportProfile() ) {
            return ( ( ReportProfile ) contentNode ).getTargetReport();
        } else if ( contentNode.isSoftLink() ) {
            return ( ( SoftLink ) contentNode ).getTargetProfile().getTargetReport();
        } else {
            throw new RuntimeException( "ContentNodeDetailsForm.getTargetReport is not implemented for nodetype [" + contentNode.getNodeType() + "]" );
        }
    }

    public String getReportSimplePath() {
        return getTargetReport().getSimplePath();
    }

    /**
     * Alias of getReportSimplePath, returning the same path.
     */
    public String getTargetReportSimplePath() {
        return getReportSimplePath();
    }

    public String getTargetProfileSimplePath() {
        return getTargetReportProfile().getSimplePath();
    }

    /**
     * Falls back to the localized "none" text when the target report has no custom prompt.
     */
    public String getTargetReportCustomPromptName() {

        Report report = getTargetReport();
        RclLocale locale = getUserLocale();
        return report.hasCustomPrompt() ?
                report.getCustomPromptAssociation().getCustomPrompt().getName( locale )
                : getLocalizedStrings().getMessage( "propertiesPanel.none", null, locale.getJavaLocale() );
    }

    public String getContentNodeName() {

        RclLocale locale = getUserLocale();
        return contentNode.getName( locale );
    }
}
