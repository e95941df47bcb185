/*
 * Carries the system-jobs screen state between the request and ManageSystemJobsAction. It holds
 * the cron triggers and a job-name-to-last-execution map filled by the action, the five editable
 * cron fields, the cleanup retention days, and the grid's paging and sort parameters. The JSON
 * builders combine each trigger with its last execution to produce grid rows, where a missing time
 * is shown as "---". For editing, parseCronExpression splits a stored expression into the fields,
 * and getJsonJob sends them back to the client.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.scheduler.SystemJobExecution;
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.quartz.CronTrigger;

public class ManageSystemJobsForm extends AbstractExtForm {

    private static final Log log = LogFactory.getLog(ManageSystemJobsForm.class);        

    /**
     * Holds CronTrigger instances; the JSON methods cast every element to CronTrigger.
     */
    private List allSystemJobs;

    /**
     * Maps a job name to its latest execution record. It must be set before any JSON list method
     * runs, because they call get on it without a null check.
     */
    private Map<String,SystemJobExecution> jobNameToLastFinishedTime;

    private String operation;
    private String pageTitle;
    
    private String triggerName;
    private CronTrigger trigger;
    private String minute;
    private String hour;
    private String day;
    private String month;
    private String weekday;
    /**
     * Used only for the incident cleanup trigger. The default "14" stays unless the action or the
     * request sets another value.
     */
    private String daysOld = "14";
    private int start;
    private int limit;
    private String sort;
    private String dir;
    
    
    /**
     * Clears only the data the action reloads on each fetch. The cron fields, paging and sort
     * values keep whatever the base reset and the request populate.
     */
    @Override
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        super.reset(aActionMapping, aServletRequest);
        allSystemJobs = null;
        jobNameToLastFinishedTime = null;
    }

    public Map<String,SystemJobExecution> getJobNameToLastFinishedTime() {
        return jobNameToLastFinishedTime;
    }

    public void setJobNameToLastFinishedTime(Map<String,SystemJobExecution> aJobNameToLastFinishedTime) {
        this.jobNameToLastFinishedTime = aJobNameToLastFinishedTime;
    }

    public List getAllSystemJobs() {
        return allSystemJobs;
    }

    public void setAllSystemJobs(List aAllSystemJobs) {
        allSystemJobs = aAllSystemJobs;
    }
    
    public String getPageTitle() {
        return pageTitle;
    }
    
    public void setPageTitle(String aPageTitle) {
        pageTitle = aPageTitle;
    }
    
    public String getTriggerName() {
        return triggerName;
    }
    
    public void setTriggerName(String aName) {
        triggerName = aName;
    }
    
    public CronTrigger getTrigger() {
        return trigger;
    }
    
    public void setTrigger(CronTrigger aTrigger) {
        trigger = aTrigger;
    }
    
    public String getOperation() {
        return operation;
    }
    
    public void setOperation(String aOperation) {
        operation = aOperation;
    }
    
    public String getMinute() {
        return minute;
    }
    
    public void setMinute(String aMinute) {
        minute = aMinute;
    }
    
    public String getHour() {
        return hour;
    }
    
    public void setHour(String aHour) {
        hour = aHour;
    }
    
    public String getDay() {
        return day;
    }
    
    public void setDay(String aDay) {
        day = aDay;
    }
    
    public String getMonth() {
        return month;
    }
    
    public void setMonth(String aMonth) {
        month = aMonth;
    }
    
    public String getWeekday() {
        return weekday;
    }
    
    public void setWeekday(String aWeekday) {
        weekday = aWeekday;
    }

    public String getDaysOld() {
        return daysOld;
    }

    public void setDaysOld( String aNumberOfDaysOld) {
        this.daysOld = aNumberOfDaysOld;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int aStart) {
        start = aStart;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int aLimit) {
        limit = aLimit;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String aSort) {
        sort = aSort;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String aDir) {
        dir = aDir;
    }
    
    /**
     * The string is split on single spaces and index 0 (seconds) is ignored, so "0 0 12 * * ?"
     * gives minute "0", hour "12", day "*", month "*" and weekday "?". Fewer than six fields
     * throws ArrayIndexOutOfBoundsException, and a seventh (year) field is dropped.
     */
    public void parseCronExpression( String aCronExpression ) {
        // the expected format is like this:
        // 0 0 12 * * ?
        // or this
        // 0 0/5 * * * ?
        // the leading seconds field is added at save time and is skipped here
        
        String[] expression = aCronExpression.split(" ");
        
        minute = expression[1];
        hour = expression[2];
        day = expression[3];
        month = expression[4];
        weekday = expression[5];
    }

    /**
     * A null date, such as a trigger that has never fired, yields the given placeholder text
     * instead of a formatted date.
     */
    private static String getFormattedTime( Date aDate, String aDefaultTime ) {
        return aDate != null ?
                RclDateFormatUtils.formatDateAndTime( aDate ) :
                aDefaultTime;
    }

    @SuppressWarnings("unchecked")
    public String getJsonSystemJobList() {
        JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        int total = 0;
        // Unpaged variant: it keeps the list order and reports totalCount as the number of rows
        // emitted. allSystemJobs must already be set, or this throws a NullPointerException.
        for ( Object job : allSystemJobs ) {
        	CronTrigger curJob = (CronTrigger) job;
            JSONObject jsonJob = new JSONObject();
            jsonJob.put("name",curJob.getKey().getName());
            jsonJob.put("jobName",curJob.getJobKey().getName());
            jsonJob.put("nextFireTime", getFormattedTime( curJob.getNextFireTime(), "---" ));
            jsonJob.put("previousFireTime", getFormattedTime( curJob.getPreviousFireTime(), "---" ));
            // The latest execution is looked up by job name, not trigger name, so triggers that
            // share a job show the same finished time.
            SystemJobExecution systemJobExecution = jobNameToLastFinishedTime.get( curJob.getJobKey().getName() );
            Date lastFinishedTime = null;
            if( systemJobExecution != null ) {
                lastFinishedTime = systemJobExecution.getFinishedTime();
            }
            jsonJob.put("lastFinishedTime", getFormattedTime( lastFinishedTime , "---") );
            data.add(jsonJob);
            total++;
        }
        result.put("totalCount", total);
        result.put("data", data);
        return result.toJSONString();
    }
    
    @SuppressWarnings("unchecked")
    public String getPagedJsonSystemJobList() {

    	// Sorts allSystemJobs in place, so the form's list keeps this order afterwards. A new
    	// Collator for the user's locale is created on every comparison.
    	Collections.sort(allSystemJobs, new Comparator() {
            
			@Override
            public int compare(Object aLhs, Object aRhs) {
            	CronTrigger lhs = (CronTrigger) aLhs;
            	CronTrigger rhs = (CronTrigger) aRhs;
                // Only the exact value "DESC" reverses the order; null, empty or any other value
                // sorts ascending.
                int dirModifier = (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) ? -1 : 1;
                Collator collator = Collator.getInstance(getUserJavaLocale());
                // sort everything based on the sort request
                if (StringUtils.isNotEmpty(sort) && sort.equals("name")) {
                    return dirModifier * collator.compare(lhs.getKey().getName(), rhs.getKey().getName());
                }
                else if ( StringUtils.isNotEmpty(sort) && sort.equals("nextFireTime") ) {
					// Time columns are compared as their formatted text, with "---" standing in
					// for a missing time, not as Date values.
					String lhsNextFireTime = getFormattedTime( lhs.getNextFireTime(), "---" );
					String rhsNextFireTime = getFormattedTime( rhs.getNextFireTime(), "---" );
					return dirModifier * collator.compare( lhsNextFireTime, rhsNextFireTime );
                }
                else if ( StringUtils.isNotEmpty(sort) && sort.equals("previousFireTime") ) {
                    String lhsPreviousFireTime = getFormattedTime( lhs.getPreviousFireTime(), "---" );
                    String rhsPreviousFireTime = getFormattedTime( rhs.getPreviousFireTime(), "---" );
                    return dirModifier * collator.compare( lhsPreviousFireTime, rhsPreviousFireTime );
                }
                else if ( StringUtils.isNotEmpty(sort) && sort.equals("lastFinishedTime") ) {

                    // Jobs with no execution record compare as "---", just as they are displayed.
                    SystemJobExecution lhsSystemJobExecution = jobNameToLastFinishedTime.get( lhs.getJobKey().getName() );
                    Date lhsLastFinishedTime = null;
                    if( lhsSystemJobExecution != null ) {
                        lhsLastFinishedTime = lhsSystemJobExecution.getFinishedTime();
                    }
                    String lhsLastFinishedFormattedTime = getFormattedTime( lhsLastFinishedTime, "---" );

                    SystemJobExecution rhsSystemJobExecution = jobNameToLastFinishedTime.get( rhs.getJobKey().getName() );
                    Date rhsLastFinishedTime = null;
                    if ( rhsSystemJobExecution != null ) {
                        rhsLastFinishedTime = rhsSystemJobExecution.getFinishedTime();
                    }
                    String rhsLastFinishedFormattedTime = getFormattedTime(  rhsLastFinishedTime, "---" );

                    return dirModifier * collator.compare( lhsLastFinishedFormattedTime, rhsLastFinishedFormattedTime );
                }

                // default to sorting on job name
                return dirModifier * collator.compare(lhs.getJobKey().getName(), rhs.getJobKey().getName());
            }
    	});
    	JSONObject result = new JSONObject();
        JSONArray data = new JSONArray();
        // totalCount is the size of the whole list, not of the page, so the grid can compute the
        // number of pages.
        int total = allSystemJobs.size();
        List pagedSystemJobs = allSystemJobs;
        // The end index is capped at the list size. For example, start 20, limit 10 and 25 jobs
        // give end 30, clipped to 25, so rows 20 to 24 are returned. subList returns a view of the
        // sorted list.
        if(limit > 0) {
            int end = start + limit;
            end = end > total ? total : end;
            pagedSystemJobs = allSystemJobs.subList(start, end);
        }
        for ( Object job : pagedSystemJobs ) {
        	CronTrigger curJob = (CronTrigger) job;
            JSONObject jsonJob = new JSONObject();
            jsonJob.put("name",curJob.getKey().getName());
            jsonJob.put("jobName",curJob.getJobKey().getName());

            jsonJob.put("nextFireTime", getFormattedTime( curJob.getNextFireTime(), "---" ));
            jsonJob.put("previousFireTime", getFormattedTime( curJob.getPreviousFireTime(), "---" ));
            SystemJobExecution systemJobExecution = jobNameToLastFinishedTime.get( curJob.getJobKey().getName() );
            Date lastFinishedTime = null;
            if( systemJobExecution != null ) {
                lastFinishedTime = systemJobExecution.getFinishedTime();
            }
            jsonJob.put("lastFinishedTime", getFormattedTime( lastFinishedTime , "---") );

            data.add(jsonJob);
        }
        result.put("totalCount", total);
        result.put("data", data);
        return result.toJSONString();
    }
    
    @SuppressWarnings("unchecked")
    public String getJsonJob() {
        JSONObject result = new JSONObject();
        result.put("success", "true");
        JSONObject data = new JSONObject();
        data.put("triggerName", triggerName);
        data.put("minute", minute);
        data.put("hour", hour);
        data.put("day", day);
        data.put("month", month);
        data.put("weekday", weekday);
        data.put("daysOld", daysOld );
        result.put("data", data);
        return result.toJSONString();
    }

}
