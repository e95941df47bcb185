/*
 * Typesafe enumeration of launch types with three constants whose ints run 0 to 2 in declaration
 * order.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;

public class LaunchTypeEnum
    extends AbstractEnum
{
    private static final long serialVersionUID = 1L;

    public static final LaunchTypeEnum BACKGROUND = new LaunchTypeEnum( "BACKGROUND", 0 );
    public static final LaunchTypeEnum FOREGROUND = new LaunchTypeEnum( "FOREGROUND", 1 );
    public static final LaunchTypeEnum COGNOS_VIEWER = new LaunchTypeEnum( "COGNOS_VIEWER", 2 );

    public LaunchTypeEnum( String aName, int aIntValue )
    {
        super( aName, aIntValue );
    }

    public static String toJsObject()
    {
        // Both static helpers reach AbstractEnum's default methods through the BACKGROUND
        // constant, and parseFromName casts the result back to LaunchTypeEnum.
        return BACKGROUND.getDefaultJsObject();
    }

    public static LaunchTypeEnum parseFromName( String aName )
    {
        return ( LaunchTypeEnum ) BACKGROUND.defaultParseFromName( aName );
    }
}
