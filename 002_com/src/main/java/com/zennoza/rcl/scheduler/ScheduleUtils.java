package com.zennoza.rcl.scheduler;

import java.util.Calendar;
import java.util.Date;

/**
 * <code>ScheduleUtils</code> provides utility functionality used by
 * the scheduler to generate necessary values and conforming to schadudler
 * strucvture.
 * <p>
 */
public final class ScheduleUtils
{
    private ScheduleUtils ()
    {
        super();
    }


    /** returns a periodic scheduler's cron expression, used to generate a cron tab representation
     * of the scheduled tasks second, minute, hour time.
     * <ul>
     * <li>
     * 1.  Every second
     * <li>
     * 2.  Every minute
     * <li>
     * 3.  Every hour
     * <li>
     * 4.  Every day of month
     * <li>
     * 5.  Every month
     * <li>
     * 6.  Every day of week 
     * <li>
     * 7.  Year - Optional 
     * </ul>
     * 
     * @param aTime the schedule execution start time.
     * @return a string containing the cron tab time representation the report's scheduled start time.
     */
    public static String getCronTimeExpression (Date aTime)
    {
        if (aTime == null)
        {
            // Without a start date the time defaults to 02:00:00.
            return "0 0 2 ";
        }
        
        Calendar calendar = Calendar.getInstance();
        
        calendar.setTime(aTime);
        int seconds = calendar.get(Calendar.SECOND);
        int minute = calendar.get(Calendar.MINUTE);
        // HOUR_OF_DAY runs 0 to 23, as the cron hour field does. All fields are read in the JVM
        // default time zone.
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        
        StringBuffer expression = new StringBuffer();
        // Values are not zero-padded and end with a space, so callers can append the next field
        // directly. For example, 02:05:09 gives "9 5 2 ".
        expression.append(seconds)
            .append(' ')
            .append(minute)
            .append(' ')
            .append(hour)
            .append(' ');
        
        return expression.toString();
    }
    
}
