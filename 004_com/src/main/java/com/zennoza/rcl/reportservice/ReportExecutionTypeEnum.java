package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.AbstractEnum;

/**
 * Enumeration of the possible execution types a ReportSpec can be in.
 */
public class ReportExecutionTypeEnum extends AbstractEnum {

  private static final long serialVersionUID = 1L;

  /**
   * The execution is of a report that is based on an interactive request
   */
  public static final ReportExecutionTypeEnum INTERACTIVE = new ReportExecutionTypeEnum("INTERACTIVE", 0);

  /**
   * Scheduled Request
   */
  public static final ReportExecutionTypeEnum SCHEDULED = new ReportExecutionTypeEnum("SCHEDULED", 1);

  /**
   * Predictive Request
   */
  public static final ReportExecutionTypeEnum PREDICTIVE = new ReportExecutionTypeEnum("PREDICTIVE", 2);

  // Constructor
  private ReportExecutionTypeEnum(String aName, int aIntValue) {

    super(aName, aIntValue);

  }

  /**
   * Convenience method to retrieve a ReportExecutionTypeEnum by its name.
   */
  public static ReportExecutionTypeEnum parseFromName(String aName) {
    // The constructor is private, so INTERACTIVE (0), SCHEDULED (1) and PREDICTIVE (2) are the
    // only instances. INTERACTIVE is just a handle for the inherited lookup helpers.
    return (ReportExecutionTypeEnum) INTERACTIVE.defaultParseFromName(aName);
  }

  /**
   * Convenience method to retrieve a ReportExecutionTypeEnum by its value.
   */
  public static ReportExecutionTypeEnum parseFromValue(int aValue) {
    return (ReportExecutionTypeEnum) INTERACTIVE.defaultParseFromValue(aValue);
  }

}
