/*
 * Enum, marshalled for JAXB through EnumerationAdapter, whose constants tell whether a parameter
 * value is chosen from distinct values or entered raw; lookups by name or integer go through
 * inherited AbstractEnum methods.
 */
package com.zennoza.rcl.metadata;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlJavaTypeAdapter(EnumerationAdapter.class)
public class PickParamValueHintEnum extends AbstractEnum {

  public static final PickParamValueHintEnum NONE = new PickParamValueHintEnum("NONE", -1);
  public static final PickParamValueHintEnum SHOW_DISTINCT_VALUES = new PickParamValueHintEnum("SHOW_DISTINCT_VALUES", 0);
  public static final PickParamValueHintEnum ENTER_RAW_VALUE = new PickParamValueHintEnum("ENTER_RAW_VALUE", 1);

  /**
   * @param aName Enum name
   * @param anIntValue Enum int value
   */
  public PickParamValueHintEnum(String aName, int anIntValue) {
    super(aName, anIntValue);
  }

  public static PickParamValueHintEnum parseFromName(String aName) {
    // Static lookups call the inherited instance parse methods through NONE, used only as the
    // receiver.
    return (PickParamValueHintEnum)NONE.defaultParseFromName(aName);
  }

  public static PickParamValueHintEnum parseFromValue(int aValue) {
    return (PickParamValueHintEnum)NONE.defaultParseFromValue(aValue);
  }
}
