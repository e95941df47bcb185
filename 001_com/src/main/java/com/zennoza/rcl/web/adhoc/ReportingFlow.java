/*
 * Serializable contract for a resettable report flow that yields report spec XML from an action
 * context; its constants name the list and crosstab report types.
 */
package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.web.framework.IActionContext;

import java.io.Serializable;

public interface ReportingFlow extends Serializable {
  public String LIST_REPORT = "listReport";
  public String CROSSTAB_REPORT = "crosstabReport";

  public void reset();
  public String getReportSpecXml(IActionContext aContext);
}
