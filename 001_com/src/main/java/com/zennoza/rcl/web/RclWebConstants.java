/*
 * Collects string constants shared by the web layer: labels for reports and request groups, a
 * message key, and the names under which values such as a result object or an id are stored as
 * request attributes.
 */
package com.zennoza.rcl.web;

public class RclWebConstants {

  public static final String REPORT = "Report";

  public static final String REQUEST_GROUP = "RequestGroup";

  public static final String REQUEST_GROUP_ID = "RequestGroupId";

  public static final String RCL_MESSAGE = "rclMessage";


  /**
   * Request attribute under which struts stores a caught exception.
   */
  public static final String REQ_ATTRIBUTE_EXCEPTION = "org.apache.struts.action.EXCEPTION";


  public static final String REQ_ATTRIBUTE_RESULT_OBJECT = "resultObject";

  public static final String REQ_ATTRIBUTE_RER_ID = "rerId";
}
