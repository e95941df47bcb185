/*
 * A two-valued status for a schedule run, PASSED (0) and FAILED (1), each with a display label.
 * Lookup by name or by int value goes through helpers inherited from AbstractEnum. PASSED is used
 * only as a handle to reach those helpers for this class.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.List;

import org.apache.commons.lang.enums.ValuedEnum;

public class ScheduleExecutionStatusEnum extends AbstractEnum
{
  public static final ScheduleExecutionStatusEnum PASSED = new ScheduleExecutionStatusEnum("PASSED", 0, "Passed");
  public static final ScheduleExecutionStatusEnum FAILED = new ScheduleExecutionStatusEnum("FAILED", 1, "Failed");

  private String displayProperty;

  protected ScheduleExecutionStatusEnum(String aName, int aIntValue, String aDisplayProperty)
  {
    super(aName, aIntValue);
    this.displayProperty = aDisplayProperty;
  }

  public String getDisplayProperty()
  {
    return displayProperty;
  }

  public static ScheduleExecutionStatusEnum parseFromName(String aName)
  {
    return (ScheduleExecutionStatusEnum) PASSED.defaultParseFromName(aName);
  }

  public static ScheduleExecutionStatusEnum parseFromValue(int aValue)
  {
    return (ScheduleExecutionStatusEnum) PASSED.defaultParseFromValue(aValue);
  }

  /**
   * Asks commons-lang ValuedEnum for the constants registered for this class.
   */
  public static List getAllowedValues()
  {
    return ValuedEnum.getEnumList(ScheduleExecutionStatusEnum.class);
  }

}
