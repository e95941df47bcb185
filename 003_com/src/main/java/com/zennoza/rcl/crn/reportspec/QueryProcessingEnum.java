/*
 * Defines three query processing modes, DEFAULT, DATABASE_ONLY and LIMITED_LOCAL, as shared
 * constants with the int values 0, 1 and 2, and offers static helpers that turn a name or int into
 * a constant or export the set for script use, each by calling an inherited AbstractEnum method on
 * DEFAULT.
 */
package com.zennoza.rcl.crn.reportspec;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Enumeration of the query processing modes of a query.
 */
public class QueryProcessingEnum extends AbstractEnum
{
  public static final QueryProcessingEnum DEFAULT = new QueryProcessingEnum("DEFAULT", 0);

  public static final QueryProcessingEnum DATABASE_ONLY = new QueryProcessingEnum("DATABASE_ONLY", 1);

  public static final QueryProcessingEnum LIMITED_LOCAL = new QueryProcessingEnum("LIMITED_LOCAL", 2);

  public QueryProcessingEnum(String aName, int aIntValue)
  {
    super(aName, aIntValue);
  }

  public static String toJsObject()
  {
    return DEFAULT.getDefaultJsObject();
  }

  public static QueryProcessingEnum parseFromName(String aName)
  {
    // The inherited lookup is typed as the base class, so its result is cast back to this enum
    // type.
    return (QueryProcessingEnum) DEFAULT.defaultParseFromName(aName);
  }

  public static QueryProcessingEnum parseFromValue(int aValue)
  {
    return (QueryProcessingEnum) DEFAULT.defaultParseFromValue(aValue);
  }

  static final private long serialVersionUID = 1L;
}
