/*
 * Classifies an HTTP user-agent string as one of a fixed set of browser types by case-insensitive
 * substring matching. findBrowserTypeFromUserAgent lowercases the input. It then tests each member
 * that getEnumMembers yields, in that order, through matchesLowerCaseUserAgentString. It returns
 * the first member that matches, and OTHER when none does. The name and value lookups go to
 * helpers inherited from AbstractEnum.
 */
package com.zennoza.rcl.stats;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class BrowserTypeEnum extends AbstractEnum {

    // The following must be ordered from highest priority to lowest priority.
    public static final BrowserTypeEnum IE6 = new BrowserTypeEnum("IE6", 0, "msie 6");
    public static final BrowserTypeEnum IE7 = new BrowserTypeEnum("IE7", 10, "msie 7");
    public static final BrowserTypeEnum FF1 = new BrowserTypeEnum("FF1", 400, "firefox/1");
    public static final BrowserTypeEnum FF2 = new BrowserTypeEnum("FF2", 410, "firefox/2");
    public static final BrowserTypeEnum FF3 = new BrowserTypeEnum("FF3", 420, "firefox/3");
    public static final BrowserTypeEnum SAFARI2 = new BrowserTypeEnum("SAFARI2", 800, "safari/4");
    public static final BrowserTypeEnum SAFARI3 = new BrowserTypeEnum("SAFARI3", 810, "safari/5");
    public static final BrowserTypeEnum OPERA8 = new BrowserTypeEnum("OPERA8", 1200, "opera/8");
    public static final BrowserTypeEnum OPERA9 = new BrowserTypeEnum("OPERA9", 1210, "opera/9");
    public static final BrowserTypeEnum HTTP_CLIENT = new BrowserTypeEnum("HTTP_CLIENT", 1600, "httpclient/");

    /**
     * Fallback type returned when no member matches a non-empty user agent.
     */
    public static final BrowserTypeEnum OTHER = new BrowserTypeEnum("OTHER", 65000, "NOT-APPLICABLE");

    private String[] userAgentSearchPatterns;


    /**
     * The pattern is lowercased here because matching compares it against an already lowercased
     * user agent. The array constructor does no lowercasing, so its patterns must already be
     * lowercase.
     */
    public BrowserTypeEnum(String aName, int aIntValue, String aUserAgentSearchPattern) {
        this(aName, aIntValue, new String[]{aUserAgentSearchPattern.toLowerCase()});
    }

    public BrowserTypeEnum(String aName, int aIntValue, String[] aUserAgentSearchPatterns) {
        super(aName, aIntValue);
        userAgentSearchPatterns = aUserAgentSearchPatterns;
    }


    public static BrowserTypeEnum parseFromName(String aName) {
        // Delegates to the inherited lookup, using the IE6 instance as the receiver.
        return (BrowserTypeEnum) IE6.defaultParseFromName(aName);
    }

    public static BrowserTypeEnum parseFromValue(int aValue) {
        return (BrowserTypeEnum) IE6.defaultParseFromValue(aValue);
    }


    public String[] getUserAgentSearchPatterns() {
        return userAgentSearchPatterns;
    }

    /**
     * True when any pattern occurs in the string. A null string never matches, since
     * StringUtils.contains returns false for null. For example, lowercase "mozilla/5.0 ...
     * firefox/3.0.1" contains "firefox/3", so FF3 matches it.
     */
    public boolean matchesLowerCaseUserAgentString(String aUserAgentString) {
        boolean matchFound = false;
        for (int i = 0; i < userAgentSearchPatterns.length; i++) {
            if (StringUtils.contains(aUserAgentString, userAgentSearchPatterns[i])) {
                matchFound = true;
                break;
            }
        }
        return matchFound;
    }


    /**
     * A null agent yields null and an empty agent yields OTHER. For example, "Mozilla/4.0
     * (compatible; MSIE 7.0)" lowercases to text containing "msie 7", so IE7 is returned unless an
     * earlier member also matches.
     */
    public static BrowserTypeEnum findBrowserTypeFromUserAgent(String aUserAgent) {
        if (aUserAgent == null) return null;
        if (aUserAgent.length() == 0) return OTHER;
        String lowerCaseUserAgent = aUserAgent.toLowerCase();

        BrowserTypeEnum browserTypeMatched;
        browserTypeMatched = OTHER;

        // FF2 serves only as a way to reach the shared member list. The loop stops at the first
        // member that matches.
        Iterator itor = FF2.getEnumMembers().iterator();
        while (itor.hasNext()) {
            BrowserTypeEnum eachType = (BrowserTypeEnum) itor.next();
            if (eachType.matchesLowerCaseUserAgentString(lowerCaseUserAgent)) {
                browserTypeMatched = eachType;
                break;
            }
        }

        return browserTypeMatched;
    }
}
