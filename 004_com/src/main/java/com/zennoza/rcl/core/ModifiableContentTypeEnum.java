/*
 * Each constant pairs a name equal to its field name with an int from 0 to 8 in declaration order.
 * parseFromName and parseFromValue turn a stored name or int back into a constant, and toJsObject
 * returns the string built by AbstractEnum's default helper.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Typesafe enumeration of the kinds of report content that can be modified.
 */
public class ModifiableContentTypeEnum
        extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    public static final ModifiableContentTypeEnum LIST_COLUMN = new ModifiableContentTypeEnum( "LIST_COLUMN", 0 );

    public static final ModifiableContentTypeEnum CHART_CATEGORY = new ModifiableContentTypeEnum( "CHART_CATEGORY", 1 );
    public static final ModifiableContentTypeEnum CHART_SERIES = new ModifiableContentTypeEnum( "CHART_SERIES", 2 );
    public static final ModifiableContentTypeEnum CHART_MEASURE = new ModifiableContentTypeEnum( "CHART_MEASURE", 3 );

    /** @deprecated use the three specific crosstab types (row, column and measure) */
    @Deprecated
    public static final ModifiableContentTypeEnum CROSSTAB = new ModifiableContentTypeEnum( "CROSSTAB", 4 );

    public static final ModifiableContentTypeEnum CROSSTAB_ROW_EDGE= new ModifiableContentTypeEnum( "CROSSTAB_ROW_EDGE", 5 );
    public static final ModifiableContentTypeEnum CROSSTAB_COLUMN_EDGE = new ModifiableContentTypeEnum( "CROSSTAB_COLUMN_EDGE", 6 );
    public static final ModifiableContentTypeEnum CROSSTAB_MEASURE = new ModifiableContentTypeEnum( "CROSSTAB_MEASURE", 7 );

    //To support generic modifications
    public static final ModifiableContentTypeEnum GENERIC = new ModifiableContentTypeEnum( "GENERIC", 8 );

    /**
     * The constructor is public, so other code can create instances; the ints already taken run 0
     * to 8, including 4 for the deprecated CROSSTAB.
     */
    public ModifiableContentTypeEnum( String aName, int aIntValue )
    {
        super( aName, aIntValue );
    }

    public static String toJsObject()
    {
        // All three static helpers reach AbstractEnum's default methods through the LIST_COLUMN
        // constant and cast results back to ModifiableContentTypeEnum.
        return LIST_COLUMN.getDefaultJsObject();
    }

    public static ModifiableContentTypeEnum parseFromName( String aName )
    {
        return ( ModifiableContentTypeEnum ) LIST_COLUMN.defaultParseFromName( aName );
    }

    public static ModifiableContentTypeEnum parseFromValue( int aValue )
    {
        return ( ModifiableContentTypeEnum ) LIST_COLUMN.defaultParseFromValue( aValue );
    }


}
