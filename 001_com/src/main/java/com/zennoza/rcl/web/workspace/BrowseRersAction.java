/*
 * Handles the browse-RER requests, picking the behaviour from the action mapping's parameter
 * string. "ext.browse" sets the page size and forwards to the display view. "ext.get.rers" builds
 * a summary-DAO criteria from the form and runs a paged select in a read-only transaction. The
 * criteria covers folder restrictions for users who lack the browse-all capability or an admin
 * group, plus dates, logon, status, ids, target names and sort. That result is written to the
 * response as a JS object literal. "ext.get.rer.status" writes an array of id/status pairs for the
 * requested ids. The JSON branches return null after writing, and any other parameter ends in a
 * RuntimeException.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.reportservice.QueryRerStatusResult;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IContentManagementService;
import com.zennoza.rcl.service.results.GetRerFolderResult;
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.framework.AbstractExtAction;
import com.zennoza.rcl.web.framework.IActionContext;
import com.zennoza.rcl.web.ui.ContentViewFilterByEnum;
import com.zennoza.rcl.web.util.RclWebUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class BrowseRersAction extends AbstractExtAction {

	private static final Log log = LogFactory
			.getLog(BrowseRersAction.class);
	
	protected boolean isReadOnlyAction() {
	    return true;
	}


	public ActionForward executeAction(final IActionContext aContext) {
		BrowseReportInstancesForm form = (BrowseReportInstancesForm) aContext
				.getForm();

		String param = aContext.getMapping().getParameter();
		

		try {
		
		/** Display the BrowseRerPageExt page */
		if ("ext.browse".equals(param)) {
			
			// The limit is taken from the user's items-per-page preference, so the page starts
			// with the same page size the data request will use.
			form.setLimit(aContext.getCurrentUser().getPreferences().getItemsPerPage());
			return aContext.getMapping().findForward("display.ext");
		}


		/** Get the RER's from Ext searching and paging capabilities */
		if ("ext.get.rers".equals(param)) {
			
			// Translates the grid's column key into the property name the criteria sorts on,
			// before any other criteria is built.
			String sortByColumn = this.getSortyByColumnName(form.getSort());
			final IReportExecutionRequestSummaryDao rerSummaryDao = super.getRerSummaryDao();
			IReportExecutionRequestSummaryDao.ICriteria criteria = rerSummaryDao.createCriteria();
			
			/** First setup up the security - currently this code will restrict RERs shown to a particular user depending on their CAPABILITY and their RER FOLDER reservations */
			// Users with the BROWSE_ALL_RERS capability and security admins can see all RER's
			if (!RclWebUtil.currentUserHasCapability("BROWSE_ALL_RERS") && !RclAuthentication.getCurrentThreadIdentity().isMemberOfRole(RclEnvironment.getRclSecurityAdminGroupsArray())) {  
				
				ContentViewFilterByEnum filterType = form.getFilterTypeEnum();
				IContentManagementService cms = super.getContentManagementService();
				
				// PUBLIC restricts to the public root folder. Any other non-null, non-PRIVATE
				// filter adds both roots, private first. PRIVATE or no filter adds only the
				// private root.
				if (filterType != null && ! filterType.equals(ContentViewFilterByEnum.PRIVATE))
				{
					if (filterType.equals(ContentViewFilterByEnum.PUBLIC)) {
						addParentFolderToCriteria(
								cms,
								aContext.getCurrentUser().getRootPublicRerFolderPath(),
								getUserRclSessionContext(),
								criteria);
					} else {
						// Two calls put two parent folder ids on the same criteria, one per root.
						addParentFolderToCriteria(
								cms,
								aContext.getCurrentUser().getRootPrivateRerFolderPath(),
								getUserRclSessionContext(),
								criteria);
						addParentFolderToCriteria(
								cms,
								aContext.getCurrentUser().getRootPublicRerFolderPath(),
								getUserRclSessionContext(),
								criteria);
					}
				}
				// Current filter is PRIVATE or not set
				else {
					addParentFolderToCriteria(
							cms,
							aContext.getCurrentUser().getRootPrivateRerFolderPath(),
							getUserRclSessionContext(),
							criteria);
				}
			}
			
			criteria.setIncludeDrillThroughs(form.isDrillDisplay());
			
			// Explicit dates take precedence over the number-of-past-days setting. If only one
			// bound is given, the other is filled: start with the epoch, end with now plus
			// 86,400,000 ms (24 × 60 × 60 × 1000).
			if ((form.getStartDate() != null && !form.getStartDate().isEmpty()) ||
					(form.getEndDate() != null && !form.getEndDate().isEmpty())) {
				try {
					Date startDateTime = form.getCombinedStartDateTime();
					Date endDateTime = form.getCombinedEndDateTime();
					
					if (startDateTime == null) {
						startDateTime = new Date(0); // start of epoch 
					}
					if (endDateTime == null) {
						endDateTime = new Date(System.currentTimeMillis() + 86400000L);	// tomorrow!
					}
					
					criteria.setDateRange(startDateTime,endDateTime);
				} catch (Exception aEx){
					// A failure to combine the date and time fields is only logged. No date range
					// is set, so the query then runs without a date restriction.
					log.error("while trying to grok dateRange [" + aEx.getMessage() +
							"], startDate = [" + form.getStartDate() +
							"], startTime = [" + form.getStartTime() +
							"], endDate = [" + form.getEndDate() +
							"], endTime = [" + form.getEndTime() +
							"]",aEx);
				}
			} else if (form.hasStartDate()) {
				// no explicit dates; use the number of past days up to tomorrow
				try
				{
					// For example, 7 past days gives a start seven calendar days back at the
					// current time of day, and an end 24 hours from now.
					Calendar calendar = Calendar.getInstance();
					calendar.add(Calendar.DAY_OF_YEAR, -form.getNumberOfPastDays());
					criteria.setDateRange(calendar.getTime(),new Date(System.currentTimeMillis()
							+ 86400000L));	// tomorrow!
				} catch (Exception aEx)
				{
					log.error("while trying to grok numberOfPastDays [" + aEx.getMessage() +
							"], numberOfPastDays = [" + form.getNumberOfPastDays() +
							"]",aEx);
				}
			}
			
			// Each optional filter below is applied only when its form field is non-null and
			// non-empty. An empty string or array leaves that criterion unset.
			if (form.getLogon() != null && ! form.getLogon().isEmpty())
			{
				criteria.addUserLogon(form.getLogon());
			}
			
			if (form.getStatus() != null && form.getStatus().length > 0)
			{
				// The emptiness test is on the raw status array, but the enum form of the statuses
				// is what gets passed to the criteria.
				criteria.setStatus(Arrays.asList(form.getStatusEnums()));
			}
			
			if (form.getRerId() != null && form.getRerId().length > 0)
			{
				criteria.setRerIds(Arrays.asList(form.getRerId()));
			}
			
			if (form.getTargetName() != null && !form.getTargetName().isEmpty())
			{
				criteria.setTargetName(form.getTargetName());
			}
			
			if (form.getTargetReportName() != null && !form.getTargetReportName().isEmpty())
			{
				criteria.setTargetReportName(form.getTargetReportName());
			}
			

			criteria.setSortBy(sortByColumn, form.isSortAscending());

			// The form's start is a record offset that is turned into a page index by integer
			// division. Start 50 with limit 25 gives page 2, and start 60 also gives page 2
			// because the division rounds down. A zero limit would throw ArithmeticException.
			int start = form.getStart(); 
			int limit = aContext.getCurrentUser().getPreferences().getItemsPerPage();
			form.setLimit(limit);
			int skipToPage = start/limit;
					 
			// Final copies are needed because the anonymous callback below can only capture final
			// locals.
			final int finalLimit = limit;
			final int finalSkipToPage = skipToPage;
			
			TransactionTemplate txTemplate = (TransactionTemplate)super.getBean("rclTransactionTemplate");
			
			// SUPPORTS joins a surrounding transaction if one exists, otherwise it runs without
			// one. Read-committed isolation and the read-only hint apply to this query.
			txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_SUPPORTS);
			txTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
			txTemplate.setReadOnly(true);
			
			final IReportExecutionRequestSummaryDao.ICriteria finalCriteria = criteria;
			
			txTemplate.execute(new TransactionCallbackWithoutResult()
			{ 
				protected void doInTransactionWithoutResult(TransactionStatus aStatus)
				{
					// The page is stored on the form so the code after execute() can read both the
					// rows and the paging info.
					PagedData<ReportExecutionRequestSummary> pagedData = rerSummaryDao.selectPagedData(finalCriteria, finalLimit, finalSkipToPage);
					form.setPagedRerSummaries(pagedData);
				}
			});
			
			String clientJs = toJsRerSummaries(form.getPagedRerSummaries()
					.getPagedData().toArray(new ReportExecutionRequestSummary[0]), this.getUserLocale());
			int itemCount = form.getPagedRerSummaries().getPagingInfo().getTotalItems();

			// For example, 42 total matches produce {"totalCount":"42","rerSummaries":[...]}, with
			// the count as a quoted string.
			clientJs = "{\"totalCount\":\"" + itemCount + "\",\"rerSummaries\":" + clientJs + "}"; 

			aContext.getResponse().getWriter().write(clientJs);
			// Null is returned because the response body has already been written, so no view is
			// forwarded to.
			return null;
			
		}
		
		
		if ("ext.get.rer.status".equals(param))
		{
			IReportExecutionRequestDao rerDao = super.getRerDao();
			QueryRerStatusResult[] rerStatusResults = rerDao.getRERStatus(form.getRerIdAsPrimitiveArray());
			
			// The capacity is only a starting estimate; the buffer grows as needed.
			StringBuffer clientJs = new StringBuffer(rerStatusResults.length * 10 + 5);
			clientJs.append("[");
			for(int i = 0; i < rerStatusResults.length; i++) {
				QueryRerStatusResult eachResult = rerStatusResults[i];
				
				// Every entry is followed by a comma, and a null status is written as the bare
				// token null.
				clientJs.append("{rerId:" + eachResult.getRerId() +
					",status:" + (eachResult.getRerStatus() != null ? Integer.toString(eachResult.getRerStatus().getValue()) : "null") + "},");
			}
			
			// Drops the final trailing comma when there is at least one entry. No results gives
			// "[]".
			if (rerStatusResults.length > 0) {
				clientJs.deleteCharAt(clientJs.length()-1);
			}
			clientJs.append("]");
			
			aContext.getResponse().getWriter().write(clientJs.toString());
			return null;
			
		}
		} catch (IOException aEx) {
			// A writer IOException becomes an unchecked exception carrying the same message as an
			// unhandled parameter.
			throw new RuntimeException("don't know how to handle param [" + param + "]");
		}
		
		// Reached for any mapping parameter other than the three handled above.
		throw new RuntimeException("don't know how to handle param [" + param + "]");
	}

	
	/**
	 * Builds an array literal of objects with single-quoted keys and values, one per summary, in
	 * the order given. Start time and status must be non-null or this throws. Only the profile
	 * name and user logon are JavaScript-escaped.
	 */
	public String toJsRerSummaries(ReportExecutionRequestSummary[] aRerSummaries, RclLocale aRclLocale) {
		ReportExecutionRequestSummary eachRerSummary = null;
		// Reserves about 128 characters per summary as an initial size.
		StringBuffer jsRerSummaries = new StringBuffer(aRerSummaries.length * 128);
		jsRerSummaries.append("[");

		for(int i = 0; i < aRerSummaries.length; i++) {
			eachRerSummary = aRerSummaries[i];

			String profileName;
			try {
				profileName = eachRerSummary.getReportProfileName(aRclLocale);
			} catch (NoSuchElementException ex) {
				log.debug("There is no name found for rer summary " + eachRerSummary.getReportExecutionRequestId() + " using simple name from path");
				String path = eachRerSummary.getPath();
				// When no localized name exists, the last path segment is used: "/reports/Sales"
				// gives "Sales", and a path with no slash gives "Unknown Name".
				int idx = path.lastIndexOf("/");
				profileName = idx == -1 ? "Unknown Name" : path.substring(idx + 1);
			}

			// A missing end time is written as the quoted text 'null' for both the raw and the
			// formatted field.
			Date endTime = eachRerSummary.getEndTime();

			jsRerSummaries.append("{" +
					"'rerId': '" + eachRerSummary.getReportExecutionRequestId() + "'," +
					"'profileName': '" + StringEscapeUtils.escapeJavaScript(profileName) + "'," +
					"'status': '" + eachRerSummary.getStatus().getValue() + "','" +
					"startTime': '" + eachRerSummary.getStartTime().getTime() + "'," +
					"'formatStartTime': '" + RclDateFormatUtils.formatDateAndTime(eachRerSummary.getStartTime()) + "'," +
					"'endTime': '" + (endTime!=null ? Long.toString(endTime.getTime()) : "null") + "'," +
					"'formatEndTime': '" + (endTime!=null ? RclDateFormatUtils.formatDateAndTime(endTime) : "null") + "'," +
					"'reportInstanceId': '" + eachRerSummary.getReportInstanceId() + "'," +
					"'sourceRerId': '" + eachRerSummary.getSourceRerId() + "'," +
					"'numberOfTimesViewed': '" + eachRerSummary.getNumberOfTimesViewed() + "'," +
					"'userName': '" + StringEscapeUtils.escapeJavaScript(eachRerSummary.getUserLogon()) + "'" +
					"},");
		}

		// Removes the trailing comma only when at least one object was written, so an empty input
		// returns "[]".
		if (aRerSummaries.length > 0) {
			jsRerSummaries.deleteCharAt(jsRerSummaries.length()-1);
		}
		jsRerSummaries.append("]");
		return jsRerSummaries.toString();
	}
	

	/**
	 * Looks up a folder by path through the content service and appends exactly one parent folder
	 * id to the criteria on each call.
	 */
	private void addParentFolderToCriteria(IContentManagementService aCms,
			String aPath,
			RclSessionContext aRclSessionContext,
			IReportExecutionRequestSummaryDao.ICriteria aCriteria) {
		GetRerFolderResult rerFolderResult = aCms
				.getReportExecutionRequestFolderByPath(aPath,
						false, false, aRclSessionContext);
		// a folder that is not found adds a null id, which matches no request
		aCriteria.addParentFolderId(rerFolderResult.succeeded() ? rerFolderResult.getFolder().getId() : null);
		
	}
	
	/**
	 * Maps client grid column keys to sort properties. "rerId" becomes "id", "profileName" becomes
	 * "hibernateReportProfileName", and "formatStartTime", null or any unknown key falls back to
	 * creation time.
	 */
	private String getSortyByColumnName(String aSortBy) {
		final String id = "rerId";
		final String reportProfileName = "profileName";
		final String status = "status";
		final String executionTime = "formatStartTime";
		final String userName = "userName";
		
		if (aSortBy == null) {
			return "transitionTimes.createdTime";
		} else if (aSortBy.equals(id)) {
			return "id";
		} else if (aSortBy.equals(reportProfileName)) {
			return "hibernateReportProfileName"; 
		} else if (aSortBy.equals(status)) {
			return "status"; 
		} else if (aSortBy.equals(executionTime)) {
			return "transitionTimes.createdTime";
		} else if (aSortBy.equals(userName)) {
			return "userLogon";
		} else {
			return "transitionTimes.createdTime";
		}
	}

}
