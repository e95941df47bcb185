/*
 * Lists schedules for the mapping parameter it receives. "admin" fetches all schedules, and any
 * unrecognised parameter fetches only the current user's own. In both cases the rows are converted
 * to ScheduleSummary objects in place and forwarded to "display".
 * "ext.fetch.folderBrowseSchedules" builds a ScheduleCriteria from the form and pages over all
 * schedules or only the user's own, depending on capability or admin-group membership. It then
 * writes a JS object of schedule JSON to the response and returns null, with no forward.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.IHibernateEnabledCriteria;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.scheduler.Schedule;
import com.zennoza.rcl.scheduler.ScheduleCriteria;
import com.zennoza.rcl.scheduler.ScheduleDetailsPropertyPanelRenderer;
import com.zennoza.rcl.scheduler.ScheduleSummary;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IScheduleDetails;
import com.zennoza.rcl.util.RclDateFormatUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;

public class BrowseSchedulesAction extends AbstractExtAction {

	private static final Log log = LogFactory
			.getLog(BrowseSchedulesAction.class);
	
	protected boolean isReadOnlyAction() {
	    return true;
	}


	public ActionForward executeAction(IActionContext aContext) {
		BrowseSchedulesForm form = (BrowseSchedulesForm) aContext.getForm();
		String param = aContext.getMapping().getParameter();
		log.debug("fetching ScheduleSummaries for user ["
				+ aContext.getCurrentUser().getLogon() + "] parm =[" + param
				+ "]");
		PagedData<Schedule> pagedScheduleSummaries;
		// The admin branch ignores the form's filters and sort, and passes the skip-to-page value
		// straight through as the page index.
		if ("admin".equals(param)) {
			form.setAdminViewAll(true);
			pagedScheduleSummaries = super.getSchedulerService()
					.getAllSchedulesPaged(
							aContext.getCurrentUser().getPreferences()
									.getItemsPerPage().intValue(),
							form.getSkipToPage());
			
		} else {
			form.setAdminViewAll(false);
			
			if ("ext.fetch.folderBrowseSchedules".equals(param)) {
				
				// A positive limit sent by the grid overrides the user's items-per-page
				// preference.
				int itemsPerPage = form.getLimit() > 0 ? form.getLimit() : aContext.getCurrentUser().getPreferences()
						.getItemsPerPage().intValue();
				// Here the skip-to-page field holds a record offset that is divided by the page
				// size. Offset 40 with 20 per page gives page 2, and 0 stays 0.
				int skipToPage = form.getSkipToPage() == 0 ? 0 :  form.getSkipToPage() / itemsPerPage;
				String sortBy = this.getSortyByColumnName(form.getSort());
				boolean isSortAscending = form.isSortAscending();
				ScheduleCriteria criteria = this.createCriteria(form);
				
				
				PagedData<Schedule> pagedSchedules;
				// Users with the browse-all capability or membership in an admin group see every
				// matching schedule. Everyone else sees only schedules they own.
				if (RclWebUtil.currentUserHasCapability("BROWSE_ALL_SCHEDULES") || RclAuthentication.getCurrentThreadIdentity().isMemberOfRole(RclEnvironment.getRclSecurityAdminGroupsArray())) { 
					pagedSchedules = super.getSchedulerService().getAllSchedulesPaged((IHibernateEnabledCriteria) criteria, itemsPerPage, skipToPage, sortBy, isSortAscending);
				}
				else {
					pagedSchedules = super.getSchedulerService().getSchedulesByOwnerPaged((IHibernateEnabledCriteria) criteria, aContext.getCurrentUser().getId() , itemsPerPage, skipToPage, sortBy, isSortAscending);
				}	
				
				// The request's locale is used below to format the previous and next run times.
				RclLocale locale = RclWebUtil.getUserLocale(aContext.getRequest());
				// The array is pre-initialised so that a JSONException still leaves an empty array
				// to write alongside totalCount.
				JSONArray schedulesJson = new JSONArray();
				try {
					schedulesJson = createSchedulesJson(pagedSchedules.getPagedData(), locale);
				} catch (JSONException ex) {
					log.error(ex);
				}
				
				try {
					// For example, three matches produce {totalCount:3,scheduleContents: [...] },
					// with unquoted keys.
					aContext.getResponse().getWriter().write("{totalCount:" + pagedSchedules.getPagingInfo().getTotalItems() 
							+ ",scheduleContents: " + schedulesJson.toString() + " }");
				} catch (IOException e) {
					log.error(e);
				}
				return null;
			} else {
				// This is the default branch for any unrecognised parameter. The skip-to-page
				// value is used directly as the page index here.
				pagedScheduleSummaries = super
					.getSchedulerService().getSchedulesByOwnerPaged(
							aContext.getCurrentUser().getId(),
							aContext.getCurrentUser().getPreferences()
									.getItemsPerPage().intValue(),
									form.getSkipToPage());
			}
		}
		// transform Schedules to ScheduleSummaries
		CollectionUtils.transform(pagedScheduleSummaries.getPagedData(),
				new Transformer() {
					public Object transform(Object aInput) {
						Schedule schedule = (Schedule) aInput;
						return new ScheduleSummary(schedule.getId(), schedule
								.getScheduleName(), schedule
								.getPreviousRunTime(), schedule
								.getNextRunTime(), schedule.getScheduleStatus(),
								schedule.getOwner().getLogon());
					}
				});

		// CollectionUtils.transform replaced each list element in place, so the form now holds
		// ScheduleSummary objects in the paged data.
		form.setPagedScheduleSummaries(pagedScheduleSummaries);

		return aContext.getMapping().findForward("display");
	}
	
	/**
	 * Copies the filter fields one-to-one from the form; no validation or defaulting happens here.
	 */
	private ScheduleCriteria createCriteria(BrowseSchedulesForm aForm) {
		ScheduleCriteria result = new ScheduleCriteria();
		result.setEndDate(aForm.getEndDate());
		result.setStartDate(aForm.getStartDate());
		result.setLogon(aForm.getLogon());
		result.setRerIds(aForm.getRerIds());
		result.setShowExecuted(aForm.isShowExecuted());
		result.setShowWillExecute(aForm.isShowWillExecute());
		result.setStatus(aForm.getStatus());
		result.setTargetName(aForm.getTargetName());
		result.setScheduleName(aForm.getScheduleName());
		return result;
	}
	
	/**
	 * Each schedule is first wrapped in a ScheduleSummary so its status and locale-formatted run
	 * times match the summary view. Raw creation and deletion data are then added from the
	 * schedule itself.
	 */
	private JSONArray createSchedulesJson(List aPagedData, RclLocale aLocale) throws JSONException {
		JSONArray result = new JSONArray();
		Schedule schedule;
		
		for (Object object : aPagedData) {
			JSONObject scheduleJson;
			schedule = (Schedule) object;
			ScheduleSummary scheduleSummary = new ScheduleSummary(schedule.getId(), schedule
					.getScheduleName(), schedule
					.getPreviousRunTime(), schedule
					.getNextRunTime(), schedule.getScheduleStatus(),
					schedule.getOwner().getLogon());
			scheduleJson = new JSONObject();
			scheduleJson.put("id", scheduleSummary.getId());
			scheduleJson.put("scheduleName", scheduleSummary.getScheduleName());
			scheduleJson.put("status", scheduleSummary.getStatus().getValue());
			scheduleJson.put("previousRun", scheduleSummary.getUserFormattedPreviousRunTime(aLocale));
			scheduleJson.put("nextRun", scheduleSummary.getUserFormattedNextRunTime(aLocale));
			scheduleJson.put("user", esc(scheduleSummary.getOwner()));
			scheduleJson.put("createdBy", schedule.getCreatedBy());
			scheduleJson.put("createdTime", RclDateFormatUtils.formatDateAndTime(schedule.getCreatedOn()));
			scheduleJson.put("detailsClass", schedule.getScheduleDetails().getClass().getName());
			scheduleJson.put("deletedBy", schedule.getDeletedBy());
			// With org.json, putting a null value removes the key, so schedules that were never
			// deleted carry no deletedTime entry.
			scheduleJson.put("deletedTime", schedule.getDeletedOn() != null ? 
					RclDateFormatUtils.formatDateAndTime(schedule.getDeletedOn()) : null);
			
			JSONArray reportNamesJson = new JSONArray();
			// The content service is called only when the schedule has target ids; otherwise an
			// empty reportNames array is sent.
			if (schedule.getTargetIds().length > 0) {
				List<String> reportNames = super.getContentManagementService().getContentNodeNames(schedule.getTargetIds());
				for (String reportName : reportNames) {
					reportNamesJson.put(reportName);
				}
			}
			scheduleJson.put("reportNames", reportNamesJson);
			
			// A fresh renderer is used per schedule. The details object visits it, and it then
			// supplies the HTML for the property panel.
			ScheduleDetailsPropertyPanelRenderer renderer = new ScheduleDetailsPropertyPanelRenderer();
			((IScheduleDetails) schedule.getScheduleDetails()).accept(renderer);
			
			scheduleJson.put("propertyPanelHtml", renderer.getPropertyPanelHtml());
			result.put(scheduleJson);
		}
		return result;
	}
	
	/**
	 * Maps grid column keys to schedule sort properties. "user" sorts by owner id rather than
	 * logon, and null or unknown keys fall back to "id".
	 */
	private String getSortyByColumnName(String aSortBy) {
		final String id = "id";
		final String scheduleName = "scheduleName";
		final String status = "status";
		final String previousRun = "previousRun";
		final String nextRun = "nextRun";
		final String user = "user";
		
		if (aSortBy == null) {
			return "id";
		} else if (aSortBy.equals(id)) {
			return "id";
		} else if (aSortBy.equals(scheduleName)) {
			return "scheduleName";
		} else if (aSortBy.equals(status)) {
			return "scheduleStatus";
		} else if (aSortBy.equals(previousRun)) {
			return "previousRunTime";
		} else if (aSortBy.equals(nextRun)) {
			return "nextRunTime";
		} else if (aSortBy.equals(user)) {
			return "owner.id";
		} else {
			return "id";
		}
	}

}
