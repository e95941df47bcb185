/*
 * Defines a fixed set of aggregate-function constants, each carrying a name, an int value, a CRN
 * value, a display key and an expression value. Lookups by name and by int value go through the
 * AbstractEnum helpers, called on NONE as a handle to the class. Lookup by CRN value scans the
 * constants with a case-insensitive predicate. toJsObject writes the same constants out as
 * JavaScript, so page scripts can use the same values as the server.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;

public class AggregateFunctionEnum extends AbstractEnum {

    /**
     * Each constant gets a distinct int from 0 to 17, which parseFromValue matches against; its
     * first argument repeats the field name, which parseFromName matches.
     */
    public static final AggregateFunctionEnum NONE = new AggregateFunctionEnum("NONE", 0, "none", "aggregateFunctionEnum.none");
    public static final AggregateFunctionEnum AUTOMATIC = new AggregateFunctionEnum("AUTOMATIC", 1, "automatic", "aggregateFunctionEnum.automatic");
    public static final AggregateFunctionEnum TOTAL = new AggregateFunctionEnum("TOTAL", 2, "total", "aggregateFunctionEnum.total");
    public static final AggregateFunctionEnum AVERAGE = new AggregateFunctionEnum("AVERAGE", 3, "average", "aggregateFunctionEnum.average");
    public static final AggregateFunctionEnum COUNT = new AggregateFunctionEnum("COUNT", 4, "count", "aggregateFunctionEnum.count");
    public static final AggregateFunctionEnum MAXIMUM = new AggregateFunctionEnum("MAXIMUM", 5, "maximum", "aggregateFunctionEnum.maximum");
    public static final AggregateFunctionEnum MINIMUM = new AggregateFunctionEnum("MINIMUM", 6, "minimum", "aggregateFunctionEnum.minimum");
    public static final AggregateFunctionEnum MEDIAN = new AggregateFunctionEnum("MEDIAN", 7, "median", "aggregateFunctionEnum.median");
    public static final AggregateFunctionEnum STANDARD_DEVIATION = new AggregateFunctionEnum("STANDARD_DEVIATION", 8, "standardDeviation", "aggregateFunctionEnum.standardDeviation");
    public static final AggregateFunctionEnum VARIANCE = new AggregateFunctionEnum("VARIANCE", 9, "variance", "aggregateFunctionEnum.variance");
    public static final AggregateFunctionEnum COUNT_NON_ZERO = new AggregateFunctionEnum("COUNT_NON_ZERO", 10, "countNonZero", "aggregateFunctionEnum.countNonZero");
    public static final AggregateFunctionEnum COUNT_DISTINCT = new AggregateFunctionEnum("COUNT_DISTINCT", 11, "countDistinct", "aggregateFunctionEnum.countDistinct");
    public static final AggregateFunctionEnum AVERAGE_NON_ZERO = new AggregateFunctionEnum("AVERAGE_NON_ZERO", 12, "averageNonZero", "aggregateFunctionEnum.averageNonZero");
    /**
     * The only constant built with the five-argument constructor: its CRN value is "summarize" but
     * its expression value is "aggregate", so parseFromCrnValue("summarize") returns AGGREGATE.
     */
    public static final AggregateFunctionEnum AGGREGATE = new AggregateFunctionEnum("AGGREGATE", 13, "summarize", "aggregateFunctionEnum.summarize", "aggregate");
    public static final AggregateFunctionEnum ANY = new AggregateFunctionEnum("ANY", 14, "any", "aggregateFunctionEnum.any");
    public static final AggregateFunctionEnum CALCULATED = new AggregateFunctionEnum("CALCULATED", 15, "calculated", "aggregateFunctionEnum.calculated");
    /**
     * Its CRN value "aggregate" equals AGGREGATE's expression value, but only crnValue is
     * searched, so parseFromCrnValue("aggregate") returns AGGREGATE_FUNCTION, not AGGREGATE.
     */
    public static final AggregateFunctionEnum AGGREGATE_FUNCTION = new AggregateFunctionEnum("AGGREGATE_FUNCTION", 16, "aggregate", "aggregateFunctionEnum.aggregatefunction");
    public static final AggregateFunctionEnum NOT_APPLICABLE = new AggregateFunctionEnum("NOT_APPLICABLE", 17, "notApplicable", "aggregateFunctionEnum.notApplicable");

    /**
     * Matched, ignoring case, by parseFromCrnValue.
     */
    private String crnValue;
    private String displayValueKey;
    /**
     * The same as crnValue unless the five-argument constructor supplies a different value.
     */
    private String expressionValue;

    /**
     * Passes the CRN value twice, so the expression value defaults to it; for example TOTAL gets
     * "total" for both.
     */
    public AggregateFunctionEnum(String aName, int aIntValue, String aCrnValue, String aDisplayValueKey) {
        this(aName, aIntValue, aCrnValue, aDisplayValueKey, aCrnValue);
    }


    public AggregateFunctionEnum(String aName, int aIntValue, String aCrnValue, String aDisplayValueKey, String anExpressionValue) {
        super(aName, aIntValue);
        crnValue = aCrnValue;
        displayValueKey = aDisplayValueKey;
        expressionValue = anExpressionValue;
    }

    public String getCrnValue() {
        return crnValue;
    }

    public String getDisplayValueKey() {
        return displayValueKey;
    }

    public String getExpressionValue() {
        return expressionValue;
    }


    /**
     * Emits a JavaScript constructor, then one assignment per constant returned by getEnumList, in
     * the list's order. For TOTAL the line is: AggregateFunctionEnum.TOTAL = new
     * AggregateFunctionEnum (2, 'TOTAL', 'total', 'aggregateFunctionEnum.total', 'total'); The
     * JavaScript parameter order puts the int value before the name, unlike the Java constructor.
     */
    public static String toJsObject() {
        List possibleValues = getEnumList(NONE.getClass());

        String js =
        "//-------------------------------------------------------------------------------\n" +
        "// JS version of [" + NONE.getClass().getName() + "]\n" +
        "//-------------------------------------------------------------------------------\n" +
        "function AggregateFunctionEnum (aValue, aName, aCrnValue, aDisplayValueKey, anExpressionValue) {\n" +
        "   this.value = aValue;\n" +
        "   this.name = aName;\n" +
        "   this.crnValue = aCrnValue;\n" +
        "   this.displayValueKey = aDisplayValueKey;\n" +
        "   this.expressionValue = anExpressionValue;\n" +
        "}\n\n";

        AggregateFunctionEnum eachEnum = null;
        Iterator itor = possibleValues.iterator();
        while (itor.hasNext()) {
            eachEnum = (AggregateFunctionEnum) itor.next();
            // Each string value is placed between single quotes exactly as stored.
            js += "AggregateFunctionEnum." + eachEnum.getName() + " = new AggregateFunctionEnum (" +
                  eachEnum.getValue() + ", '" + eachEnum.getName() + "', '" + eachEnum.getCrnValue() + "', '" + eachEnum.getDisplayValueKey() + "', '" + eachEnum.getExpressionValue() + "');\n";
        }
        js += "\n\n";

        return js;
    }


    /**
     * Returns the AggregateFunctionEnum matching the name parsed as a String.
     *
     * @param aName          The string representation of the AggregateFunctionEnum to be returned.
     * @return               One of the possible AggregateFunctionEnum values to be found in this class.
     */
    public static AggregateFunctionEnum parseFromName(String aName) {
        return (AggregateFunctionEnum) NONE.defaultParseFromName(aName);
    }


    /**
     * Returns the AggregateFunctionEnum matching the value parsed as a int.
     *
     * @param aValue         The int representation of the AggregateFunctionEnum to be returned.
     * @return               One of the possible AggregateFunctionEnum values to be found in this class.
     */
    public static AggregateFunctionEnum parseFromValue(int aValue) {
        return (AggregateFunctionEnum) NONE.defaultParseFromValue(aValue);
    }


    /**
     * Returns the AggregateFunctionEnum matching the CRN value. The CRN value is case-insensitive.
     *
     * @param aCrnValue     The Cognos CRN String that should match a AggregateFunctionEnum
     * @return              The AggregateFunctionEnum whose crnValue matches the aCrnValue
     *
     */
    public static AggregateFunctionEnum parseFromCrnValue(final String aCrnValue) {

        // A null input returns null at once and no search is made.
        if (aCrnValue == null) {
            return null;
        }

        // For example "Total" and "TOTAL" both match the crnValue "total" and return TOTAL.
        return (AggregateFunctionEnum) NONE.findEnum(new Predicate() {
            public boolean evaluate(Object anEnum) {
                return StringUtils.equalsIgnoreCase(aCrnValue, ((AggregateFunctionEnum) anEnum).getCrnValue());
            }
        });
    }
}
