/*
 * Defines a fixed set of aggregate constants, each carrying a name, an int value, a model string
 * and a report-spec string, where the report-spec string equals the model string unless given
 * separately. Static parse methods look a constant up by name, by int value, by model string or by
 * report-spec string through the AbstractEnum helpers, reached through the UNSUPPORTED instance.
 * toJsObject renders the constants as JavaScript: a constructor followed by one assignment per
 * constant.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

public class RegularAggregateEnum extends AbstractEnum {
    /**
     * Constants given two strings differ between model and report spec; for example, AVERAGE is
     * "avg" in the model and "average" in a report spec. UNSUPPORTED and NONE both use "none" as
     * their report-spec value, so which one parseFromReportSpecValue("none") returns depends on
     * the order findEnum scans.
     */
    public static final RegularAggregateEnum ANY = new RegularAggregateEnum ("ANY", 0, "any");
    public static final RegularAggregateEnum AUTOMATIC = new RegularAggregateEnum ("AUTOMATIC", 1, "automatic");
    public static final RegularAggregateEnum AVERAGE_NON_ZERO = new RegularAggregateEnum ("AVERAGE_NON_ZERO", 2, "averageNonZero");
    public static final RegularAggregateEnum AVERAGE = new RegularAggregateEnum ("AVERAGE", 3, "avg", "average");
    public static final RegularAggregateEnum CALCULATED = new RegularAggregateEnum ("CALCULATED", 4, "calculated");
    public static final RegularAggregateEnum COUNT = new RegularAggregateEnum ("COUNT", 5, "count");
    public static final RegularAggregateEnum COUNT_NON_ZERO = new RegularAggregateEnum ("COUNT_NON_ZERO", 6, "countNonZero");
    public static final RegularAggregateEnum COUNT_DISTINCT = new RegularAggregateEnum ("COUNT_DISTINCT", 7, "countDistinct");
    public static final RegularAggregateEnum EXTERNAL = new RegularAggregateEnum ("EXTERNAL", 8, "external");
    public static final RegularAggregateEnum MAXIMUM = new RegularAggregateEnum ("MAXIMUM", 9, "max", "maximum");
    public static final RegularAggregateEnum MEDIAN = new RegularAggregateEnum ("MEDIAN", 10, "median");
    public static final RegularAggregateEnum MINIMUM = new RegularAggregateEnum ("MINIMUM", 11, "min", "minimum");
    public static final RegularAggregateEnum STANDARD_DEVIATION = new RegularAggregateEnum ("STANDARD_DEVIATION", 12, "standardDeviation");
    public static final RegularAggregateEnum SUM = new RegularAggregateEnum ("SUM", 13, "sum", "total");
    public static final RegularAggregateEnum UNSUPPORTED = new RegularAggregateEnum ("UNSUPPORTED", 14, "unsupported", "none");
    public static final RegularAggregateEnum VARIANCE = new RegularAggregateEnum ("VARIANCE", 15, "variance");
    public static final RegularAggregateEnum NONE = new RegularAggregateEnum ("NONE", 16, "none");

    private String modelValue;
    private String reportSpecValue;

    /**
     * With a single string, the model value is used for both the model and the report-spec value.
     */
    public RegularAggregateEnum(String aName, int aIntValue, String aModelValue) {
    	this (aName, aIntValue, aModelValue, aModelValue);
    }

    public RegularAggregateEnum(String aName, int aIntValue, String aModelValue, String aReportSpecValue) {
    	super (aName, aIntValue);
    	modelValue = aModelValue;
    	reportSpecValue = aReportSpecValue;
    }

    public String getModelValue() {
        return modelValue;
    }

    public String getReportSpecValue() {
    	return reportSpecValue;
    }

    /**
     * Emits a JavaScript constructor with fields value, name, modelValue and reportSpecValue, then
     * one assignment per constant from getEnumList. For AVERAGE, built with name AVERAGE, int 3
     * and strings avg and average, the loop adds a line that passes those four to the constructor
     * in that order.
     */
    public static String toJsObject() {
    	List possibleValues = getEnumList(UNSUPPORTED.getClass());
    	String js = "//-------------------------------------------------------------------------------\n" +
    			    "// JS version of [" + UNSUPPORTED.getClass().getName() + "]\n" +
    			    "//-------------------------------------------------------------------------------\n" +
    			    "function RegularAggregateEnum (aValue, aName, aModelValue, aReportSpecValue) {\n" +
    			    "   this.value = aValue;\n" +
    			    "   this.name = aName;\n" +
    			    "   this.modelValue = aModelValue;\n" +
    			    "   this.reportSpecValue = aReportSpecValue;\n" +
    			    "}\n\n";
    	RegularAggregateEnum eachEnum = null;

    	for (Iterator itor = possibleValues.iterator(); itor.hasNext(); ) {
    		eachEnum = (RegularAggregateEnum)itor.next();
    		js += "RegularAggregateEnum." + eachEnum.getName() + " = new RegularAggregateEnum (" + eachEnum.getValue() + ", '" + eachEnum.getName() + "', '" + eachEnum.getModelValue() + "', '" + eachEnum.getReportSpecValue() + "');\n";
    	}
    	js += "\n\n";

    	return js;
    }

	/**
	 * UNSUPPORTED serves only as an instance through which the AbstractEnum lookup helpers are
	 * reached; what happens on no match is up to those helpers.
	 */
	public static RegularAggregateEnum parseFromName(String aName) {
		return (RegularAggregateEnum)UNSUPPORTED.defaultParseFromName(aName);
	}

	public static RegularAggregateEnum parseFromValue(int aValue) {
		return (RegularAggregateEnum)UNSUPPORTED.defaultParseFromValue(aValue);
	}

	/**
	 * A null argument returns null without scanning. Matching is exact and case-sensitive on
	 * modelValue, so "average" finds nothing here because AVERAGE's model value is "avg".
	 */
	public static RegularAggregateEnum parseFromModelValue(final String aCrnValue) {
		if (aCrnValue == null) {
			return null;
		} else {
			return (RegularAggregateEnum) UNSUPPORTED.findEnum(
					new Predicate() {
						public boolean evaluate(Object anEnum) {
							return aCrnValue.equals(((RegularAggregateEnum) anEnum).getModelValue());
						}
					}
			);
		}
	}

	/**
	 * Matches report-spec values instead, so "average" finds AVERAGE and "total" finds SUM; a null
	 * argument returns null.
	 */
	public static RegularAggregateEnum parseFromReportSpecValue(final String aCrnValue) {
		if (aCrnValue == null) {
			return null;
		} else {
			return (RegularAggregateEnum)UNSUPPORTED.findEnum(
				new Predicate() {
					public boolean evaluate(Object anEnum) {
						return aCrnValue.equals(((RegularAggregateEnum)anEnum).getReportSpecValue());
					}
				}
			);
		}
	}
}
