package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Enumeration of the points at which a dataItem can be inserted relative to a selection.
 */
public class RelationalInsertionPointEnum extends AbstractEnum
{
  /**
   * use this one to indicate where within a selection a dataItem should be placed
   */
  public static final RelationalInsertionPointEnum BEFORE = new RelationalInsertionPointEnum("BEFORE", 0);

  /**
   * use this one to indicate where within a selection a dataItem should be placed
   */
  public static final RelationalInsertionPointEnum AFTER = new RelationalInsertionPointEnum("AFTER", 1);

  /**
   * use this one to indicate where within a selection a dataItem should be placed
   */
  public static final RelationalInsertionPointEnum END = new RelationalInsertionPointEnum("END", 2);

  /**
   * use this one to indicate where within a selection a dataItem should be placed
   */
  public static final RelationalInsertionPointEnum BEGINNING = new RelationalInsertionPointEnum("BEGINNING", 3);

  /**
   * use this one to indicate when a new parent (within a crosstab) is desired.
   */
  public static final RelationalInsertionPointEnum CROSSTAB_PARENT =
      new RelationalInsertionPointEnum("CROSSTAB_PARENT", 4);

  /**
   * use this one to indicate that a dataItem belongs to the children of a crosstab's row/col members
   */
  public static final RelationalInsertionPointEnum CROSSTAB_ADD_TO_CHILDREN =
      new RelationalInsertionPointEnum("CROSSTAB_ADD_TO_CHILDREN", 5);

  /**
   * use this one to indicate that a new child group is required within a crosstab.
   */
  public static final RelationalInsertionPointEnum CROSSTAB_CREATE_NEW_CHILD_GROUP =
      new RelationalInsertionPointEnum("CROSSTAB_CREATE_NEW_CHILD_GROUP", 6);

  /**
   * use this one when you want the new data item to be placed as a child of the selected element
   */
  public static final RelationalInsertionPointEnum AS_CHILD =
      new RelationalInsertionPointEnum("AS_CHILD", 7);

  /**
   * use this one for a new nested node in a chart
   *
   * Note: shares its value with AS_CHILD.
   */
  public static final RelationalInsertionPointEnum CHART_NESTED_NODE_NEW =
      new RelationalInsertionPointEnum("CHART_NESTED_NODE_NEW", 7);

  /**
   * use this one when you want the new data item to be placed as a parent of the selected element ("wrap" the selected element)
   */
  public static final RelationalInsertionPointEnum AS_PARENT =
      new RelationalInsertionPointEnum("AS_PARENT", 8);

  /**
   * use this one to place the new data item as a pie slice after the selected element
   */
  public static final RelationalInsertionPointEnum AS_PIESLICE_AFTER = new RelationalInsertionPointEnum("AS_PIESLICE_AFTER", 9);


  /**
   * The int values run from 0 to 9, but AS_CHILD and CHART_NESTED_NODE_NEW both use 7.
   */
  public RelationalInsertionPointEnum(String aName, int aIntValue)
  {
    super(aName, aIntValue);
  }

  public static String toJsObject()
  {
    // BEFORE serves only as an instance through which the inherited helpers are reached.
    return BEFORE.getDefaultJsObject();
  }

  public static RelationalInsertionPointEnum parseFromName(String aName)
  {
    return (RelationalInsertionPointEnum) BEFORE.defaultParseFromName(aName);
  }

  /**
   * Value 7 belongs to both AS_CHILD and CHART_NESTED_NODE_NEW, so this lookup cannot tell them
   * apart. Use parseFromName when the difference matters.
   */
  public static RelationalInsertionPointEnum parseFromValue(int aValue)
  {
    return (RelationalInsertionPointEnum) BEFORE.defaultParseFromValue(aValue);
  }

  static final private long serialVersionUID = 1L;
}
