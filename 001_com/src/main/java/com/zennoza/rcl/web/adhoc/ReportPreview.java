package com.zennoza.rcl.web.adhoc;

import com.zennoza.rcl.core.adhoc.WizardReport;
import com.zennoza.rcl.web.framework.IActionContext;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Generates an HTML preview of ad-hoc reports.
 */
public abstract class ReportPreview {

  /**
   * Null until setReportPreview or a subclass assigns it; getReportPreview throws
   * NullPointerException before then.
   */
  protected StringBuffer reportPreview;

  private static final String CSS_TD_TITLE = "reportTitle";

  public String getReportPreview() {
    return reportPreview.toString();
  }

  public void setReportPreview(StringBuffer aReportPreview) {
    reportPreview = aReportPreview;
  }

  /**
   * Generates an HTML preview representation for the given
   * WizardReport instance.
   *
   * @param aReport report being used in wizard construction.
   * @param aContext service and user context
   * @return String buffer containing the html for the preview 
   */
  public abstract StringBuffer generatePreview(WizardReport aReport, IActionContext aContext);

  /**
   * Generates an HTML row containing a report title.
   *
   * @param aTitleText Text to be displayed as the title.
   * @param aColumnSpan Number of columns in the report preview.
   * @return an HTML formatted row containing the report title.
   */
  protected String generateTitleRow(String aTitleText, int aColumnSpan) {
    StringBuffer preview = new StringBuffer();
    preview.append("\n\t<tr>");
    // The span should equal the preview's column count so the title stretches across the whole
    // table.
    preview.append("\n\t\t<td align=\"center\" colspan=\"" + aColumnSpan + "\" class=\"" +
        CSS_TD_TITLE + "\">");
    // The title is HTML-escaped; the span is an int and needs no escaping.
    preview.append(StringEscapeUtils.escapeHtml(aTitleText));
    preview.append("</td>");
    preview.append("\n\t</tr>\n");
    return preview.toString();
  }  

  /**
   * Generates an HTML row containing an empty row.
   *
   * @param aNumColumnsToSpan number of columns the empty cell spans.
   * @return HTML formatted row containing an empty row
   */
  protected String generateBlankRow(int aNumColumnsToSpan) {
    // The non-breaking space keeps the empty cell from collapsing, so the row still shows as a
    // gap.
    return "<tr><td colspan=\"" + aNumColumnsToSpan + "\">&nbsp;</td></tr>";
  }
}
