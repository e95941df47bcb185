/*
 * Defines the fixed set of text sources, each pairing an enum name and integer with the element
 * name used in the generated XML. The parse methods look an instance up through the base class's
 * lookup methods, using TEXT only as the object to call them on. TextSourceFactory reads the
 * element names back through getCrnValue when it builds contents elements.
 */
package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;

import org.apache.commons.collections.Predicate;

public class TextSourceEnum
  extends AbstractEnum
{
  public TextSourceEnum(String aName, int aIntValue, String aCrnValue)
  {
    super(aName, aIntValue);
    this.crnValue = aCrnValue;
  }
  
  /**
   * Element name that TextSourceFactory writes under dataSource. The constants are shared static
   * instances, so setCrnValue changes the name for every caller.
   */
  private String crnValue;
  
  public String getCrnValue()
  {
    return this.crnValue;
  }
  
  public void setCrnValue(String aCrnValue)
  {
    this.crnValue = aCrnValue;
  }
  
  public static final TextSourceEnum TEXT = new TextSourceEnum("TEXT", 0, "staticValue");
  public static final TextSourceEnum DATA_ITEM_VALUE = new TextSourceEnum("DATA_ITEM_VALUE", 1, "dataItemValue");
  public static final TextSourceEnum DATA_ITEM_LABEL = new TextSourceEnum("DATA_ITEM_LABEL", 2, "dataItemLabel");
  public static final TextSourceEnum REPORT_EXPRESSION = new TextSourceEnum("REPORT_EXPRESSION", 3, "reportExpression");
  
  public static String toJsObject()
  {
    throw new RuntimeException("todo implment");
  }
  
  public static TextSourceEnum parseFromName(String aName)
  {
    return (TextSourceEnum)TEXT.defaultParseFromName(aName);
  }
  
  public static TextSourceEnum parseFromValue(int aValue)
  {
    return (TextSourceEnum)TEXT.defaultParseFromValue(aValue);
  }
  
  /**
   * A null argument returns null before the predicate runs, so equals is never called on null.
   * Otherwise the match is exact and case-sensitive, e.g. "dataItemLabel" gives DATA_ITEM_LABEL.
   */
  public static TextSourceEnum parseFromCrnValue(final String aCrnValue)
  {
    if (aCrnValue == null) {
      return null;
    }
    return (TextSourceEnum)TEXT.findEnum(new Predicate()
    {
      public boolean evaluate(Object anEnum)
      {
        return aCrnValue.equals(((TextSourceEnum)anEnum).getCrnValue());
      }
    });
  }
}
