/*
 * Defines two named combine strategies, MERGE with value 0 and REPLACE with value 1. The static
 * helpers hand name parsing, value parsing and the JavaScript form to AbstractEnum's default
 * methods, using MERGE as the instance they are called on.
 */
package com.zennoza.rcl.service;

import com.zennoza.ftl.util.AbstractEnum;

public class ReiCombineStrategyEnum extends AbstractEnum {

	private static final long serialVersionUID = 1L;

public static final ReiCombineStrategyEnum MERGE = new ReiCombineStrategyEnum("MERGE", 0);
  public static final ReiCombineStrategyEnum REPLACE = new ReiCombineStrategyEnum("REPLACE",
      1);

  public ReiCombineStrategyEnum(String aName, int aIntValue) {
    super(aName, aIntValue);
  }

  public static String toJsObject() {
    return MERGE.getDefaultJsObject();
  }

  /**
   * The returned object is cast to this type, so the lookup is expected to yield one of the
   * constants above.
   */
  public static ReiCombineStrategyEnum parseFromName(String aName) {
    return (ReiCombineStrategyEnum) MERGE.defaultParseFromName(aName);
  }

  public static ReiCombineStrategyEnum parseFromValue(int aValue) {
    return (ReiCombineStrategyEnum) MERGE.defaultParseFromValue(aValue);
  }
}
