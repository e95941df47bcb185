/*
 * The status of a schedule, with six constants that each map to a Quartz Trigger.TriggerState.
 * Each constant keeps its own int code (0 to 5), the ordinal of its Quartz state and a message key
 * for display. Lookups by name, by own code or by Quartz ordinal use helpers inherited from
 * AbstractEnum, reached through the NORMAL instance.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.ftl.util.AbstractEnum;

import java.util.List;

import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.enums.ValuedEnum;
import org.quartz.Trigger;

public class ScheduleStatusEnum extends AbstractEnum
{
  public static final ScheduleStatusEnum NORMAL = new ScheduleStatusEnum("NORMAL", 0, Trigger.TriggerState.NORMAL, "rcl.sse.normal");
  public static final ScheduleStatusEnum PAUSED = new ScheduleStatusEnum("PAUSED", 1, Trigger.TriggerState.PAUSED, "rcl.sse.paused");
  public static final ScheduleStatusEnum COMPLETE = new ScheduleStatusEnum("COMPLETE", 2, Trigger.TriggerState.COMPLETE, "rcl.sse.complete");
  public static final ScheduleStatusEnum ERROR = new ScheduleStatusEnum("ERROR", 3, Trigger.TriggerState.ERROR, "rcl.sse.error");
  public static final ScheduleStatusEnum BLOCKED = new ScheduleStatusEnum("BLOCKED", 4, Trigger.TriggerState.BLOCKED, "rcl.sse.blocked");
  public static final ScheduleStatusEnum NONE = new ScheduleStatusEnum("NONE", 5, Trigger.TriggerState.NONE, "rcl.sse.none");

  /**
   * Holds the TriggerState ordinal, so it follows the declaration order of the Quartz enum rather
   * than this class's own codes.
   */
  private int quartzValue;
  private String displayProperty;

  protected ScheduleStatusEnum(String aName, int aIntValue, Trigger.TriggerState aQuartzValue, String aDisplayProperty)
  {
    super(aName, aIntValue);
    this.quartzValue = aQuartzValue.ordinal();
    this.displayProperty = aDisplayProperty;
  }

  public String getDisplayProperty()
  {
    return displayProperty;
  }


  public int getQuartzValue()
  {
    return quartzValue;
  }

  /**
   * Builds the script representation through the inherited default helper.
   */
  public static String toJsObject()
  {
    return NORMAL.getDefaultJsObject();
  }

  public static ScheduleStatusEnum parseFromName(String aName)
  {
    return (ScheduleStatusEnum) NORMAL.defaultParseFromName(aName);
  }

  public static ScheduleStatusEnum parseFromValue(int aValue)
  {
    return (ScheduleStatusEnum) NORMAL.defaultParseFromValue(aValue);
  }

  /**
   * Scans the constants for the one whose stored ordinal equals the argument; passing
   * Trigger.TriggerState.PAUSED.ordinal() yields PAUSED.
   */
  public static ScheduleStatusEnum parseFromQuartzValue(final int aQuartzValue)
  {
    return (ScheduleStatusEnum) NORMAL.findEnum(new Predicate() {
      public boolean evaluate(Object anEnum)
      {
        return aQuartzValue == ((ScheduleStatusEnum) anEnum).getQuartzValue();
      }
    });
  }

  public static List getAllowedValues()
  {
    return ValuedEnum.getEnumList(ScheduleStatusEnum.class);
  }
}
