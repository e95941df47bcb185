/*
 * Defines three rollup processing modes, EXTENDED, DATABASE and LOCAL, as shared constants with
 * the int values 0, 1 and 2; its static helpers for name or value lookup and script export each
 * call an inherited AbstractEnum method on the EXTENDED instance.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Enumeration of the rollup processing modes.
 */
public class RollupProcessingEnum extends AbstractEnum
{
  public static final RollupProcessingEnum EXTENDED = new RollupProcessingEnum("EXTENDED", 0);

  public static final RollupProcessingEnum DATABASE = new RollupProcessingEnum("DATABASE", 1);

  public static final RollupProcessingEnum LOCAL = new RollupProcessingEnum("LOCAL", 2);

  public RollupProcessingEnum(String aName, int aIntValue)
  {
    super(aName, aIntValue);
  }

  public static String toJsObject()
  {
    return EXTENDED.getDefaultJsObject();
  }

  public static RollupProcessingEnum parseFromName(String aName)
  {
    // The inherited lookup is typed as the base class, so its result is cast back to this enum
    // type.
    return (RollupProcessingEnum) EXTENDED.defaultParseFromName(aName);
  }

  public static RollupProcessingEnum parseFromValue(int aValue)
  {
    return (RollupProcessingEnum) EXTENDED.defaultParseFromValue(aValue);
  }

  static final private long serialVersionUID = 1L;
}
