/*
 * Serves an admin screen that lists, filters and deletes two kinds of failure records: incidents
 * from the incident service and report execution request errors from the report service.
 * executeAction picks a handler from the action mapping's parameter. The filtering path narrows
 * both lists by date range, then by optional logon, request id and message filters, and merges
 * them into one list of IncidentSummary rows. It pages that list, stores the page on the form and
 * returns it to the client as JSON. Three of the four handlers answer through the "clientJs"
 * request attribute and forward, putting an Ext error message there instead when anything throws.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.rcl.core.Incident;
import com.zennoza.rcl.core.IncidentSummary;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.service.IIncidentService;
import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class ManageIncidentsAction
  extends AbstractExtAction
{
  private static final Log log = LogFactory.getLog(ManageIncidentsAction.class);
  
  /**
   * Dispatches on the mapping's parameter string. "fetch" and "processFilters" both run the same
   * filtering handler, and any parameter that matches no branch raises a RuntimeException naming
   * it.
   */
  @Override
  public ActionForward executeAction(IActionContext aContext)
  {
    String param = aContext.getMapping().getParameter();
    if ("fetch".equals(param)) {
      return processFilters(aContext);
    }
    if ("delete".equals(aContext.getMapping().getParameter())) {
      return deleteIncident(aContext);
    }
    if ("filter".equals(aContext.getMapping().getParameter())) {
      return filterIncidents(aContext);
    }
    if ("processFilters".equals(aContext.getMapping().getParameter())) {
      return processFilters(aContext);
    }
    if ("debugIncidents".equals(aContext.getMapping().getParameter()))
    {
      String s = null;
      log.debug(s.toString());
      return processFilters(aContext);
    }
    throw new RuntimeException("ManageIncidentsAction parameter not recognized [" + param + "]");
  }
  
  /**
   * Each optional filter runs only when its form field is non-null, so a field left empty leaves
   * both lists as they are.
   */
  private ActionForward processFilters(IActionContext aContext)
  {
    ManageIncidentsForm form = (ManageIncidentsForm)aContext.getForm();
    
    IIncidentService incidentService = (IIncidentService)getBean("incidentService");
    IReportService reportService = (IReportService)getBean("reportService");
    
    // Each bound is parsed from the date, time and AM/PM fields joined with spaces. With time
    // "9:30" and "PM", the parse gives 21:30 on that day. A null date field gives an open bound. A
    // null time field with a date set still produces the text "null", so the parse throws and
    // lands in the catch below.
    DateFormat df = new SimpleDateFormat("yyyy-MM-dd h:mm a");
    
    Hashtable ht = new Hashtable();
    try
    {
      // Both lists come from the services already limited by date, so the filters after this point
      // work in memory on what was returned.
      List<Incident> incidents = filterIncidentsOnDate(
        form.getStartDate() != null ? df.parse(form.getStartDate() + " " + form.getStartTime() + " " + form.getStartTimeAmPm()) : null, 
        form.getEndDate() != null ? df.parse(form.getEndDate() + " " + form.getEndTime() + " " + form.getEndTimeAmPm()) : null, 
        incidentService);
      
      List<ReportExecutionRequestError> rerErrors = filterRerErrorsOnDate(
        form.getStartDate() != null ? df.parse(form.getStartDate() + " " + form.getStartTime() + " " + form.getStartTimeAmPm()) : null, 
        form.getEndDate() != null ? df.parse(form.getEndDate() + " " + form.getEndTime() + " " + form.getEndTimeAmPm()) : null, 
        reportService);
      if (form.getLogon() != null)
      {
        incidents = filterIncidentsOnLogon(form.getLogon(), incidents);
        rerErrors = filterRerErrorsOnLogon(form.getLogon(), rerErrors, reportService);
      }
      // A request id identifies only report execution request errors, so all incidents are dropped
      // whenever one is given.
      if (form.getRerId() != null)
      {
        incidents.clear();
        rerErrors = filterRerErrorsOnRerId(form.getRerId(), rerErrors);
      }
      if (form.getErrorMessage() != null)
      {
        incidents = filterIncidentsOnErrorMessage(form.getErrorMessage(), incidents);
        rerErrors = filterRerErrorsOnErrorMessage(form.getErrorMessage(), rerErrors);
      }
      // Pairs each remaining error with its request summary, which supplies the logon, failed time
      // and request id for its row. Hashtable rejects null values, so a missing summary throws and
      // is handled by the catch.
      for (ReportExecutionRequestError rerError : rerErrors) {
        ht.put(rerError, reportService.getReportExecutionRequestSummary(rerError.getRerId()));
      }
      form.setFilterParams(aContext.getRequest().getQueryString());
      List summaries = createIncidentSummaryList(incidents, ht);
      
      // The page is computed over the size of the full merged list, using the client's limit and
      // start values.
      PagedData<IncidentSummary> pagedData = new PagedData(summaries, PagingInfo.calculatePagingInfo(summaries.size(), form.getLimit(), form.getStart()));
      
      form.setPagedIncidents(pagedData);
      aContext.getRequest().setAttribute("clientJs", form.getJsonIncidentList());
      return aContext.getMapping().findForward("clientJs");
    }
    catch (Exception e)
    {
      log.error(e);
      aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
    }
    return aContext.getMapping().findForward("clientJs");
  }
  
  /**
   * Builds a merged, paged list like the filtering handler but applies no filters. It uses a fixed
   * page size of 15 and the form's skip-to-page value.
   */
  private ActionForward fetchIncidents(IActionContext aContext)
  {
    try
    {
      ManageIncidentsForm form = (ManageIncidentsForm)aContext.getForm();
      
      IIncidentService incidentService = (IIncidentService)getBean("incidentService");
      IReportService reportService = (IReportService)getBean("reportService");
      
      List incidents = incidentService.getAllIncidents();
      Collection<ReportExecutionRequestError> rerErrors = reportService.getAllReportExecutionRequestErrors();
      Hashtable ht = new Hashtable();
      for (ReportExecutionRequestError rerError : rerErrors) {
        ht.put(rerError, reportService.getReportExecutionRequest(rerError.getRerId()));
      }
      List summaries = createIncidentSummaryList(incidents, ht);
      
      PagedData pagedData = new PagedData(summaries, PagingInfo.calculatePagingInfo(summaries.size(), 15, form.getSkipToPage()));
      
      form.setPagedIncidents(pagedData);
      aContext.getRequest().setAttribute("clientJs", form.getJsonIncidentList());
      return aContext.getMapping().findForward("clientJs");
    }
    catch (Exception e)
    {
      log.error(e);
      aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
    }
    return aContext.getMapping().findForward("clientJs");
  }
  
  /**
   * Unlike the JSON handlers, this one has no catch, so a service failure propagates. It keeps 15
   * rows per page and forwards to the "filterIncidents" view, which reads the page from the form.
   */
  private ActionForward filterIncidents(IActionContext aContext)
  {
    ManageIncidentsForm form = (ManageIncidentsForm)aContext.getForm();
    
    IIncidentService incidentService = (IIncidentService)getBean("incidentService");
    IReportService reportService = (IReportService)getBean("reportService");
    
    List incidents = incidentService.getAllIncidents();
    Collection<ReportExecutionRequestError> rerErrors = reportService.getAllReportExecutionRequestErrors();
    Hashtable ht = new Hashtable();
    for (ReportExecutionRequestError rerError : rerErrors) {
      ht.put(rerError, reportService.getReportExecutionRequest(rerError.getRerId()));
    }
    List<IncidentSummary> summaries = createIncidentSummaryList(incidents, ht);
    
    PagedData<IncidentSummary> pagedData = new PagedData(summaries, PagingInfo.calculatePagingInfo(summaries.size(), 15, form.getSkipToPage()));
    
    form.setPagedIncidents(pagedData);
    
    return aContext.getMapping().findForward("filterIncidents");
  }
  
  /**
   * An incident id takes precedence over an error id. When neither is set, nothing is deleted, yet
   * a success message is still returned.
   */
  private ActionForward deleteIncident(IActionContext aContext)
  {
    try
    {
      ManageIncidentsForm form = (ManageIncidentsForm)aContext.getForm();
      
      IIncidentService incidentService = (IIncidentService)getBean("incidentService");
      IReportService reportService = (IReportService)getBean("reportService");
      if (form.getIncidentId() != null) {
        incidentService.deleteIncident(form.getIncidentId());
      } else if (form.getRerErrorId() != null) {
        reportService.deleteReportExecutionRequestError(form.getRerErrorId());
      }
      aContext.getRequest().setAttribute("clientJs", buildExtSuccessMessage());
      return aContext.getMapping().findForward("clientJs");
    }
    catch (Exception e)
    {
      log.error(e);
      aContext.getRequest().setAttribute("clientJs", buildExtErrorMessage(e));
    }
    return aContext.getMapping().findForward("clientJs");
  }
  
  // With a '*' in the filter, the first '*' is dropped and the rest is matched as a substring.
  private List<Incident> filterIncidentsOnLogon(String aLogon, List<Incident> aIncidents)
  {
    List<Incident> incidents = new ArrayList();
    if (aLogon.contains("*"))
    {
      for (Incident incident : aIncidents)
      {
        // This wildcard test is case-sensitive, while the exact test below ignores case. Since
        // only the first '*' is removed, a filter of "*ad*" searches for the literal text "ad*".
        if (incident.getUserLogon().contains(aLogon.substring(0, aLogon.indexOf("*")).concat(aLogon.substring(aLogon.indexOf("*") + 1, aLogon.length())))) {
          incidents.add(incident);
        }
      }
    }
    else
    {
      for (Incident incident : aIncidents)
      {
        if (incident.getUserLogon().equalsIgnoreCase(aLogon)) {
          incidents.add(incident);
        }
      }
    }
    return incidents;
  }
  
  /**
   * Uses the same matching rules as the incident logon filter. The logon is read from the report
   * execution request, so each error costs one getReportExecutionRequest call.
   */
  private List<ReportExecutionRequestError> filterRerErrorsOnLogon(String aLogon, List<ReportExecutionRequestError> aRerErrors, IReportService aReportService)
  {
    List<ReportExecutionRequestError> errors = new ArrayList();
    if (aLogon.contains("*"))
    {
      for (ReportExecutionRequestError rerError : aRerErrors)
      {
        if (aReportService.getReportExecutionRequest(rerError.getRerId()).getUserLogon().contains(aLogon.substring(0, aLogon.indexOf("*")).concat(aLogon.substring(aLogon.indexOf("*") + 1, aLogon.length())))) {
          errors.add(rerError);
        }
      }
    }
    else
    {
      for (ReportExecutionRequestError rerError : aRerErrors)
      {
        // Calling equalsIgnoreCase on the filter string means a request with a null logon simply
        // fails to match.
        if (aLogon.equalsIgnoreCase(aReportService.getReportExecutionRequest(rerError.getRerId()).getUserLogon())) {
          errors.add(rerError);
        }
      }
    }
    return errors;
  }
  
  /**
   * Works like the logon filter, except that the wildcard branch lowercases both sides and so
   * ignores case. For example, "time*out" matches any message containing "timeout" in any case.
   */
  private List<Incident> filterIncidentsOnErrorMessage(String aErrorMessage, List<Incident> aIncidents)
  {
    List<Incident> incidents = new ArrayList();
    if (aErrorMessage.contains("*"))
    {
      for (Incident incident : aIncidents)
      {
        if (incident.getErrorMessage().toLowerCase().contains(aErrorMessage.substring(0, aErrorMessage.indexOf("*")).concat(aErrorMessage.substring(aErrorMessage.indexOf("*") + 1, aErrorMessage.length())).toLowerCase())) {
          incidents.add(incident);
        }
      }
    }
    else
    {
      for (Incident incident : aIncidents)
      {
        // Calling equalsIgnoreCase on the filter means an incident with a null message is not a
        // match.
        if (aErrorMessage.equalsIgnoreCase(incident.getErrorMessage())) {
          incidents.add(incident);
        }
      }
    }
    return incidents;
  }
  
  /**
   * Every error row carries the same fixed text that createIncidentSummaryList gives it, so this
   * filter is all or nothing. It keeps the whole list when that text matches the filter and
   * otherwise empties it. For example, "fail*ed" becomes "failed", which is found in the
   * lowercased message, so every error is kept.
   */
  private List<ReportExecutionRequestError> filterRerErrorsOnErrorMessage(String aErrorMessage, List<ReportExecutionRequestError> aRerErrors)
  {
    String message = "Report execution request failed";
    if (aErrorMessage.contains("*"))
    {
      log.info(aErrorMessage + " " + message + " " + aErrorMessage.substring(0, aErrorMessage.indexOf("*")).concat(aErrorMessage.substring(aErrorMessage.indexOf("*") + 1, aErrorMessage.length())).toLowerCase() + " " + message.contains(aErrorMessage.substring(0, aErrorMessage.indexOf("*")).concat(aErrorMessage.substring(aErrorMessage.indexOf("*") + 1, aErrorMessage.length())).toLowerCase()));
      if (message.toLowerCase().indexOf(aErrorMessage.substring(0, aErrorMessage.indexOf("*")).concat(aErrorMessage.substring(aErrorMessage.indexOf("*") + 1, aErrorMessage.length())).toLowerCase()) != -1) {
        return aRerErrors;
      }
    }
    else if (message.equalsIgnoreCase(aErrorMessage))
    {
      return aRerErrors;
    }
    // Clears the caller's list in place and returns that same object, so the list passed in ends
    // up empty as well.
    aRerErrors.clear();
    return aRerErrors;
  }
  
  /**
   * Keeps only the errors whose request id equals the given Long. Long.equals compares values, not
   * references.
   */
  private List<ReportExecutionRequestError> filterRerErrorsOnRerId(Long aRerId, List<ReportExecutionRequestError> aRerErrors)
  {
    List<ReportExecutionRequestError> errors = new ArrayList();
    for (ReportExecutionRequestError rerError : aRerErrors) {
      if (rerError.getRerId().equals(aRerId)) {
        errors.add(rerError);
      }
    }
    return errors;
  }
  
  /**
   * Picks one of four service queries by which bounds are present. Both bounds give a between
   * query, only an end gives a before query, only a start gives an after query, and neither
   * returns every incident.
   */
  private List<Incident> filterIncidentsOnDate(Date aStartDate, Date aEndDate, IIncidentService aIncidentService)
  {
    List<Incident> incidents;
    if ((aStartDate != null) && (aEndDate != null))
    {
      incidents = aIncidentService.getIncidentsBetweenDates(aStartDate, aEndDate);
    }
    else
    {
      if ((aStartDate == null) && (aEndDate != null))
      {
        incidents = aIncidentService.getIncidentsBeforeDate(aEndDate);
      }
      else
      {
        if ((aStartDate != null) && (aEndDate == null)) {
          incidents = aIncidentService.getIncidentsAfterDate(aStartDate);
        } else {
          incidents = aIncidentService.getAllIncidents();
        }
      }
    }
    return incidents;
  }
  
  /**
   * Chooses among the same four cases as the incident date filter, applied to the report service's
   * error queries.
   */
  private List<ReportExecutionRequestError> filterRerErrorsOnDate(Date aStartDate, Date aEndDate, IReportService aReportService)
  {
    List<ReportExecutionRequestError> rerErrors;
    if ((aStartDate != null) && (aEndDate != null))
    {
      rerErrors = aReportService.getReportExecutionRequestErrorsBetweenDates(aStartDate, aEndDate);
    }
    else
    {
      if ((aStartDate == null) && (aEndDate != null))
      {
        rerErrors = aReportService.getReportExecutionRequestErrorsBeforeDate(aEndDate);
      }
      else
      {
        if ((aStartDate != null) && (aEndDate == null)) {
          rerErrors = aReportService.getReportExecutionRequestErrorsAfterDate(aStartDate);
        } else {
          rerErrors = aReportService.getAllReportExecutionRequestErrors();
        }
      }
    }
    return rerErrors;
  }
  
  /**
   * Builds the rows in two passes. All incidents come first, typed "incident" with no request id.
   * Then there is one row per table entry, typed "rerError".
   */
  private List<IncidentSummary> createIncidentSummaryList(Collection<Incident> anIncidents, Hashtable aRerErrors)
  {
    List newList = new ArrayList();
    for (Incident incident : anIncidents)
    {
      IncidentSummary incidentSummary = new IncidentSummary(incident.getId(), incident.getUserLogon(), incident.getDate(), "incident", incident.getErrorMessage(), null);
      
      newList.add(incidentSummary);
    }
    // Hashtable key enumeration has no defined order, so error rows may follow the incident rows
    // in any order.
    Enumeration keys = aRerErrors.keys();
    while (keys.hasMoreElements())
    {
      ReportExecutionRequestError rerError = (ReportExecutionRequestError)keys.nextElement();
      ReportExecutionRequestSummary rer = (ReportExecutionRequestSummary)aRerErrors.get(rerError);
      
      // The error row takes its logon and date from the request summary, using the failed time as
      // its date. Its message is the fixed failure text that the message filter matches against.
      IncidentSummary incidentSummary = new IncidentSummary(rerError.getId(), rer.getUserLogon(), rer.getTransitionTimes().getFailedTime(), "rerError", "Report execution request failed", rer.getReportExecutionRequestId());
      
      newList.add(incidentSummary);
    }
    return newList;
  }
}
