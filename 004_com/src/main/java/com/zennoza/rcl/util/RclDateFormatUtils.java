package com.zennoza.rcl.util;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.UserPreference;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclAuthentication;

import java.util.Date;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Static helpers that format dates with the current user's date/time format preferences
 * and the session time zone, built on the apache DateFormatUtils.
 */
public final class RclDateFormatUtils {
    private static final Log log = LogFactory.getLog(RclDateFormatUtils.class);

    private RclDateFormatUtils() {
    }

    public static String formatDateAndTime(final Date aDate) {
        return formatDateAndTime(aDate, false);
    }

    /**
     * Joins the date and time patterns with one space, e.g. "yyyy-MM-dd" and "HH:mm" give
     * "yyyy-MM-dd HH:mm"; any appended zone comes last.
     */
    public static String formatDateAndTime(final Date aDate, final boolean aAppendTimeZone) {
        final RclAuthentication rclAuthentication = RclAuthentication.getCurrentThreadIdentity(); //this might need to be passed into all public methods
        final String dateFormat = getDateFormat(rclAuthentication);
        final String timeFormat = getTimeFormat(rclAuthentication, aAppendTimeZone);
        return formatByPattern(aDate, rclAuthentication, dateFormat + " " + timeFormat);
    }

    public static String formatDateOnly(final Date aDate) {
        final RclAuthentication rclAuthentication = RclAuthentication.getCurrentThreadIdentity(); //this might need to be passed into all public methods
        final String format = getDateFormat(rclAuthentication);
        return formatByPattern(aDate, rclAuthentication, format);
    }

    public static String formatTimeOnly(final Date aDate) {
        return formatTimeOnly(aDate, false);
    }

    public static String formatTimeOnly(final Date aDate, final boolean aAppendTimeZone) {
        final RclAuthentication rclAuthentication = RclAuthentication.getCurrentThreadIdentity(); //this might need to be passed into all public methods
        final String format = getTimeFormat(rclAuthentication, aAppendTimeZone);
        return formatByPattern(aDate, rclAuthentication, format);
    }

    /**
     * A null date returns null before the session is read; otherwise the text is rendered in the
     * session time zone, or in the JVM default when there is no current authentication.
     */
    private static String formatByPattern(final Date aDate, final RclAuthentication rclAuthentication, final String aPattern) {
        if (aDate == null) {
            return null;
        }

        final TimeZone timeZone = (rclAuthentication != null) ? rclAuthentication.getRclSessionContext().getTimeZone() : TimeZone.getDefault();

        return DateFormatUtils.format(aDate, aPattern, timeZone);
    }

    private static String getDateFormat(final RclAuthentication aRclAuthentication) {
        final UserPreference userPreference = getUserPreferences(aRclAuthentication);
        final String dateFormat = userPreference.getDateFormat();
        // Both null and the "DEFAULT" marker fall back to the environment-wide date format.
        return (dateFormat == null || "DEFAULT".equals(dateFormat)) ? RclEnvironment.getDefaultDateFormat() : dateFormat;
    }

    /**
     * Never returns null: a missing user or missing preferences yields a new empty UserPreference,
     * so callers need no null check.
     */
    private static UserPreference getUserPreferences(final RclAuthentication aRclAuthentication) {
        final IRclUser user = (aRclAuthentication != null) ? aRclAuthentication.getRclUser() : null;

        //very loud warnings below will let us know what went wrong
        if (user == null) {
            log.warn("No user returned by  aRclAuthentication.getRclUser(); will use default date/time format");
            return new UserPreference(); //create empty
        }

        final UserPreference userPreference = user.getPreferences();
        if (userPreference == null) {
            log.warn("No user preferences assoicated with user [" + user.getLogon() + "]; will use default date/time format");
            return new UserPreference(); //create empty
        }

        return userPreference;
    }

    private static String getTimeFormat(final RclAuthentication aRclAuthentication, final boolean aAppendTimeZone) {
        final UserPreference userPreference = getUserPreferences(aRclAuthentication);
        final String timeFormat = userPreference.getTimeFormat();
        String rawFormat = (timeFormat == null || "DEFAULT".equals(timeFormat)) ? RclEnvironment.getDefaultTimeFormat() : timeFormat;

        // A zone is added only when the pattern has no 'z' or 'Z' yet, e.g. "HH:mm" becomes "HH:mm
        // z" while "HH:mm Z" is kept, so the zone never shows twice.
        if (aAppendTimeZone && StringUtils.containsNone(rawFormat, "zZ")) {
            rawFormat += " z";
        }

        return rawFormat;
    }
}
