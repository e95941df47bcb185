/*
 * Recurrence kinds for a schedule, ONCE through YEARLY, each with an int code and a message key
 * for its label. The codes run 0, 2, 3, 4, 5, so no constant has code 1. Lookups and the script
 * form use helpers inherited from AbstractEnum, called through DAILY.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.List;

import org.apache.commons.lang.enums.ValuedEnum;

public class ScheduleTypeEnum extends AbstractEnum
{
  public static final ScheduleTypeEnum ONCE = new ScheduleTypeEnum("ONCE", 0, "scheduleTypeEnum.once");
  public static final ScheduleTypeEnum DAILY = new ScheduleTypeEnum("DAILY", 2, "scheduleTypeEnum.daily");
  public static final ScheduleTypeEnum WEEKLY = new ScheduleTypeEnum("WEEKLY", 3, "scheduleTypeEnum.weekly");
  public static final ScheduleTypeEnum MONTHLY = new ScheduleTypeEnum("MONTHLY", 4, "scheduleTypeEnum.monthly");
  public static final ScheduleTypeEnum YEARLY = new ScheduleTypeEnum("YEARLY", 5, "scheduleTypeEnum.yearly");

  private String displayName;

  protected ScheduleTypeEnum(String aName, int aIntValue, String aDisplayName)
  {
    super(aName, aIntValue);
    displayName = aDisplayName;
  }

  public String getDisplayName()
  {
    return displayName;
  }

  public static String toJsObject()
  {
    return DAILY.getDefaultJsObject();
  }

  public static ScheduleTypeEnum parseFromName(String aName)
  {
    return (ScheduleTypeEnum) DAILY.defaultParseFromName(aName);
  }

  /**
   * Resolves a stored code; the value 1 matches none of the constants.
   */
  public static ScheduleTypeEnum parseFromValue(int aValue)
  {
    return (ScheduleTypeEnum) DAILY.defaultParseFromValue(aValue);
  }

  /**
   * Lists the constants through commons-lang ValuedEnum for this class.
   */
  public static List getAllowedValues()
  {
    return ValuedEnum.getEnumList(ScheduleTypeEnum.class);
  }
}
