package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * used by implementations of the ISupportsOnlineStatus to represent
 * whether or not, (according to some external system) the item is considered
 * online or offline
 */
public class OnlineStatusEnum extends AbstractEnum {

   /**
    * The integers 1, 0 and -1 are what parseFromValue(int) matches against.
    */
   public static final OnlineStatusEnum ONLINE       =  new OnlineStatusEnum("ONLINE",1);
   public static final OnlineStatusEnum OFFLINE      =  new OnlineStatusEnum("OFFLINE",0);
   public static final OnlineStatusEnum OFFLINE_HIDE =  new OnlineStatusEnum("OFFLINE_HIDE",-1); // offline and not tested for status changes

   public OnlineStatusEnum(String aName, int aIntValue) {
       super(aName, aIntValue);
   }

    public static OnlineStatusEnum parseFromValue(int anIntValue) {
        return (OnlineStatusEnum)ONLINE.defaultParseFromValue(anIntValue);
    }

    /**
     * This overload goes through defaultParseFromName, not the integer lookup.
     */
    public static OnlineStatusEnum parseFromValue(String aStringValue) {
        return (OnlineStatusEnum)ONLINE.defaultParseFromName(aStringValue);
    }

    /**
     * True for ONLINE and OFFLINE; only OFFLINE_HIDE is excluded.
     */
    public boolean isTestableForStatusChange() {
        return !OFFLINE_HIDE.equals(this);
    }

    public boolean isOnline() {
        return ONLINE.equals(this);
    }

    public boolean isOffline() {
        return OFFLINE.equals(this);
    }

    public boolean isOfflineHide() {
        return OFFLINE_HIDE.equals(this);
    }

    public String toString() {
        return getName();
    }
}
