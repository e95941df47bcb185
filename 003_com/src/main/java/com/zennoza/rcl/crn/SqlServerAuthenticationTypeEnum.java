/*
 * Four authentication modes for SQL Server connection strings, each an AbstractEnum constant
 * paired with an int value. The int values are also exposed as compile-time constants so that
 * switch statements, such as the one in SqlServerConnectionString, can use them as case labels.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

public class SqlServerAuthenticationTypeEnum extends AbstractEnum
    {

    private static final long serialVersionUID = 1L;

    public static final int NO_AUTHENTICATION_VALUE = 0;
    public static final int COGNOS_8_SERVICE_VALUE = 1;
    public static final int EXTERNAL_NAMESPACE_VALUE = 2;
    public static final int SIGNON_VALUE = 3;

    public static final SqlServerAuthenticationTypeEnum NO_AUTHENTICATION =
        new SqlServerAuthenticationTypeEnum("NO_AUTHENTICATION", NO_AUTHENTICATION_VALUE);
    public static final SqlServerAuthenticationTypeEnum COGNOS_8_SERVICE =
        new SqlServerAuthenticationTypeEnum("COGNOS_8_SERVICE", COGNOS_8_SERVICE_VALUE);
    public static final SqlServerAuthenticationTypeEnum EXTERNAL_NAMESPACE =
        new SqlServerAuthenticationTypeEnum("EXTERNAL_NAMESPACE", EXTERNAL_NAMESPACE_VALUE);
    public static final SqlServerAuthenticationTypeEnum SIGNON =
        new SqlServerAuthenticationTypeEnum("SIGNON", SIGNON_VALUE);

    /**
     * The constructor is private, so these four are the only instances this class creates.
     */
    private SqlServerAuthenticationTypeEnum(String aName, int aIntValue)
        {
        super(aName, aIntValue);
        }

    public static String toJsObject()
        {
        // NO_AUTHENTICATION serves only as the instance through which AbstractEnum's default
        // JavaScript rendering and lookups are reached.
        SqlServerAuthenticationTypeEnum ssate = SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION;
        return ssate.getDefaultJsObject();
        }

    public static SqlServerAuthenticationTypeEnum parseFromName(String aName)
        {
        return (SqlServerAuthenticationTypeEnum) SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION.defaultParseFromName(aName);
        }

    public static SqlServerAuthenticationTypeEnum parseFromValue(int aValue)
        {
        return (SqlServerAuthenticationTypeEnum) SqlServerAuthenticationTypeEnum.NO_AUTHENTICATION.defaultParseFromValue(aValue);
        }

    }
