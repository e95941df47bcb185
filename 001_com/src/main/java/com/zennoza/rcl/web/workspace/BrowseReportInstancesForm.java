/*
 * Struts form that carries the report-request browse filters, paging and sort state, and the page
 * of summaries loaded by the browse action, plus getters that render JavaScript for the page.
 * reset puts paging, display and filter type back to their defaults before the request populates
 * the form; the action then reads the filters and stores pagedRerSummaries. getTotalPages,
 * getCurrentPageNumber and getJsRerSummaries read pagedRerSummaries, so they need the action to
 * have run first. Date strings are parsed with "yyyy-MM-dd HH:mm:ssZ" and time strings as "h:mm
 * AM" or "h:mm PM".
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.RerSummaryJsAdapter;
import com.zennoza.rcl.web.ui.ContentViewFilterByEnum;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class BrowseReportInstancesForm extends AbstractRclForm
{
    private static final Log log = LogFactory.getLog( BrowseReportInstancesForm.class );

    /**
     * Relative window in days; used only when it is above zero and no explicit dates are given.
     */
    private Integer                         numberOfPastDays;
    private PagedData<ReportExecutionRequestSummary> pagedRerSummaries;
    /**
     * Separate from pagedRerSummaries; getNumberOfSummaries counts this list, not the loaded page.
     */
    private List                            rerSummaries;

    private String                          displayOption;
    private boolean                         drillDisplay;

    /**
     * Zero-based; getDisplayCurrentPageNumber adds one for display.
     */
    private int                             skipToPage;
    private String                          filterType;
    private String                          sortBy;
    /**
     * Starts at -1 and is not restored by reset.
     */
    private Integer                         sortOrder = -1;
    /**
     * Set by the action on every request from the mapping parameter.
     */
    private boolean                         adminViewAll = false;
    /**
     * Bound under both the rerId and rerIds property names.
     */
    private Long[]                            rerId;
    private String                          logon;
    private String                          startDate;
    private String                          endDate;
    private String                          startTime;
    private String                          endTime;
    /**
     * Integer status codes, converted by getStatusEnums.
     */
    private Integer[]                       status;
    private String                          targetName;
    private String                          targetReportName;
    /**
     * Raw request query string, saved by the action.
     */
    private String                          filterParams;

    /**
     * dir decides sort direction through isSortAscending; start and limit default to 0 and 20 and
     * are restored by reset.
     */
    String dir;
    String sort;
    Integer start = 0;
    Integer limit = 20;

    private boolean filterRers;

    /**
     * Only the fields below are restored; dates, times, status, logon, rerId, sortBy and
     * targetName keep whatever they held.
     */
    @Override
    public void reset( ActionMapping aMapping, HttpServletRequest aRequest )
    {
        super.reset( aMapping, aRequest );

        this.numberOfPastDays = null;
        this.pagedRerSummaries = null;
        this.rerSummaries = null;

        this.drillDisplay = false;

        this.displayOption = "gridOption";
        this.skipToPage = 0;

        this.filterType = ContentViewFilterByEnum.PRIVATE.getName();

        dir = null;
        sort = null;
        start = 0;
        limit = 20;
    }

    public Integer[] getStatus()
    {
        return status;
    }

    public void setStatus( Integer[] aStatus )
    {
        status = aStatus;
    }

    /**
     * Null stays null; otherwise each code is parsed with parseFromValue, keeping length and
     * order.
     */
    public ReportExecutionStatusEnum[] getStatusEnums()
    {
        if ( status == null ) return null;
        ReportExecutionStatusEnum[] statusEnums = new ReportExecutionStatusEnum[ status.length ];
        for ( int i = 0; i < status.length; i++ )
            statusEnums[ i ] = ReportExecutionStatusEnum.parseFromValue( status[ i ] );
        return statusEnums;
    }

    public String getTargetReportName()
    {
        return targetReportName;
    }

    public void setTargetReportName( String aReportName )
    {
        targetReportName = aReportName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName( String aTargetName )
    {
        targetName = aTargetName;
    }

    public String getLogon()
    {
        return logon;
    }

    public void setLogon( String aLogon )
    {
        logon = aLogon;
    }

    public String getStartDate()
    {
        return startDate;
    }

    public Date getCombinedStartDateTime()
    {
        return getCombinedDate( startDate, startTime, false );
    }

    public Date getCombinedEndDateTime()
    {
        return getCombinedDate( endDate, endTime, true );
    }

    /**
     * Returns null for a null or empty date. The date string must match the full pattern, time
     * zone included, or a RuntimeException is thrown. A time replaces hour and minute; with no
     * time, an end date moves to 11:59:59 PM and a start date keeps its parsed time. Fields are
     * set through Calendar.getInstance, so they are in the default time zone.
     */
    protected Date getCombinedDate( String aDate, String aTime, boolean aDefaultTimeToEndOfDay )
    {
        if ( (aDate == null) || aDate.isEmpty() ) return null;

        Date    combinedDate = null;
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ssZ" );
        try
        {
            combinedDate = sdf.parse( aDate );
        } catch ( ParseException pe ) {
            log.error( pe );
            throw new RuntimeException( pe );
        }

        if ( (aTime != null) && !aTime.isEmpty() )
        {
            // The hour and minute come before the first space and the marker after the last;
            // "12:30 AM" gives hh 12 and mm 30, and then hour 0 with AM, i.e. 00:30.
            String  hour  = StringUtils.substringBefore( aTime, " " );
            // Anything but exactly "AM", including a time with no space, counts as PM.
            int    amPm = "AM".equals( StringUtils.substringAfterLast( aTime, " " ) ) ? Calendar.AM : Calendar.PM ;
            // A non-numeric hour or minute throws NumberFormatException, which is not caught here.
            int     hh   = Integer.parseInt( StringUtils.substringBefore( hour,  ":" ) );
            int     mm   = Integer.parseInt( StringUtils.substringAfter(  hour,  ":" ) );

            Calendar cal = Calendar.getInstance();
            cal.setTime( combinedDate );
            cal.set( Calendar.HOUR, massageHourValue( hh ) );
            cal.set( Calendar.MINUTE, mm );
            cal.set( Calendar.AM_PM, amPm );
            // An end time keeps its entered minute but ends on second 59, so that whole minute is
            // included.
            if ( aDefaultTimeToEndOfDay ) cal.set( Calendar.SECOND, 59 );

            combinedDate = cal.getTime();
        }
        else if ( aDefaultTimeToEndOfDay )
        {
            Calendar cal = Calendar.getInstance();
            cal.setTime( combinedDate );
            cal.set( Calendar.HOUR, 11 );
            cal.set( Calendar.MINUTE, 59 );
            cal.set( Calendar.SECOND, 59 );
            cal.set( Calendar.AM_PM, Calendar.PM );

            combinedDate = cal.getTime();
        }

        if ( log.isDebugEnabled() )
            log.debug( "date [" + aDate + "] plus time [" + aTime + "] leads to resultant dateTime of [" + sdf.format( combinedDate ) + "]" );

        return combinedDate;
    }

    // Calendar.HOUR runs 0-11, so a 12 o'clock entry maps to 0
    private int massageHourValue( int aHour )
    {
        return (aHour == 12) ? 0 : aHour;
    }

    public void setStartDate( String aDate )
    {
        startDate = aDate;
    }

    public String getEndDate()
    {
        return endDate;
    }

    public void setEndDate( String aDate )
    {
        endDate = aDate;
    }

    public String getStartTime()
    {
        return startTime;
    }

    public void setStartTime( String aTime )
    {
        startTime = aTime;
    }

    public String getEndTime()
    {
        return endTime;
    }

    public void setEndTime( String aTime )
    {
        endTime = aTime;
    }

    public String getFilterParams()
    {
        return filterParams;
    }

    public void setFilterParams( String aQueryString )
    {
        filterParams = aQueryString;
    }

    public Integer getNumberOfPastDays()
    {
        return numberOfPastDays;
    }

    public void setNumberOfPastDays( Integer aNumberOfPastDays )
    {
        numberOfPastDays = aNumberOfPastDays;
    }

    public String getFilterType()
    {
        return filterType;
    }

    public ContentViewFilterByEnum getFilterTypeEnum()
    {
        return ContentViewFilterByEnum.parseFromName(filterType);
    }

    public void setFilterType( String aFilterType )
    {
        filterType = aFilterType;
    }

    public boolean isAdminViewAll()
    {
        return adminViewAll;
    }

    public void setAdminViewAll( boolean aAdminViewAll )
    {
        adminViewAll = aAdminViewAll;
    }

    public String getSortBy()
    {
        return sortBy;
    }

    public void setSortBy( String aSortBy )
    {
        sortBy = aSortBy;
    }

    public Integer getSortOrder()
    {
        return sortOrder;
    }

    public void setSortOrder( Integer aSortOrder )
    {
        sortOrder = aSortOrder;
    }

    public int getSkipToPage()
    {
        return skipToPage;
    }

    public void setSkipToPage( int aSkipToPage )
    {
        skipToPage = aSkipToPage;
    }

    /**
     * Needs pagedRerSummaries to be set by the action first.
     */
    public int getTotalPages()
    {
        return pagedRerSummaries.getPagingInfo().getTotalPages();
    }

    public PagedData<ReportExecutionRequestSummary> getPagedRerSummaries()
    {
        return pagedRerSummaries;
    }

    public void setPagedRerSummaries( PagedData<ReportExecutionRequestSummary> aPagedRerSummaries )
    {
        pagedRerSummaries = aPagedRerSummaries;
    }

    /**
     * Turns the zero-based page number into a one-based one: page 0 shows as 1.
     */
    public int getDisplayCurrentPageNumber()
    {
        return getCurrentPageNumber() + 1;
    }

    public int getCurrentPageNumber()
    {
        return getPagedRerSummaries().getPagingInfo().getPageNumber();
    }

    public int getNumberOfSummaries()
    {
        return rerSummaries.size();
    }

    public List getRerSummaries()
    {
        return rerSummaries;
    }

    public void setRerSummaries( List aRerSummaries )
    {
        rerSummaries = aRerSummaries;
    }

    public String getDisplayOption()
    {
        return displayOption;
    }

    public void setDisplayOption( String aDisplayOption )
    {
        displayOption = aDisplayOption;
    }

    public boolean isDrillDisplay()
    {
        return drillDisplay;
    }

    public void setDrillDisplay( boolean aDrillDisplay )
    {
        drillDisplay = aDrillDisplay;
    }

    public String getDir()
    {
        return dir;
    }

    public void setDir( String aDir )
    {
        dir = aDir;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort( String aSort )
    {
        sort = aSort;
    }

    public Integer getStart()
    {
        return start;
    }

    public void setStart( Integer aStart )
    {
        start = aStart;
    }

    public Integer getLimit()
    {
        return limit;
    }

    public void setLimit( Integer aLimit )
    {
        limit = aLimit;
    }

    /**
     * Passes the current page as an array to the adapter, with the user's locale for formatting.
     */
    public String getJsRerSummaries()
    {
        RclLocale locale = getUserLocale();
        return RerSummaryJsAdapter.toJsRerSummaries( pagedRerSummaries.getPagedData().toArray( new ReportExecutionRequestSummary[0] ) , locale );
    }


    /**
     * Emits a script that fills rerStatusStrings, keyed by each allowed status value, with its
     * label from the "rcl" bundle in the user's locale. Labels are escaped for a JavaScript
     * string, so quotes cannot end the literal.
     */
    public String getJsReportStatusEnums()
    {
        StringBuffer js = new StringBuffer( 1024 );

        List allowedValues = ReportExecutionStatusEnum.getAllowedValues();
        MessageResources messageResources = super.getActionContext().getResources( "rcl" );
        ReportExecutionStatusEnum   eachEnum = null;
        Iterator    itor  = null;

        js.append( "var rerStatusStrings = new Object();" );

        itor = allowedValues.iterator();
        while ( itor.hasNext() )
        {
            eachEnum = (ReportExecutionStatusEnum)itor.next();
            js.append( "rerStatusStrings['" + eachEnum.getValue() +
                       "'] = '" + StringEscapeUtils.escapeJavaScript( messageResources.getMessage( getUserLocale().getJavaLocale(), eachEnum.getDisplayProperty() ) ) +
                       "';\n");
        }

        return js.toString();
    }

    public boolean isSortAscending() {
        // Case-sensitive: "asc" or a null dir both mean descending.
        return (dir != null) && "ASC".equals( dir );
    }

    public Date getDate()
    {
        // Null or 0 gives the epoch, meaning no lower bound; otherwise now minus that many days,
        // e.g. 3 gives three days ago. A negative value moves the date forward.
        if ( (numberOfPastDays == null) || (numberOfPastDays == 0) ) return new Date( 0 );
        Calendar cal = GregorianCalendar.getInstance();
        cal.add( Calendar.DAY_OF_MONTH, -numberOfPastDays );
        return cal.getTime();
    }

    /**
     * True only for a positive number of days, matching the window the action applies.
     */
    public boolean hasStartDate()
    {
        return (numberOfPastDays != null) && (numberOfPastDays > 0);
    }

    public Long[] getRerId() {
        return this.rerId;
    }

    /**
     * The rerIds accessors only alias rerId.
     */
    public Long[] getRerIds() {
        return getRerId();
    }

    public void setRerId(Long[] aRerId) {
        this.rerId = aRerId;
    }

    public void setRerIds(Long[] aRerId) {
        setRerId(aRerId);
    }

    /**
     * Null stays null; otherwise each Long is unboxed in the same order.
     */
    public long[] getRerIdAsPrimitiveArray() {
        if ( rerId == null ) return null;
        long[] primitiveArray = new long[ rerId.length ];
        for ( int i = 0; i < rerId.length; i++ )
            primitiveArray[ i ] = rerId[ i ];
        return primitiveArray;
    }

    public boolean isFilterRers() {
        return this.filterRers;
    }

    public void setFilterRers(boolean aFilterRers) {
        this.filterRers = aFilterRers;
    }
}
