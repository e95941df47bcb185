/*
 * Turns symbolic report parameter values such as "PriorDay" or "MyTimeZone" into concrete values
 * through two resolvers. The date resolver starts from the context's resolution time, or from the
 * current time when that is null. It clears the time of day and shifts the calendar by the chosen
 * rule. It then formats the result, appending the auxiliary value as a time when one is given. The
 * time zone resolver returns the time zone id from the current thread's session. Both resolvers
 * return null for a fuzzy value they do not recognise.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.ConcreteReportParameterValue;
import com.zennoza.rcl.core.IFuzzyReportParameterValue;
import com.zennoza.rcl.core.IParameterResolutionContext;
import com.zennoza.rcl.core.IParameterResolver;
import com.zennoza.rcl.security.RclAuthentication;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.lang.StringUtils;

public class DefaultFuzzyValueResolvers {

	/**
	 * Resolves relative date keywords against one calendar instance that each call to
	 * resolveFuzzyParameterValue creates, so calls share no state.
	 */
	public static class AbstractDateResolver implements IParameterResolver {

		/**
		 * Matching in resolveFuzzyParameterValue is exact and case-sensitive; a value added here
		 * without a matching branch there resolves to null.
		 */
		private static final List supportedFuzzyValues = Arrays.asList(new String[] { "PriorMonthBegin", "PriorMonthEnd", "PriorBusinessDay", "PriorWeekBegin", "PriorWeekEnd", "PriorDay", "CurrentDay" });

		@Override
		public String getName() {
			return "AbstractDateResolver";
		}

		@Override
		public Collection getSupportedFuzzyParameterValues() {
			return supportedFuzzyValues;
		}

		@Override
		public Collection getSupportedParameterNames() {
			return null;
		}
		
		@Override
		public ConcreteReportParameterValue resolveFuzzyParameterValue(IParameterResolutionContext aContext, IFuzzyReportParameterValue aFuzzyParameterValue) {

			// A new GregorianCalendar uses the default time zone and locale, so day boundaries and
			// week rules follow the server settings.
			Calendar calendar = new GregorianCalendar();

			Date resolutionTime = aContext.getResolutionTime();
			if (resolutionTime != null) {
				calendar.setTime(resolutionTime);
			}
			
			// remove time factor
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE,      0);
			calendar.set(Calendar.SECOND,      0);
			
			String fuzzyValue = aFuzzyParameterValue.getFuzzyValue();
			// Each branch shifts the day and returns at once. For PriorMonthBegin, 31 March steps
			// back to 28 or 29 February because the month step clamps the day, and then it moves
			// to 1 February.
			if ("PriorMonthBegin".equals(fuzzyValue)) {
				// substract one month
				calendar.add(Calendar.MONTH, -1);
				// get first day of month
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("PriorMonthEnd".equals(fuzzyValue)) {
				// substract one month
				calendar.add(Calendar.MONTH, -1);
				// get last day of month
				calendar.set(Calendar.DAY_OF_MONTH,  calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
				// The month is stepped back before getActualMaximum is read, so the maximum
				// belongs to the prior month: from 15 March the result is 28 February, or 29
				// February in a leap year.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("PriorWeekBegin".equals(fuzzyValue)) {
				// substract one week
				calendar.add(Calendar.WEEK_OF_YEAR, -1);
				// move to first week day 
				calendar.set(Calendar.DAY_OF_WEEK,   1);
				// DAY_OF_WEEK 1 is Calendar.SUNDAY, so the week begins on Sunday inside the week
				// one before the resolution date.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("PriorWeekEnd".equals(fuzzyValue)) {
				// substract one week
				calendar.add(Calendar.WEEK_OF_YEAR, -1);
				// move to last week day 
				calendar.set(Calendar.DAY_OF_WEEK,   7);
				// DAY_OF_WEEK 7 is Calendar.SATURDAY, so the prior week ends on Saturday.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("PriorDay".equals(fuzzyValue)) {
				// substract one day
				calendar.add(Calendar.DAY_OF_YEAR, -1);
				// Subtracting from DAY_OF_YEAR rolls across month and year boundaries, so 1
				// January gives 31 December of the previous year.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("CurrentDay".equals(fuzzyValue)) {
				// Resolves to midnight of the resolution day itself.
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else if ("PriorBusinessDay".equals(fuzzyValue)) {
				// substract one day
				calendar.add(Calendar.DAY_OF_MONTH, -1);
				// Only weekends are skipped. A Monday steps back to Sunday and then two more days
				// to Friday, a Sunday steps back to Saturday and then one more day to Friday, and
				// other days give the previous day.
				if ( calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ) {
					// rollback one extra day for Saturday
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				} else if ( calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ) {
					// rolback two extra days for Sunday
					calendar.add(Calendar.DAY_OF_MONTH, -2);
				}
				calendar.set(Calendar.HOUR_OF_DAY, 0);
				calendar.set(Calendar.MINUTE,      0);
				calendar.set(Calendar.SECOND,      0);
			    return formatDate(calendar, aFuzzyParameterValue);
			} else {
			    // unsupported fuzzy value
				return null;
			}
		}

		/**
		 * Builds the concrete value from the shifted calendar, using the auxiliary value, when
		 * present, as a literal time suffix.
		 */
		private ConcreteReportParameterValue formatDate(Calendar aCalendar, IFuzzyReportParameterValue aFuzzyParameterValue) {
			
			// A null or empty auxiliary value means no time was supplied, so the full date-time
			// format renders midnight. Otherwise only the date is formatted and the auxiliary text
			// follows after a space.
			boolean hasTimeComponent = !StringUtils.isEmpty( aFuzzyParameterValue.getAuxiliaryValue() );
			
			DateFormat dateTimeFormatter = hasTimeComponent ? RclEnvironment.getParameterDateFormat() : RclEnvironment.getParameterDateTimeFormat();
			
			Date date = aCalendar.getTime();
			String formattedDate = dateTimeFormatter.format(date);
			
			String formattedDateWithTimeComponent = formattedDate + (hasTimeComponent ? " " + aFuzzyParameterValue.getAuxiliaryValue() : "");

			// The same string is passed as both values of the concrete parameter.
			return new ConcreteReportParameterValue(aFuzzyParameterValue.getParameter(), formattedDateWithTimeComponent, formattedDateWithTimeComponent);
		}
		
		private long getTime(IParameterResolutionContext aContext, IFuzzyReportParameterValue aFuzzyParameterValue) {

			String timeString = aFuzzyParameterValue.getAuxiliaryValue();
            if (StringUtils.isEmpty(timeString)) {
            	return 0L;
            }
            
            Locale l = Locale.getDefault();
            TimeZone tz = TimeZone.getTimeZone( l.toString() );
            DateFormat timeFormat = DateFormat.getTimeInstance( DateFormat.SHORT, l );
            
            try {
            	return timeFormat.parse( timeString + " " + tz.getID() ).getTime();
            } catch (ParseException e) {
                throw new RuntimeException(e);
            }
		}		
	}

	/**
	 * Resolves only "MyTimeZone" to the time zone id stored in the calling user's session context.
	 */
	public static class TimeZoneResolver implements IParameterResolver {

		// fuzzy values		
		public static final String MY_TIME_ZONE   = "MyTimeZone";

		// supported fuzzy values
		private static final List supportedFuzzyValues = Arrays.asList(new String[] { MY_TIME_ZONE }); 		
		
		@Override
		public String getName() {
			return "TimeZoneResolver";
		}

		@Override
		public Collection getSupportedFuzzyParameterValues() {
			return supportedFuzzyValues;
		}

		@Override
		public Collection getSupportedParameterNames() {
			return null;
		}
		
		@Override
		public ConcreteReportParameterValue resolveFuzzyParameterValue(IParameterResolutionContext aContext, IFuzzyReportParameterValue aFuzzyParameterValue) {

			String fuzzyValue = aFuzzyParameterValue.getFuzzyValue();
			
			// Any other fuzzy value, including null, is left for another resolver by returning
			// null.
			if ( MY_TIME_ZONE.equals(fuzzyValue) == false ) {
				return null;
			}
			
			// The identity is read from the current thread, so this must run on the thread that
			// carries the requesting user's authentication.
			RclAuthentication currentIdentity = RclAuthentication.getCurrentThreadIdentity();
			
			String timeZoneId = currentIdentity.getRclSessionContext().getTimeZoneId();
			
			return new ConcreteReportParameterValue(aFuzzyParameterValue.getParameter(), timeZoneId, timeZoneId);
		}
	}
}
