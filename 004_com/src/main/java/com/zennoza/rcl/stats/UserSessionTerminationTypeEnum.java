/*
 * Enumerates the ways a user session can end, each with a name and an int value. The name and
 * value lookups delegate to helpers inherited from AbstractEnum, called on SESSION_EXPIRED.
 */
package com.zennoza.rcl.stats;

import com.zennoza.ftl.util.AbstractEnum;

public class UserSessionTerminationTypeEnum extends AbstractEnum {

    public static final UserSessionTerminationTypeEnum SESSION_EXPIRED = new UserSessionTerminationTypeEnum("SESSION_EXPIRED", 0);
    public static final UserSessionTerminationTypeEnum USER_LOGGED_OFF = new UserSessionTerminationTypeEnum("USER_LOGGED_OFF", 1);
    public static final UserSessionTerminationTypeEnum SERVER_SHUTDOWN = new UserSessionTerminationTypeEnum("SERVER_SHUTDOWN", 2);


    public UserSessionTerminationTypeEnum(String aName, int aIntValue) {
        super(aName, aIntValue);
    }


    /**
     * The SESSION_EXPIRED instance serves only as the receiver for the inherited lookup. The
     * result is cast to this type.
     */
    public static UserSessionTerminationTypeEnum parseFromName(String aName) {
        return (UserSessionTerminationTypeEnum) SESSION_EXPIRED.defaultParseFromName(aName);
    }

    public static UserSessionTerminationTypeEnum parseFromValue(int aValue) {
        return (UserSessionTerminationTypeEnum) SESSION_EXPIRED.defaultParseFromValue(aValue);
    }

}
