/*
 * Turns an array of report execution request summaries into one of two forms: script lines that
 * push RerSummary objects onto the global rerSummaries array, or a JSONObject whose rerSummaries
 * array holds one object per summary. Both paths write the same fields in the same order, and both
 * use 'null' for a missing end time.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.util.RclDateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.util.Date;

public class RerSummaryJsAdapter extends AbstractJsAdapter {

  /**
   * The push lines need rerSummaries to exist as an array, so this has to come first.
   */
  public static void writeVariableDeclarations(PrintWriter aWriter) {
    aWriter.println(
              "var rerSummaries = [];\n");
  }

  public static String getVariableDeclarations() {
    WriterToStringAdapter stream = new WriterToStringAdapter(36);
    writeVariableDeclarations(stream.getPrintWriter());
    return stream.toString();
  }

  public static String toJsRerSummaries(ReportExecutionRequestSummary[] aReportInstances, RclLocale aRclLocale) {
    return toJsRerSummaries(aReportInstances, true, aRclLocale);
  }

  /**
   * When the flag is true, the returned script declares rerSummaries itself. Pass false when
   * appending to an array that already exists.
   */
  public static String toJsRerSummaries(ReportExecutionRequestSummary[] aReportInstances,  boolean aIncludeVariableDeclarations, RclLocale aRclLocale) {
    WriterToStringAdapter stream = new WriterToStringAdapter(256);
    if (aIncludeVariableDeclarations) {
      stream.getPrintWriter().println(getVariableDeclarations());
    }
    toJsRerSummaries(aReportInstances, stream.getPrintWriter(), aRclLocale);
    return stream.toString();
  }

  /**
   * An empty array writes nothing. Each summary must have a start time, because its getTime is
   * called without a check.
   */
  public static void toJsRerSummaries(ReportExecutionRequestSummary[] aReportInstances, PrintWriter aWriter, RclLocale aRclLocale) {
    ReportExecutionRequestSummary eachRerSummary = null;
    for(int i = 0; i < aReportInstances.length; i++) {
      eachRerSummary = aReportInstances[i];
      // With no end time, the finish fields become null and 'null' in the script: a bare null for
      // the millis and a quoted string for the formatted time.
      Date endTime = eachRerSummary.getEndTime();
      aWriter.println("rerSummaries.push(new RerSummary ('"
                              + esc(eachRerSummary.getReportProfileName(aRclLocale)) + "'"
                              + ","+eachRerSummary.getStatus().getValue()
                              + ","+eachRerSummary.getStartTime().getTime()
                              + ",'"+RclDateFormatUtils.formatDateAndTime(eachRerSummary.getStartTime())+"'"
                              + ","+(endTime!=null? Long.toString(endTime.getTime()):"null")
                              + ",'"+(endTime!=null? RclDateFormatUtils.formatDateAndTime(endTime):"null")+"'"
                              + ","+eachRerSummary.getReportInstanceId()
                              + ","+eachRerSummary.getReportExecutionRequestId()
                              + ","+eachRerSummary.getSourceRerId()
                              + ","+eachRerSummary.getNumberOfTimesViewed()
                              + ",'"+esc(eachRerSummary.getUserLogon())+"'"
                              + ","+eachRerSummary.isBurst()+""
                              + "));\n");
    }
  }
  
  public static JSONObject toJsonRerSummaries(ReportExecutionRequestSummary[] aReportInstances, RclLocale aRclLocale) {
    JSONObject jsonRerSummariesObject = new JSONObject();
    JSONArray rerSummaries = new JSONArray();
    ReportExecutionRequestSummary eachRerSummary = null;
    try {
      // The array is put into the object before it is filled; org.json keeps the reference, so the
      // entries added later still appear.
      jsonRerSummariesObject.put("rerSummaries", rerSummaries);
      for (int i = 0; i < aReportInstances.length; i++) {
        eachRerSummary = aReportInstances[i];
        JSONObject rerSummary = new JSONObject();
        rerSummaries.put(rerSummary);
        Date endTime = eachRerSummary.getEndTime();
        rerSummary.put("name", eachRerSummary.getReportProfileName(aRclLocale));
        rerSummary.put("status", eachRerSummary.getStatus().getValue());
        rerSummary.put("startTime", eachRerSummary.getStartTime().getTime());
        rerSummary.put("localeFormattedStartTime", RclDateFormatUtils.formatDateAndTime(eachRerSummary.getStartTime()));
        // finishTime is stored as a string of millis or the text "null", whereas startTime is
        // stored as a number.
        rerSummary.put("finishTime", (endTime != null ? Long.toString(endTime.getTime()) : "null"));
        rerSummary.put("localeFormattedFinishTime", (endTime != null ? RclDateFormatUtils.formatDateAndTime(endTime) : "null"));
        rerSummary.put("reportInstanceId", eachRerSummary.getReportInstanceId());
        rerSummary.put("rerId", eachRerSummary.getReportExecutionRequestId());
        rerSummary.put("sourceRerId", eachRerSummary.getSourceRerId());
        rerSummary.put("numberOfTimesViewed", eachRerSummary.getNumberOfTimesViewed());
        rerSummary.put("user", eachRerSummary.getUserLogon());
        rerSummary.put("isBurst", eachRerSummary.isBurst());
      }
    }catch (JSONException e) {
      // JSONException is a checked exception, so it is wrapped to keep the method signature free
      // of it.
      throw new RuntimeException(e.getMessage(), e);
    }
    return jsonRerSummariesObject;
  }
}
