package com.zennoza.rcl.util;

import com.zennoza.rcl.RclEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility for loading time zones.  This currently provides the means to determine all the time zones available
 * to RCL (which based upon RclEnvironment configuration variable allowedTimeZones), and also provides utility
 * methods for querying time zone details such as Summer and Winter offsets. 
 * 
 *
 */
public final class TimeZoneUtil {
	
	private static final Log	 		log 				= LogFactory.getLog( TimeZoneUtil.class );
	static String[]	 preferredBeginnings = new String[] {"US"    , "Europe"  , "Australia",
														 "Asia"  , "Canada"  , "Mexico",
														 "Brazil", "Chile"   , "America",
														 "Africa", "Pacific" , "Atlantic",
														 "Etc"}; 
	/**
	 * This list is filled once in the static initializer and wrapped as unmodifiable, so
	 * getAllTimeZones always returns the same read-only list.
	 */
	private static final List 				avaialbleTimeZones;
	
	static {
		String[] allowedTimeZones = RclEnvironment.getAllowedTimeZones ();
		List timeZones = new ArrayList (allowedTimeZones.length);
		
		for (int i = 0; i < allowedTimeZones.length; i++) {
			String timeZoneId = allowedTimeZones[i];
			TimeZone timeZone = TimeZone.getTimeZone(timeZoneId);
			// TimeZone.getTimeZone returns GMT instead of null for an unknown id, so a zone is
			// kept only when the zone found carries the requested id, ignoring case.
			if (timeZone.getID ().equalsIgnoreCase (timeZoneId)) {
				timeZones.add (timeZone);
			}
			else {
				log.warn ("Unable to find time zone with id [" + timeZoneId + "]");
			}
		}
		// Collections.sort is stable, so zones with equal summer offset and equal preference keep
		// their configured order.
		Collections.sort (timeZones, new OffsetComparator ());
		
		avaialbleTimeZones = Collections.unmodifiableList (timeZones);
	}
	
	// when sorting the time zones we first compare by the summer offset, then
	// by the position of the matching entry in the list of preferred beginnings
	private static class OffsetComparator implements Comparator {
		
		public int compare(Object aLhs, Object aRhs) {
			TimeZone  lhs    = (TimeZone)aLhs;
			TimeZone  rhs    = (TimeZone)aRhs;
			int		  o1	 = getSummerOffset(lhs);
			int		  o2	 = getSummerOffset(rhs);
			if (o1 < o2) return -1;
			if (o1 > o2) return 1;
			
			// if they have the same offsets, the one matching an earlier
			// preferred beginning comes first
			int p1 = getPreference (lhs);
			int p2 = getPreference (rhs);
			// Zones matching no preferred beginning get Integer.MAX_VALUE, so they sort after the
			// matching zones of the same offset.
			return p1 < p2 ? -1 : p1 > p2 ? 1 : 0;
		}
	}

	/**
	 * For each id, the first zone in aCurZones with identical rules is replaced by the preferred
	 * of the two, or the new zone is appended when none matches. aCurZones is modified in place.
	 */
	private static void removeSameRules (String[] aAllTZids, List aCurZones) {
		for (int i = 0; i < aAllTZids.length; i++) {
			String tzId = aAllTZids[i];
			TimeZone newTimeZone = TimeZone.getTimeZone(tzId);
			boolean found = false;
			for (int j = 0; j < aCurZones.size(); j++) {
				TimeZone timeZone = (TimeZone)aCurZones.get(j);
				if (timeZone.hasSameRules (newTimeZone)) {
					TimeZone preferred = getPreferred (timeZone, newTimeZone); 
					found = true;
					if (preferred != timeZone) {
						aCurZones.set (j, preferred);
					}
					break;
				}
			}
			if (!found) {
				aCurZones.add (newTimeZone);
			}
		}
	}
	
	/**
	 * Beginnings are checked in array order, and aTimeZone1 wins when both ids share the same
	 * beginning. For example, US/Eastern beats America/New_York because "US" comes first. If the
	 * names are equal in length, aTimeZone2 is chosen.
	 */
	private static TimeZone getPreferred (TimeZone aTimeZone1, TimeZone aTimeZone2) {
		String tzId1 = aTimeZone1.getID ();
		String tzId2 = aTimeZone2.getID ();
		for (int i = 0; i < preferredBeginnings.length; i++) {
			String preferedBeginning = preferredBeginnings[i];
			if (tzId1.startsWith (preferedBeginning)) {
				return aTimeZone1; 
			}
			if (tzId2.startsWith (preferedBeginning)) {
				return aTimeZone2;
			}
		}
		
		// if there isn't some preferred beginning match, then give preference to
		// the one with the longer name
		return tzId1.length() > tzId2.length() ? aTimeZone1 : aTimeZone2; 
	}
	
	private static int getPreference (TimeZone aTimeZone) {
		String id = aTimeZone.getID ();
		for (int i = 0; i < preferredBeginnings.length; i++) {
			String preferedBeginning = preferredBeginnings[i];
			if (id.startsWith (preferedBeginning)) {
				return i; 
			}
		}
		
		// didn't match any beginnings
		return Integer.MAX_VALUE;
	}
	
	private TimeZoneUtil() {
		// pure static classes
	}
	
	/** returns the list of allowed time zones that could be found, sorted by offset */
	public static List getAllTimeZones () {
		return avaialbleTimeZones;
	}
	
	public static int getSummerOffset (TimeZone aTimeZone) {
		// The result is in milliseconds. For example, a zone at UTC-5 with one hour of DST gives
		// -18000000 + 3600000 = -14400000 (UTC-4). Zones without DST return their raw offset.
		return aTimeZone.getRawOffset() + aTimeZone.getDSTSavings();
	}
	
	public static int getWinterOffset (TimeZone aTimeZone) {
		return aTimeZone.getRawOffset();
	}
}
