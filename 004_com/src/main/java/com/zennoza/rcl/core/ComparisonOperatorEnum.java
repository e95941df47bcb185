/*
 * A typesafe enumeration of five comparison operators, each named by its symbol and numbered 0 to
 * 4, built on AbstractEnum. The static helpers reach AbstractEnum's shared routines through the
 * EQUAL instance and cast the results back to this type.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;

public class ComparisonOperatorEnum extends AbstractEnum 
{
    private static final long serialVersionUID = 1L;
    
    public ComparisonOperatorEnum ( String aName, int aIntValue ) 
    {
        super(aName, aIntValue);
    }
    
    public static final ComparisonOperatorEnum EQUAL = new ComparisonOperatorEnum( "=", 0 );
    public static final ComparisonOperatorEnum GREATER = new ComparisonOperatorEnum( ">", 1 );
    public static final ComparisonOperatorEnum LESS = new ComparisonOperatorEnum( "<", 2 );
    public static final ComparisonOperatorEnum GREATER_EQUAL = new ComparisonOperatorEnum( ">=", 3 );
    public static final ComparisonOperatorEnum LESS_EQUAL = new ComparisonOperatorEnum( "<=", 4 );
    

    /**
     * EQUAL is used only as a handle for calling the inherited routine.
     */
    public static String toJsObject() {
        return EQUAL.getDefaultJsObject();
    }
    
    /**
     * Looks up by symbol, such as ">=", through AbstractEnum and casts whatever it returns.
     */
    public static ComparisonOperatorEnum parseFromName( String aName ) {
        return (ComparisonOperatorEnum) EQUAL.defaultParseFromName( aName );
    }
    
    /**
     * Looks up by number, such as 3, through AbstractEnum and casts whatever it returns.
     */
    public static ComparisonOperatorEnum parseFromValue( int aValue ) {
        return (ComparisonOperatorEnum) EQUAL.defaultParseFromValue( aValue );
    }

}
