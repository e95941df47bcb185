/*
 * Writes JavaScript that assigns a new ReportInstance to the global reportInstance and then calls
 * addOutput once per output. Without a burst discriminator, the outputs are the instance's outputs
 * sorted by page number. With one, the reportService bean is queried for burst groups with an
 * exact discriminator match, and only the first group's outputs are written, or none if no group
 * matches.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.service.IReportService;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.lang.StringEscapeUtils;

public class ReportInstanceJsAdapter extends AbstractJsAdapter {

  /**
   * Later script assigns reportInstance without var, so this declaration must come first.
   */
  public static void writeVariableDeclarations(PrintWriter aWriter) {
    aWriter.println(
              "var reportInstance = null;\n");
  }

  public static String getVariableDeclarations() {
    WriterToStringAdapter stream = new WriterToStringAdapter(36);
    writeVariableDeclarations(stream.getPrintWriter());
    return stream.toString();
  }

  /**
   * The locale is used only to pick the target's display name.
   */
  public static String toJsReportInstance(ReportInstance aReportInstance, RclLocale aRclLocale) {
    WriterToStringAdapter stream = new WriterToStringAdapter(256);
    toJsReportInstance(aReportInstance, stream.getPrintWriter(), aRclLocale);
    return stream.toString();
  }
  
  public static void toJsReportInstance(ReportInstance aReportInstance, PrintWriter aWriter, RclLocale aRclLocale) {
    toJsReportInstance(aReportInstance, aWriter, aRclLocale, null);
  }

  public static void toJsReportInstance(ReportInstance aReportInstance, PrintWriter aWriter, RclLocale aRclLocale, String aBurstDiscriminator) {
    // This stays false when the request's target has no report.
    boolean isDrillInFrame = false;
    Report targetReport = aReportInstance.getReportExecutionRequest().getTarget().getTargetReport();
    if(targetReport != null) {
      isDrillInFrame = targetReport.isDrillInFrame();
    }
    
    // Only the target name is escaped. The ids and the boolean are written bare, and the style and
    // paging names go into quotes as they are.
    aWriter.println("reportInstance = new ReportInstance("
                         + aReportInstance.getId() + "," + aReportInstance.getReportExecutionRequest().getId()
                         + ",'" + StringEscapeUtils.escapeJavaScript(aReportInstance.getReportExecutionRequest().getTarget().getName(aRclLocale)) + "'"
                         + ", " + isDrillInFrame
                         + ", '" + aReportInstance.getExecutionStyle().getName() + "'"
                         + " , '" + aReportInstance.getPagingStatus().getName() + "'"
                         + ");\n");
    
    // This empty default means a burst lookup that finds no group emits no addOutput lines.
    Collection<ReportOutput> outputs = new ArrayList<ReportOutput>();
    // An empty discriminator is treated like null and takes the sorted-outputs path.
    if(aBurstDiscriminator!=null && !aBurstDiscriminator.isEmpty()){
      IReportService reportService = (IReportService) AbstractRclAppContext.getAppContext().getBean("reportService");
      BurstGroupSelectorCriteria criteria = new  BurstGroupSelectorCriteria(); 
      criteria.setFilterExact(true);
      criteria.setReportInstanceId(aReportInstance.getId());
      criteria.setDiscriminatorFilter(aBurstDiscriminator);
      Collection<BurstGroup> burstGroups = reportService.selectBurstGroups(criteria);
      // Only the first group returned is used, even if more than one matches.
      if (burstGroups.iterator().hasNext()){
        BurstGroup burstGroup = burstGroups.iterator().next();
        outputs = burstGroup.getReportOutput();
      }
    }else{
      outputs = aReportInstance.getReportOutputsSortedByPageNumber();
    }
    for (ReportOutput output : outputs) {
      aWriter.println("reportInstance.addOutput(new ReportOutput("
                           + output.getId() + ", '" + output.getOutputFormat().getName() + "', " + output.getPageNumber() + "));\n");
    }
  }

}
