/*
 * Struts form carrying the report viewer's state between ReportViewerAction and the page.
 * Request-side fields hold the ids, tab id and profile-saving choices sent by the client.
 * reportInstances and inProgressRers are filled in by the action, and getJsAddTabs turns those two
 * lists into JavaScript that adds a tab for each finished instance and a placeholder for each
 * running request.
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.ReportInstanceJsAdapter;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionMapping;

public class ReportViewerForm extends AbstractRclForm
{
    /**
     * Ids of the execution requests to show; the action reads them to split finished requests from
     * running ones.
     */
    private Long[] rerIds;
    private Long reiId;
    private Long rerId;
    private String burstDiscriminator;
    private String defaultFormat;

    /**
     * Raw list of ReportInstance objects, drill targets included, set by the action.
     */
    private List reportInstances;
    /**
     * Raw list of ReportExecutionRequestSummary objects whose status is not final.
     */
    private List inProgressRers;

    private String saveToFolderPath;
    private String saveAsNewProfileName;
    private boolean privateProfile;

    /**
     * Ids whose page totals and paging status getPagedRerStatus reports.
     */
    private Long[] reportInstanceId;
    private String tabId;

    /**
     * Adds nothing to the parent reset, so this override does not clear the fields declared here.
     */
    @Override
    public void reset( ActionMapping aActionMapping, HttpServletRequest aRequest )
    {
        super.reset(aActionMapping, aRequest);
    }

    public List getReportInstances()
    {
        return reportInstances;
    }

    public void setReportInstances( List aReportInstances )
    {
        this.reportInstances = aReportInstances;
    }

    public String getBurstDiscriminator()
    {
        return burstDiscriminator;
    }

    public void setBurstDiscriminator( String aBurstDiscriminator )
    {
        this.burstDiscriminator = aBurstDiscriminator;
    }

    public Long[] getRerIds()
    {
        return rerIds;
    }

    public void setRerIds( Long[] aRerIds )
    {
        this.rerIds = aRerIds;
    }

    public Long getReiId()
    {
        return reiId;
    }

    public void setReiId( Long aReiId )
    {
        this.reiId = aReiId;
    }

    public String getDefaultFormat()
    {
        return defaultFormat;
    }

    public void setDefaultFormat( String aDefaultFormat )
    {
        this.defaultFormat = aDefaultFormat;
    }

    public Long getRerId()
    {
        return rerId;
    }

    public void setRerId( Long aRerId )
    {
        this.rerId = aRerId;
    }

    public String getSaveToFolderPath()
    {
        return saveToFolderPath;
    }

    public void setSaveToFolderPath( String aSaveToFolderPath )
    {
        this.saveToFolderPath = aSaveToFolderPath;
    }

    public String getSaveAsNewProfileName()
    {
        return saveAsNewProfileName;
    }

    public void setSaveAsNewProfileName( String aSaveAsNewProfileName )
    {
        this.saveAsNewProfileName = aSaveAsNewProfileName;
    }

    public boolean isPrivateProfile()
    {
        return privateProfile;
    }

    public void setPrivateProfile( boolean aPrivateProfile )
    {
        this.privateProfile = aPrivateProfile;
    }

    public List getInProgressRers()
    {
        return inProgressRers;
    }

    public void setInProgressRers( List aInProgressRers )
    {
        this.inProgressRers = aInProgressRers;
    }

    public Long[] getReportInstanceId()
    {
        return reportInstanceId;
    }

    public void setReportInstanceId( Long[] aReportInstanceId )
    {
        reportInstanceId = aReportInstanceId;
    }

    public String getJsAddTabs()
    {
        return getJsAddTabs( "uiController" );
    }


    /**
     * Returns javascript to add tabs for each report instance in the list,
     * as well as placeholder tabs to represent the in-progress rers.
     */
    public String getJsAddTabs( String aUiController )
    {
        // Both lists must already be set when this is called, because they are iterated without a
        // null check.
        WriterToStringAdapter streamAdapter = new WriterToStringAdapter( 2048 );

        // The declarations are written once, ahead of the per-instance statements that refer to
        // reportInstance.
        ReportInstanceJsAdapter.writeVariableDeclarations( streamAdapter.getPrintWriter() );

        for( Iterator riItor = reportInstances.iterator(); riItor.hasNext(); )
        {
            ReportInstanceJsAdapter.toJsReportInstance( (ReportInstance) riItor.next(), streamAdapter.getPrintWriter(), getUserLocale(), burstDiscriminator);
            // Each instance gets the form's defaultFormat, escaped, or PAGED_HTML when none is
            // set, and is then passed to the named UI controller.
            streamAdapter.getPrintWriter().println( "\nreportInstance.defaultFormat = '" + (defaultFormat != null ? StringEscapeUtils.escapeJavaScript( defaultFormat ) : "PAGED_HTML" ) + "';\n\n" +
                                                  aUiController + ".addReportInstance(reportInstance);\n\n"
                                              );
        }
        // For each report that is still in progress, put up a placeholder on progress.
        for( int i = 0; i < inProgressRers.size(); i++ )
        {
            ReportExecutionRequestSummary rerSummary = (ReportExecutionRequestSummary)inProgressRers.get( i );

            // The placeholder label is the localized profile name when the summary has no report
            // name, and the localized report name otherwise; the paged flag is written as a
            // literal true or false.
            streamAdapter.getPrintWriter().println("\n" + aUiController + ".addInProgressRer(" + rerSummary.getReportExecutionRequestId().toString()
                                                + ", '" + StringEscapeUtils.escapeJavaScript( rerSummary.getReportName() == null ? rerSummary.getReportProfileName( super.getUserLocale() ) :
                                                                 rerSummary.getReportName( getUserLocale() ) ) + "', " + rerSummary.isPaged() + ");\n\n");
        }

        return streamAdapter.toString();
    }

    public String getTabId()
    {
        return tabId;
    }

    public void setTabId( String aTabId )
    {
        this.tabId = aTabId;
    }
}
