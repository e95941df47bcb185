/*
 * Holds the request parameters and results for an incident-administration screen, and turns
 * incident summaries into client-side data. Filter fields (logon, start and end date and time,
 * error message, rer id) and grid fields (start, limit, sort, dir) are filled from the request,
 * and pagedIncidents must be set before any method that reads paging info or data.
 * getJsIncidentSummaries writes JavaScript push statements for the window between the paging
 * info's startAt and endAt. getJsonIncidentList sorts the whole data list in place, slices it by
 * start and limit, and returns JSON with the row count, the page rows and the active filters; it
 * also overwrites totalCount.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.core.IncidentSummary;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageIncidentsForm extends AbstractExtForm
  {
    private static final Log log = LogFactory.getLog(ManageIncidentsForm.class);


    private PagedData<IncidentSummary> pagedIncidents;
    private Long incidentId;
    private Long rerId;
    private Long rerErrorId;
    
    private String logon;
    private Collection<Incident> incidents;
    private Hashtable rerErrors;

    private String errorMessage;
    private String startDate;
    private String endDate;

    /**
     * Defaults to the current time in the user's time zone and locale as a 12-hour "h:mm" value
     * such as 3:05, with no leading zero on the hour. The AM/PM marker is kept apart in
     * startTimeAmPm. Because these defaults are never empty, getJsonIncidentList puts them into
     * its filter object unless a setter clears them.
     */
    private String startTime = 
      DateFormatUtils.format(Calendar.getInstance().getTime(), 
        "h:mm",
        getUserTimeZone(),
        getUserLocale().getJavaLocale());
    
    private String endTime = 
      DateFormatUtils.format(Calendar.getInstance().getTime(), 
        "h:mm",
        getUserTimeZone(),
        getUserLocale().getJavaLocale());

    /**
     * The "a" pattern gives the locale's AM/PM marker for the current time, paired with the "h:mm"
     * value above.
     */
    private String startTimeAmPm = 
      DateFormatUtils.format(Calendar.getInstance().getTime(), 
        "a",
        getUserTimeZone(),
        getUserLocale().getJavaLocale());

    private String endTimeAmPm =
      DateFormatUtils.format(Calendar.getInstance().getTime(),
        "a",
        getUserTimeZone(),
        getUserLocale().getJavaLocale());

    private int skipToPage;
    private String filterParams;

    /**
     * Row offset and page size used by getJsonIncidentList to cut the sorted list; totalCount is
     * recomputed there from the full list size.
     */
    private int start;
    private int limit;
    private long totalCount;
    private String sort;
    private String dir;
    
    public int getStart() { return start; }
    public void setStart(int aStart) { start = aStart; }

    public int getLimit() { return limit; }
    public void setLimit(int aLimit) { limit = aLimit; }

    public long getTotalCount() { return totalCount; }
    public void setTotalCount(long aTotalCount) { totalCount = aTotalCount; }
    
    public Long getIncidentId()
      {
        return incidentId;
      }

    public void setIncidentId(Long anId)
      {
        incidentId = anId;
      }

    public Long getRerId()
      {
        return rerId;
      }

    public void setRerId(Long aRerId)
      {
        rerId = aRerId;
      }

    public Long getRerErrorId()
      {
        return rerErrorId;
      }

    public void setRerErrorId(Long aRerErrorId)
      {
        rerErrorId = aRerErrorId;
      }

    public String getLogon()
      {
        return logon;
      }

    public void setLogon(String aLogon)
      {
        logon = aLogon;
      }

    public String getErrorMessage()
      {
        return errorMessage;
      }

    public void setErrorMessage(String anErrorMessage)
      {
        errorMessage = anErrorMessage;
      }

    public Collection<Incident> getIncidents()
      {
        return incidents;
      }

    public void setIncidents(Collection<Incident> aIncidents)
      {
        incidents = aIncidents;
      }

    public Hashtable getRerErrors()
      {
        return rerErrors;
      }

    public void setRerErrors(Hashtable aRerErrors)
      {
        rerErrors = aRerErrors;
      }

    public String getStartDate()
      {
        return startDate;
      }

    public void setStartDate(String aDate)
      {
        startDate = aDate;
      }

    public String getEndDate()
      {
        return endDate;
      }

    public void setEndDate(String aDate)
      {
        endDate = aDate;
      }

    public String getStartTime()
      {
        return startTime;
      }

    public void setStartTime(String aTime)
      {
        startTime = aTime;
      }

    public String getEndTime()
      {
        return endTime;
      }

    public void setEndTime(String aTime)
      {
        endTime = aTime;
      }


    public String getStartTimeAmPm()
      {
        return startTimeAmPm;
      }

    public void setStartTimeAmPm(String anAmPm)
      {
        startTimeAmPm = anAmPm;
      }

    public String getEndTimeAmPm()
      {
        return endTimeAmPm;
      }

    public void setEndTimeAmPm(String anAmPm)
      {
        endTimeAmPm = anAmPm;
      }

    public int getSkipToPage()
      {
        return skipToPage;
      }

    public void setSkipToPage(int aSkipToPage)
      {
        skipToPage = aSkipToPage;
      }

    /**
     * Needs pagedIncidents to be set, since it reads the paging info with no null check.
     */
    public int getTotalPages()
    {
      return pagedIncidents.getPagingInfo().getTotalPages();
    }

    public PagedData<IncidentSummary> getPagedIncidents()
    {
      return pagedIncidents;
    }

    public void setPagedIncidents(PagedData aPagedIncidents)
    {
      pagedIncidents = aPagedIncidents;
    }

    /**
     * Adds one to the paging info's page number, so a page number of 0 is shown as 1.
     */
    public int getDisplayCurrentPageNumber()
    {
      return getCurrentPageNumber()+1;
    }

    public int getCurrentPageNumber()
      {
        return getPagedIncidents().getPagingInfo().getPageNumber();
      }

    public String getFilterParams()
      {
        return filterParams;
      }

    public void setFilterParams(String aQueryString)
      {
        filterParams = aQueryString;
      }

    public String getSort()
    {
      return sort;
    }

    public void setSort(String aSort)
    {
      sort = aSort;
    }

    public String getDir()
    {
      return dir;
    }

    public void setDir(String aDir)
    {
      dir = aDir;
    }

    /**
     * Builds one JavaScript statement per row in the paging info's window and concatenates them
     * for inclusion in a page script.
     */
    public String getJsIncidentSummaries()
      {
        StringBuffer js = new StringBuffer(2048);
        // A new SimpleDateFormat is made on each call rather than shared, and with no zone set it
        // formats in the JVM default time zone.
        DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
        // need to adjust for the fact that we are using 0-based index;
        // starting from the startAt number.
        int start =
          pagedIncidents.getPagingInfo().getStartAt() -1;
        int end = pagedIncidents.getPagingInfo().getEndAt();
        IncidentSummary[] summaries = 
          pagedIncidents.getPagedData()
                                                         .toArray(new IncidentSummary[0]);

        for (int i = start ; i < end ; i++)
          {
            try
              {
                // Each row becomes incidentSummaries.push(new IncidentSummary('id', 'logon',
                // 'date', 'type', 'message', rerId)); the string values are escaped for
                // single-quoted JavaScript literals. The id is quoted but not escaped, and rerId
                // is left unquoted, so a null rer id is written as the literal null.
                js.append("incidentSummaries.push(new IncidentSummary('" +
                          summaries[i].getId() + "', '" +
                          StringEscapeUtils.escapeJavaScript(summaries[i].getUserLogon()) + "', '" +
                          StringEscapeUtils.escapeJavaScript(format.format(summaries[i].getDate())) + "', '" +
                          StringEscapeUtils.escapeJavaScript(summaries[i].getType()) + "', '" +
                          StringEscapeUtils.escapeJavaScript(summaries[i].getErrorMessage()) + "', " +
                          summaries[i].getRerId() +
                          "));\n");
              }
            catch (Exception e)
              {
                // A failure on one row, such as an index outside the summaries array, is logged
                // and that row is left out while the loop goes on.
                log.error("error occurred while trying to create JS IncidentSummary, " +
                          "exception occurred [" + e.getMessage() + "]", e);
              }
          }

        return js.toString();
      }

    /**
     * Initializes a JSON array of incident summary data for use on the client,
     * already sorted and paged based on user preferences.
     */
    public String getJsonIncidentList()
    {
      DateFormat format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
      // The list is sorted in place, so the data held by pagedIncidents keeps this order for any
      // later reader.
      List incidentList = pagedIncidents.getData();
      Collections.sort(incidentList, new Comparator() {
        public int compare(Object aLhs, Object aRhs)
          {
            IncidentSummary lhs = (IncidentSummary)aLhs;
            IncidentSummary rhs = (IncidentSummary)aRhs;

            // Only the exact, case-sensitive value "DESC" reverses the order; null, empty or any
            // other value sorts ascending.
            int dirModifier =
              (StringUtils.isNotEmpty(dir) && dir.equals("DESC"))? -1 : 1;
            // The collator is built inside compare, so text is ordered by the user's locale rules
            // and a new one is obtained for every comparison.
            Collator collator = Collator.getInstance(getUserJavaLocale());

            // Recognised sort keys are logon, incidentDate, incidentType, errorMessage and rerId;
            // any other value, including null, falls through to ordering by incident id.
            if (StringUtils.isNotEmpty(sort) && sort.equals("logon"))
              {
                return dirModifier * collator.compare(lhs.getUserLogon(), rhs.getUserLogon());
              }
            else if (StringUtils.isNotEmpty(sort) && sort.equals("incidentDate"))
              {
                return dirModifier * lhs.getDate().compareTo(rhs.getDate());
              }
            else if (StringUtils.isNotEmpty(sort) && sort.equals("incidentType"))
              {
                return dirModifier * collator.compare(lhs.getType(), rhs.getType());
              }
            else if (StringUtils.isNotEmpty(sort) && sort.equals("errorMessage"))
              {
                return dirModifier * collator.compare(lhs.getErrorMessage(), rhs.getErrorMessage());
              }
            else if (StringUtils.isNotEmpty(sort) && sort.equals("rerId"))
              {
                Long lhsRerId = lhs.getRerId();
                Long rhsRerId = rhs.getRerId();
                // A missing rer id ranks below a present one. For example, lhs null and rhs 5
                // gives 0 - 1 = -1, so lhs comes first when ascending and last under DESC. Two
                // nulls compare as equal.
                if (lhsRerId == null || rhsRerId == null)
                  {
                    return dirModifier * ((lhsRerId == null ? 0 : 1) - (rhsRerId == null ? 0 : 1));
                  }
                return dirModifier * lhsRerId.compareTo(rhsRerId);
              }
            else
              {
                return dirModifier * lhs.getId().compareTo(rhs.getId());
              }
          }
      });

      // The count covers every row before paging, so the client grid can work out how many pages
      // exist.
      totalCount = incidentList.size();
      
      // note that subList() is exclusive of the max
      int max = start+limit;
      // With start 20, limit 10 and 25 rows, this is subList(20, 25), which gives 5 rows. A start
      // greater than the row count, or a limit of 0, gives an empty page.
      int end = (int)Math.min(max, totalCount);
      // Clamping the start to end keeps subList's from index at or below its to index, so a start
      // past the row count gives an empty page instead of an exception.
      List pageList = incidentList.subList(Math.min(start, end), end);
      
      JSONObject result = new JSONObject();
      // The result has three keys: totalCount, incidents (the page rows) and filter (the filter
      // values in effect).
      result.put("totalCount", totalCount);
      JSONArray incidentArray = new JSONArray();
      for (Object curItem : pageList)
        {
          IncidentSummary curSummary = (IncidentSummary)curItem;
          JSONObject jsonIncident = new JSONObject();
          jsonIncident.put("incidentId", curSummary.getId());
          jsonIncident.put("logon", curSummary.getUserLogon());
          // Dates are written as month/day/year with a 24-hour time, in the JVM default time zone
          // rather than the user's.
          jsonIncident.put("incidentDate", format.format(curSummary.getDate()));
          jsonIncident.put("incidentType", curSummary.getType());
          jsonIncident.put("errorMessage", curSummary.getErrorMessage());
          jsonIncident.put("rerId", curSummary.getRerId());
          incidentArray.add(jsonIncident);
        }
      result.put("incidents", incidentArray);
      
      // Only non-empty filter values are echoed back, so the client can restore its filter
      // controls.
      JSONObject filter = new JSONObject();
      result.put("filter", filter);

      if (!StringUtils.isEmpty(getLogon()))
        filter.put("logon", getLogon());
      if (!StringUtils.isEmpty(getStartDate()))
        filter.put("startDate", getStartDate());
      if (!StringUtils.isEmpty(getStartTime()))
        filter.put("startTime", getStartTime());
      if (!StringUtils.isEmpty(getStartTimeAmPm()))
        filter.put("startTimeAmPm", getStartTimeAmPm());
      if (!StringUtils.isEmpty(getEndDate()))
        filter.put("endDate", getEndDate());
      if (!StringUtils.isEmpty(getEndTime()))
        filter.put("endTime", getEndTime());
      if (!StringUtils.isEmpty(getEndTimeAmPm()))
        filter.put("endTimeAmPm", getEndTimeAmPm());
      if (!StringUtils.isEmpty(getErrorMessage()))
        filter.put("errorMessage", getErrorMessage());
      // The rer id filter is sent as an int rather than as the stored Long.
      if (getRerId() != null)
        filter.put("rerId", getRerId().intValue());

      return result.toJSONString();
    }

    /**
     * Incident details in JSON format are not provided; always returns null.
     */
    public String getJsonIncident()
      {
        return null;
      }
  }
