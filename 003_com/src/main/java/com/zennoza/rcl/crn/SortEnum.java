/*
 * Defines three sort constants, each pairing a name and int value held by AbstractEnum with the
 * CRN text none, ascending or descending. The static helpers find a constant by name, by int value
 * or by CRN text. toJsObject renders the whole set as JavaScript so that scripts can use the same
 * constants.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Predicate;

/**
 * This class represents the column sort order.
 */
public class SortEnum
   extends AbstractEnum
    {

    //-------------------------------------------------------------------------------
    // CONSTANTS
    //-------------------------------------------------------------------------------

    public static final SortEnum DONT_SORT = new SortEnum("DONT_SORT", 0, "none");

    public static final SortEnum SORT_ASCENDING = new SortEnum("SORT_ASCENDING", 1, "ascending");

    public static final SortEnum SORT_DESCENDING = new SortEnum("SORT_DESCENDING", 2, "descending");

    //-------------------------------------------------------------------------------
    // MEMBERS
    //-------------------------------------------------------------------------------

    /**
     * The CRN string value.
     */
    private String crnValue;

    //-------------------------------------------------------------------------------
    // CONSTRUCTOR
    //-------------------------------------------------------------------------------

    public SortEnum(String aName, int aIntValue, String aCrnValue)
        {
        super(aName, aIntValue);
        crnValue = aCrnValue;
        }

    //-------------------------------------------------------------------------------
    // PUBLIC METHODS
    //-------------------------------------------------------------------------------

    public String getCrnValue()
        {
        return crnValue;
        }


    //-------------------------------------------------------------------------------
    // UTILITY METHODS
    //-------------------------------------------------------------------------------

    /**
     * Builds the JS corresponding to this java Enum.
     *
     * @return String the JavaScript representation of this enumeration.
     */
    public static String toJsObject()
        {
        // getEnumList supplies the constants of this class, and the emitted assignments follow its
        // iteration order.
        List possibleValues = getEnumList(DONT_SORT.getClass());

        // The header declares a JavaScript constructor whose arguments are value, name and CRN
        // text, in the same order the assignment lines below pass them.
        String js = "//-------------------------------------------------------------------------------\n" +
                    "// JS version of [" + DONT_SORT.getClass().getName() + "]\n" +
                    "//-------------------------------------------------------------------------------\n" +
                    "function SortEnum (aValue, aName, aCrnValue) {\n" +
                    "   this.value = aValue;\n" +
                    "   this.name = aName;\n" +
                    "   this.crnValue = aCrnValue;\n" +
                    "}\n\n";

        SortEnum eachEnum = null;
        for (Iterator itor = possibleValues.iterator(); itor.hasNext();)
            {
            eachEnum = (SortEnum) itor.next();
            // Writes one line per constant, such as SortEnum.<name> = new SortEnum(<value>,
            // '<name>', 'ascending'); with the CRN text placed between single quotes as it is.
            js += "SortEnum." + eachEnum.getName() + " = new SortEnum(" + eachEnum.getValue() + ", '" + eachEnum.getName() + "', '" + eachEnum.getCrnValue() + "');\n";
            }
        js += "\n\n";
        return js;
        }


    //-------------------------------------------------------------------------------
    // STATIC UTILITY METHODS
    //-------------------------------------------------------------------------------

    public static SortEnum parseFromName(String aName)
        {
        // DONT_SORT serves only as the instance through which AbstractEnum's shared lookup is
        // called.
        return (SortEnum) DONT_SORT.defaultParseFromName(aName);
        }

    public static SortEnum parseFromValue(int aValue)
        {
        return (SortEnum) DONT_SORT.defaultParseFromValue(aValue);
        }

    public static SortEnum parseFromCrnValue(String aCrnValue)
        {
        // A null text returns null at once, before any predicate is built.
        if (aCrnValue == null)
            {
            return null;
            }
        // findEnum tests the constants with this predicate. The match uses exact, case-sensitive
        // String.equals, so "Ascending" does not match SORT_ASCENDING.
        return (SortEnum) DONT_SORT.findEnum(new Predicate()
            {
            public boolean evaluate(Object anEnum)
                {
                return aCrnValue.equals(((SortEnum) anEnum).getCrnValue());
                }
            });
        }

    }
