/*
 * Builds a report execution request summary query from the browse form and loads one page of
 * results back into the form. The mapping parameter "admin" adds no folder restriction; any other
 * value restricts the query to the current user's private root folder, public root folder or both,
 * depending on the form's filter type. Date range, logon, status, ids, target name and sort column
 * are then copied onto the criteria, and the query runs in a read-only, read-committed
 * transaction. The raw query string is kept on the form as its filter parameters before forwarding
 * to "display".
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.results.GetRerFolderResult;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.ui.ContentViewFilterByEnum;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.context.MessageSource;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class BrowseReportInstancesAction extends AbstractRclAction
{
    private static final Log log = LogFactory.getLog( BrowseReportInstancesAction.class );

    @Override
    @SuppressWarnings("unchecked")
    public ActionForward executeAction(final IActionContext aContext)
    {
        final BrowseReportInstancesForm form = (BrowseReportInstancesForm)aContext.getForm();

        // The action mapping's parameter selects admin or user view.
        String sPath = aContext.getMapping().getParameter();
        // The form's sortBy holds a localized column header label, so it is matched in the user's
        // Java locale.
        String sqlSortFieldName = getSortyByColumnName(form.getSortBy(), RclWebUtil.getUserJavaLocale(aContext.getRequest()));
        final IReportExecutionRequestSummaryDao rerSummaryDao = super.getRerSummaryDao();
        final IReportExecutionRequestSummaryDao.ICriteria criteria = rerSummaryDao.createCriteria();

        // In admin view no parent folder id is added, so the query is not tied to the user's
        // folders.
        if ( "admin".equals( sPath ) )
        {
            form.setAdminViewAll( true );
        }
        else
        {
            form.setAdminViewAll( false );
            ContentViewFilterByEnum filterType = form.getFilterTypeEnum();
            IContentManagementService cms = super.getContentManagementService();

            // Null or PRIVATE uses the private root only, PUBLIC uses the public root only, and
            // every other value adds both roots.
            if (filterType != null && !filterType.equals(ContentViewFilterByEnum.PRIVATE))
            {
                if (filterType.equals(ContentViewFilterByEnum.PUBLIC))
                    addParentFolderToCriteria( cms, aContext.getCurrentUser().getRootPublicRerFolderPath(), criteria );
                else // assume ALL with weak switch logic
                {
                    addParentFolderToCriteria( cms, aContext.getCurrentUser().getRootPrivateRerFolderPath(), criteria );
                    addParentFolderToCriteria( cms, aContext.getCurrentUser().getRootPublicRerFolderPath(), criteria );
                }
            }
            else // default to private
                addParentFolderToCriteria( cms, aContext.getCurrentUser().getRootPrivateRerFolderPath(), criteria );
        }

        criteria.setIncludeDrillThroughs( form.isDrillDisplay() );

        // The relative window of past days applies only when neither date string is set; explicit
        // dates take precedence.
        if ( (form.getStartDate() == null) && (form.getEndDate() == null) )
        {
            if ( form.hasStartDate() )
            {
                try
                {
                    final Calendar aDateObject;
                    aDateObject = Calendar.getInstance();
                    // With numberOfPastDays 7 the range runs from seven days before now to 24
                    // hours after now.
                    aDateObject.add( Calendar.DAY_OF_YEAR, -form.getNumberOfPastDays().intValue() );
                    criteria.setDateRange( aDateObject.getTime(), new Date( System.currentTimeMillis() + (24 * 3600 * 1000) ) );
                } catch ( Exception e ) {
                    log.error( "while trying to grok numberOfPastDays [" + e.getMessage() + "], numberOfPastDays = [" + form.getNumberOfPastDays() + "]", e );
                }
            }
        } else {
            try
            {
                Date startDate = form.getCombinedStartDateTime();
                Date endDate   = form.getCombinedEndDateTime();
                // An open start becomes the epoch; getCombined* throws RuntimeException on a bad
                // date or time, which the catch below turns into no date range.
                if ( startDate == null ) startDate = new Date( 0 );
                if ( endDate == null ) endDate = new Date( System.currentTimeMillis() + (24 * 3600 * 1000) ); // anything up to 24 hours ahead
                criteria.setDateRange( startDate, endDate );
            } catch ( Exception e ) {
                log.error( "while trying to grok dateRange [" + e.getMessage() + "], startDate = [" + form.getStartDate() + "], startTime = [" + form.getStartTime() + "], endDate = [" + form.getEndDate() + "], endTime = [" + form.getEndTime() + "]", e );
            }
        }
        if ( form.getLogon() != null ) criteria.addUserLogon( form.getLogon() );
        // getStatusEnums turns the integer codes into enum values in the same order.
        if ( form.getStatus() != null ) criteria.setStatus( Arrays.asList( form.getStatusEnums() ) );
        if ( (form.getRerId() != null) )
        {
            // Arrays.asList over the Long[] gives one list element per id.
            criteria.setRerIds(Arrays.asList(form.getRerId()));
        }
        if ( form.getTargetName() != null ) criteria.setTargetName( form.getTargetName() );

        // Ascending only when the form's dir is exactly "ASC".
        criteria.setSortBy( sqlSortFieldName, form.isSortAscending() );

        TransactionTemplate tt = (TransactionTemplate)super.getBean( "rclTransactionTemplate" );
        // SUPPORTS joins a surrounding transaction if one exists and otherwise runs without one.
        tt.setPropagationBehavior( TransactionDefinition.PROPAGATION_SUPPORTS );
        tt.setIsolationLevel( TransactionDefinition.ISOLATION_READ_COMMITTED );
        tt.setReadOnly( true );
        tt.execute( new TransactionCallbackWithoutResult()
        {
            protected void doInTransactionWithoutResult( TransactionStatus aStatus )
            {
                // Page size comes from the user's preferences; skipToPage is the zero-based page
                // index.
                PagedData<ReportExecutionRequestSummary> pd = rerSummaryDao.selectPagedData( criteria, aContext.getCurrentUser().getPreferences().getItemsPerPage(), form.getSkipToPage() );
                form.setPagedRerSummaries( pd );
            }
        });

        //
        // Save off the query string as the filter parameters.
        //

        if ( aContext.getRequest().getQueryString() != null ) form.setFilterParams( aContext.getRequest().getQueryString() );

        return aContext.getMapping().findForward( "display" );
    }

    /**
     * Each call adds one more parent folder id, so the ALL filter ends up with two.
     */
    private void addParentFolderToCriteria( IContentManagementService aCms, String aPath, IReportExecutionRequestSummaryDao.ICriteria aCriteria )
    {
        GetRerFolderResult gfResult = aCms.getReportExecutionRequestFolderByPath( aPath, false, false, getUserRclSessionContext() );
        // If the folder lookup fails, a null id is added, which matches no request.
        aCriteria.addParentFolderId( gfResult.succeeded() ? gfResult.getFolder().getId() : null );
    }

    /**
     * Compares aSortBy to each header label in aLocale and returns the matching property name;
     * e.g. the label for "reportOutputs.header.status" gives "status". Null or unmatched input,
     * and the execution time header, sort by created time.
     */
    private String getSortyByColumnName(String aSortBy, Locale aLocale)
    {
        MessageSource bundle = getLocalizedStrings();
        String columnId        = bundle.getMessage(   "reportOutputs.header.id",                 null, aLocale );
        String columnName      = bundle.getMessage(   "reportOutputs.header.reportProfileName",  null, aLocale );
        String columnStatus    = bundle.getMessage(   "reportOutputs.header.status",             null, aLocale );
        String columnExecution = bundle.getMessage(   "reportOutputs.header.executionTime",      null, aLocale );
        String columnUser      = bundle.getMessage(   "reportOutputs.header.user",               null, aLocale );

        if ( aSortBy == null )                 return "transitionTimes.createdTime";
        if ( aSortBy.equals( columnId ) )        return "id";
        if ( aSortBy.equals( columnName ) )      return "hibernateReportProfileName";
        if ( aSortBy.equals( columnStatus ) )    return "status";
        if ( aSortBy.equals( columnExecution ) ) return "transitionTimes.createdTime";
        if ( aSortBy.equals( columnUser ) )      return "userLogon";

        return "transitionTimes.createdTime";
    }
}
