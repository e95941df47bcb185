/*
 * Holds the filter criteria, paging and sort settings for a schedule listing, plus the PagedData
 * page that an action stores here. The filters are ids, logon, date range, statuses, names and two
 * show flags. The view reads paging numbers from that page and two JavaScript fragments: an array
 * of schedule summaries built through ScheduleSummaryJsAdapter, and a map from status value to
 * localized label. reset clears only the stored page. The paging getters and
 * getJsScheduleSummaries therefore need setPagedScheduleSummaries or setPagedRerSummaries to have
 * been called in the same request.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.scheduler.ScheduleStatusEnum;
import com.zennoza.rcl.scheduler.ScheduleSummary;
import com.zennoza.rcl.web.framework.AbstractRclForm;
import com.zennoza.rcl.web.js.ScheduleSummaryJsAdapter;

import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.MessageResources;

public class BrowseSchedulesForm extends AbstractRclForm
{
    /**
     * The one page of results behind both the schedule and the rer accessor pairs; it is null
     * after reset until an action sets it.
     */
    private PagedData pagedScheduleSummaries;
    /**
     * Requested page; setStart writes this field too, so a "start" request parameter lands here as
     * well.
     */
    private int skipToPage;
    private boolean adminViewAll = false;
    private int limit;
    private String dir;
    private String sort;

    private Long[] rerIds;
    private String logon;
    /**
     * Holds the value produced by setStartDate, that is the submitted number times 1000; it stays
     * null when no start was bound.
     */
    private Long startDate = null;
    private Long endDate = null;
    private Integer[] status;
    private String targetName;
    private String scheduleName;
    private String filterParams;
    private boolean showExecuted = false;
    private boolean showWillExecute = false;

    public Long[] getRerIds()
    {
        return rerIds;
    }

    public void setRerIds(Long[] rerIds)
    {
        this.rerIds = rerIds;
    }

    public String getLogon()
    {
        return logon;
    }

    public void setLogon(String logon)
    {
        this.logon = logon;
    }

    public Long getStartDate()
    {
        return startDate;
    }

    public void setStartDate(Long startDate)
    {
        // Scales the bound value by 1000, so 5 is stored as 5000, and getStartDate returns the
        // scaled value.
        this.startDate = startDate * 1000;
    }

    public Long getEndDate()
    {
        return endDate;
    }

    public void setEndDate(Long endDate)
    {
        // Same scaling as the start date: an input of 7 is stored as 7000.
        this.endDate = endDate * 1000;
    }

    public Integer[] getStatus()
    {
        return status;
    }

    public void setStatus(Integer[] status)
    {
        this.status = status;
    }

    public String getScheduleName()
    {
        return scheduleName;
    }

    public void setScheduleName(String scheduleName)
    {
        this.scheduleName = scheduleName;
    }

    public String getTargetName()
    {
        return targetName;
    }

    public void setTargetName(String targetName)
    {
        this.targetName = targetName;
    }

    public String getFilterParams()
    {
        return filterParams;
    }

    public void setFilterParams(String filterParams)
    {
        this.filterParams = filterParams;
    }

    public boolean isShowExecuted()
    {
        return showExecuted;
    }

    public void setShowExecuted(boolean showExecuted)
    {
        this.showExecuted = showExecuted;
    }

    public boolean isShowWillExecute()
    {
        return showWillExecute;
    }

    public void setShowWillExecute(boolean showWillExecute)
    {
        this.showWillExecute = showWillExecute;
    }

    @Override
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
    {
        super.reset(aMapping, aRequest);
        // Drops the page from any earlier request, so a page is only present once an action sets
        // it again.
        this.pagedScheduleSummaries = null;
    }

    public String getDir()
    {
        return dir;
    }

    public void setDir(String aDir)
    {
        this.dir = aDir;
    }

    public boolean isSortAscending()
    {
        // Only the exact, case-sensitive string "ASC" counts as ascending; null, "asc" and "DESC"
        // all give false.
        return (dir != null) && "ASC".equals(dir);
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String aSort)
    {
        this.sort = aSort;
    }

    public PagedData getPagedScheduleSummaries()
    {
        return pagedScheduleSummaries;
    }

    public void setPagedScheduleSummaries(PagedData aScheduleSummaries)
    {
        this.pagedScheduleSummaries = aScheduleSummaries;
    }

    public int getSkipToPage()
    {
        return skipToPage;
    }

    public void setSkipToPage(int aSkipToPage)
    {
        this.skipToPage = aSkipToPage;
    }

    /**
     * Stores the value unchanged as the page to skip to, the same as setSkipToPage.
     */
    public void setStart(int aStart)
    {
        this.skipToPage = aStart;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int limit)
    {
        this.limit = limit;
    }

    public int getTotalPages()
    {
        // Reads through the stored page, so a page must have been set since reset.
        return this.pagedScheduleSummaries.getPagingInfo().getTotalPages();
    }

    /**
     * Same field as getPagedScheduleSummaries under a second name.
     */
    public PagedData getPagedRerSummaries()
    {
        return this.pagedScheduleSummaries;
    }

    public void setPagedRerSummaries(PagedData aPagedRerSummaries)
    {
        this.pagedScheduleSummaries = aPagedRerSummaries;
    }

    /**
     * The page number that is currently being displayed. It's 1-based.
     */
    public int getDisplayCurrentPageNumber()
    {
        // Adds one to the paging info's page number, so page number 0 displays as 1.
        return getCurrentPageNumber() + 1;
    }

    public int getCurrentPageNumber()
    {
        // Raw page number from the stored page's paging info, which getDisplayCurrentPageNumber
        // treats as 0-based.
        return getPagedRerSummaries().getPagingInfo(). getPageNumber();
    }

    public boolean isAdminViewAll()
    {
        return adminViewAll;
    }

    public void setAdminViewAll(boolean adminViewAll)
    {
        this.adminViewAll = adminViewAll;
    }

    public String getJsScheduleSummaries()
    {
        // Copies the current page's items into a ScheduleSummary array, so every item must be a
        // ScheduleSummary, then passes the array with the user locale to the adapter that builds
        // the JavaScript.
        return ScheduleSummaryJsAdapter.toJsScheduleSummaries((ScheduleSummary[]) pagedScheduleSummaries.getPagedData().toArray(new ScheduleSummary[0]),
                getUserLocale());
    }

    public String getJsScheduleStatusEnums()
    {
        // Emits one object declaration, then one assignment per allowed status, keyed by the
        // status value and holding its label from the "rcl" bundle in the user's locale.
        StringBuffer js = new StringBuffer(1024);
        List allowedValues = ScheduleStatusEnum.getAllowedValues();
        MessageResources messageResources = super.getActionContext().getResources("rcl");
        js.append("var scheduleStatusStrings = new Object();");

        ScheduleStatusEnum eachEnum = null;
        for(Iterator itor = allowedValues.iterator(); itor.hasNext();)
        {
            eachEnum = (ScheduleStatusEnum) itor.next();
            // The label is escaped for a single-quoted JavaScript literal; the status value is
            // inserted as is.
            js.append("scheduleStatusStrings['" + eachEnum.getValue() + "'] = '" +
                    StringEscapeUtils.escapeJavaScript(
                            messageResources.getMessage(getUserLocale().getJavaLocale(), eachEnum.getDisplayProperty())
                    ) + "';\n");
        }

        return js.toString();
    }
}
