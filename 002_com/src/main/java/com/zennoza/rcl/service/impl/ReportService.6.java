package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.DirectoryBurstGroupSelector;
import com.zennoza.rcl.reportservice.EmailBurstGroupSelector;
import com.zennoza.rcl.reportservice.IBurstGroupSelector;
import com.zennoza.rcl.reportservice.QueryRerStatusResult;
import com.zennoza.rcl.reportservice.ReportExecutionPagingStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.service.IReportExecutionRequestCleanupPolicy;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ParameterValueCache;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.events.RerFinishedEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class ReportService
implements IReportServiceInternal
{
	static final Log log = LogFactory.getLog(ReportService.class);

	private IReportExecutionRequestDao reportExecutionRequestDao;
	private IReportInstanceDao reportInstanceDao;
	private IReportInstanceSummaryDao reportInstanceSummaryDao;
	private IReportExecutionRequestSummaryDao reportExecutionRequestSummaryDao;
	IReportExecutionRequestErrorDao reportExecutionRequestErrorDao;
	private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
	private IReportExecutionRequestCleanupPolicy requestCleanupPolicy;
	private IRclMessageDao messageDao;

    private JmsOperations reportEventsTopic;

	/**
	 * Marks the RER FAILED, records the error and user message in one transaction, then publishes
	 * the finished event. The status is set on aRerInfo before the transaction starts, so the
	 * in-memory state reads FAILED even if the database update below throws.
	 */
	private void handleRerFailed(final ReportExecutionRequestInfo aRerInfo,
								final Throwable anException, final String aUserReportErrorMessage)
	{
		aRerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FAILED);

		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		// REQUIRED joins a caller's transaction if one is active. In that case the event below can
		// go out before these writes commit.
		transactionTemplate.execute(new TransactionCallbackWithoutResult()
		{
			protected void doInTransactionWithoutResult(TransactionStatus aStatus)
			{
				log.error("RER [" + aRerInfo.getRerId() + "] has FAILED", anException);
				reportExecutionRequestDao.updateStatusAndTransitionTimes(aRerInfo.getRerId(),
																		aRerInfo.getStatus(),
																		aRerInfo.getTransitionTimes(),
																		aRerInfo.getPackagePath(),
																		aRerInfo.getReUseHashCode(),
																		aRerInfo.getReUseRerId(),
																		Util.getLocalHostName(),
																		Util.getProcessName(),
																		aRerInfo.getModifiedReportPath());

				// as part of the cleanup, take the paging status, if set, to FAILED
				if (aRerInfo.getReportExecutionInputs().isPaged())
				{
					// The instance and its summary are looked up separately and each is marked
					// only if present. Either may be missing for a paged run that failed early.
					ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
					if (reportInstance != null)
						reportInstance.setPagingStatus(ReportExecutionPagingStatusEnum.FAILED);
					ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(aRerInfo.getRerId());
					if (reportInstanceSummary != null)
						reportInstanceSummary.setPagingStatus(ReportExecutionPagingStatusEnum.FAILED);
				}

				// A null exception still writes the status and user message, but adds no error row
				// and leaves the error count unchanged.
				if (anException != null)
				{
					// Error numbers run on from the count held in aRerInfo. For example, two
					// earlier errors make this one number 3. The count is updated in memory as
					// well, so a later failure on the same info continues the sequence.
					int errorNumber = aRerInfo.getNumberOfErrors() + 1;
					aRerInfo.setNumberOfErrors(errorNumber);
					ReportExecutionRequestError rerError =
						new ReportExecutionRequestError(aRerInfo.getRerId(), errorNumber, IncidentReport.getExceptionText(anException));
					reportExecutionRequestErrorDao.save(rerError);
				}
				// Anonymous targets get no user-facing error message.
				if (!aRerInfo.isTargetAnonymousReport())
					messageDao.addUserReportErrorMessage(aRerInfo, aUserReportErrorMessage);
			}
		});

		// fire event
        publishRerFinishedEvent(aRerInfo, ReportExecutionStatusEnum.FAILED);

        // eagerly calculate the stats if configured to
        if (RclEnvironment.getReportServiceShouldCalculateEagerStats())
        {
            log.debug("eagerly calculating stats for RER [" + aRerInfo.getId() + "]");
            buildSingleRerStatistic(new Date(), aRerInfo.getId());
        }
	}

	/**
	 * The status change here is made inside the transaction, unlike the failure path. No
	 * statistics are built for a cancelled RER.
	 */
	private void handleRerCancelled(final ReportExecutionRequestInfo aRerInfo)
	{
		log.debug("RER [" + aRerInfo.getRerId() + "] was cancelled... nothing more to do");

		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		transactionTemplate.execute(new TransactionCallbackWithoutResult()
		{
			protected void doInTransactionWithoutResult(TransactionStatus aStatus)
			{
				aRerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.CANCELLED);
				reportExecutionRequestDao.updateStatusAndTransitionTimes(aRerInfo.getRerId(),
																		aRerInfo.getStatus(),
																		aRerInfo.getTransitionTimes(),
																		aRerInfo.getPackagePath(),
																		aRerInfo.getReUseHashCode(),
																		aRerInfo.getReUseRerId(),
																		Util.getLocalHostName(),
																		Util.getProcessName(),
																		aRerInfo.getModifiedReportPath());
			}
		});

		// issue jms event so that waiting threads will detect it
        publishRerFinishedEvent(aRerInfo, ReportExecutionStatusEnum.CANCELLED);
	}

	/**
	 * Same persistence as the cancel path. The event and eager statistics come after the update so
	 * that listeners see the stored FINISHED status.
	 */
	private void handleRerFinished(final ReportExecutionRequestInfo aRerInfo)
	{
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		transactionTemplate.execute(new TransactionCallbackWithoutResult()
		{
			protected void doInTransactionWithoutResult(TransactionStatus aStatus)
			{
				aRerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FINISHED);
				reportExecutionRequestDao.updateStatusAndTransitionTimes(aRerInfo.getRerId(),
																		aRerInfo.getStatus(),
																		aRerInfo.getTransitionTimes(),
																		aRerInfo.getPackagePath(),
																		aRerInfo.getReUseHashCode(),
																		aRerInfo.getReUseRerId(),
																		Util.getLocalHostName(),
																		Util.getProcessName(),
																		aRerInfo.getModifiedReportPath());
			}
		});

		// fire event
        publishRerFinishedEvent(aRerInfo, ReportExecutionStatusEnum.FINISHED);

        // eagerly calculate the stats if configured to
        if (RclEnvironment.getReportServiceShouldCalculateEagerStats())
        {
            log.debug("eagerly calculating stats for RER [" + aRerInfo.getId() + "]");
            buildSingleRerStatistic(new Date(), aRerInfo.getId());
        }
	}

    /**
     * Sends the event to the report events topic. Callers invoke this after their status update
     * has run.
     */
    protected void publishRerFinishedEvent(ReportExecutionRequestInfo aRerInfo, ReportExecutionStatusEnum aStatus) 
    {
        RerFinishedEvent event = new RerFinishedEvent(aRerInfo.getRerId(), aStatus);
        
        log.debug("Publishing Event : " + event);
        reportEventsTopic.convertAndSend(event);

        // The summary is only built when debug logging is on, because it walks the output
        // preferences and transition times.
        if (log.isDebugEnabled())
		{
			StringBuilder logMsg = new StringBuilder(256);
			logMsg.append("finished RER [").append(aRerInfo.getRerId()).append("]")
				.append(aRerInfo.wasWinkedFromOtherRer() ? " (winked)" : "")
				.append(aRerInfo.isTargetSavedInContentStore() ? " using run() " : " using runSpecification()")
				.append(", for output formats [").append(aRerInfo.getReportExecutionInputs().getOutputPreferences().getEnabledOutputFormatsText()).append("]")
				.append(", state times are \n\n").append(aRerInfo.getTransitionTimes().toSummaryString()).append("\n.");
			log.debug(logMsg.toString());
		}
    }

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequestSummary getReportExecutionRequestSummary(final Long aRerId)
	{
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		// REQUIRED joins the read-only transaction opened by the annotation rather than starting a
		// second one.
		return (ReportExecutionRequestSummary)transactionTemplate.execute(new TransactionCallback()
		{
			@Override
			public Object doInTransaction(TransactionStatus aStatus)
			{
				ReportExecutionRequestSummary result = null;
				try
				{
					log.debug("getReportExecutionRequestSummary for RER [" + aRerId + "]");
					result = reportExecutionRequestSummaryDao.selectById(aRerId);
					return result;
				}
				catch (Exception e)
				{
					log.error("exception occurred [" + e.getMessage() + "]", e);
					// Wrapping in a RuntimeException makes the template roll back and passes the
					// failure to the caller unchanged in cause.
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getReportExecutionRequest(final Long aRerId)
	{
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		return (ReportExecutionRequest)transactionTemplate.execute(new TransactionCallback()
		{
			@Override
			public Object doInTransaction(TransactionStatus aStatus)
			{
				ReportExecutionRequest result = null;
				try
				{
					log.debug("getReportExecutionRequest for RER [" + aRerId + "]");
					result = reportExecutionRequestDao.selectById(aRerId);
					// A missing RER or a composite target is returned as loaded, without touching
					// parameter info.
					if (result == null || result.getTarget() instanceof CompositeReport)
						return result;
					// HACK to load param info IF for a simple report
					Report targetReport = result.getTarget().getTargetReport();
					if (targetReport != null)
					{
						Set parameterInfo = targetReport.getParameterInfo();
						// Calling size() inside the transaction forces the parameter info to load
						// while the session is open. Callers can then read it after this method
						// returns.
						log.debug("HACK to force eager loading of param info [" + parameterInfo.size() + "]");
					}
					return result;
				}
				catch (Exception e)
				{
					log.error("exception occurred [" + e.getMessage() + "]", e);
					throw new RuntimeException(e);
				}
			}
		});
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestReportExecutionRequest(String aRerFolderPath, Long aTargetId,
																	ReportExecutionRequestTargetTypeEnum aTargetType)
	{
		ReportExecutionRequestFolder reportExecutionRequestFolder = this.reportExecutionRequestFolderDao.selectByPath(aRerFolderPath);
		if (reportExecutionRequestFolder == null)
		{
			// A missing folder gives null rather than an exception.
			log.info("No folder found with path [" + aRerFolderPath + "]; will return empty null");
			return null;
		}
		return getLatestReportExecutionRequest(reportExecutionRequestFolder.getId(), aTargetId, aTargetType);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestReportExecutionRequest(Long aRerFolderPath, Long aTargetId,
																	ReportExecutionRequestTargetTypeEnum aTargetType)
	{
		// aRerFolderPath carries the folder id here, as passed by the path-based overload.
		return reportExecutionRequestDao.selectLastest(aRerFolderPath, aTargetId, aTargetType);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionStatusEnum getReportExecutionRequestStatus(Long aRerId)
	{
		Validate.notNull(aRerId);
		return reportExecutionRequestDao.getRERStatus(aRerId.longValue());
	}

	public QueryRerStatusResult[] getReportExecutionRequestStatus(Long[] aRerIds)
	{
		// Null or empty arrays are rejected with IllegalArgumentException. ArrayUtils.toPrimitive
		// throws on a null element.
		Validate.notEmpty(aRerIds, "There are no requests to check");
		return reportExecutionRequestDao.getRERStatus(ArrayUtils.toPrimitive(aRerIds));
	}

	@Override
	@Transactional(readOnly=true)
	public Map getReportExecutionRequestViewerSummary(Long aRerId) 
	{
		Validate.notNull(aRerId, "Cannot retrieve Cognos Viewer RER summary for null RER ID.");
		return reportExecutionRequestDao.getViewerSummaryMap(aRerId);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequestDetails getReportExecutionRequestDetails(Long aRerId)
	{
		log.debug("getReportExecutionRequest ...");
		ReportExecutionRequest rer = reportExecutionRequestDao.selectById(aRerId);
		// An unknown id makes rer null and this line throws.
		ReportExecutionRequestSummary rerSummary = reportExecutionRequestSummaryDao.selectById(rer.getId());
		return new ReportExecutionRequestDetails(rer, rerSummary);
	}

	@Override
	@Transactional(readOnly=true)
	public List getReportExecutionRequestError(Long aRerId)
	{
		return reportExecutionRequestErrorDao.selectByRerId(aRerId);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequestError getReportExecutionRequestErrorById(Long aRerErrorId)
	{
		return reportExecutionRequestErrorDao.selectById(aRerErrorId);
	}

	@Override
	@Transactional(readOnly=true)
	public List getAllReportExecutionRequestErrors()
	{
		return reportExecutionRequestErrorDao.selectAll();
	}

	@Override
	@Transactional
	public void deleteReportExecutionRequestError(Long aRerErrorId)
	{
		reportExecutionRequestErrorDao.delete(aRerErrorId);
	}

	@Override
	@Transactional(readOnly=true)
	public List getReportExecutionRequestErrorsBetweenDates(Date aStartDate, Date anEndDate)
	{
		List errors = new ArrayList();
		// For every Error, compare the Failed Time with the provided date range

		List rerErrors = reportExecutionRequestErrorDao.selectAll();
		Iterator iter = rerErrors.iterator();
		while (iter.hasNext())
		{
			ReportExecutionRequestError rerError = (ReportExecutionRequestError)iter.next();
			Date failedTime = reportExecutionRequestDao.selectById(rerError.getRerId()).getTransitionTimes().getFailedTime();
			// The four clauses together mean start <= failedTime <= end, both ends inclusive. For
			// example, start 10:00 and end 11:00 keep failures at 10:00, 10:30 and 11:00. Every
			// referenced RER must exist and have a failed time.
			if ((failedTime.equals(aStartDate) && failedTime.equals(anEndDate)) ||
				(failedTime.equals(aStartDate) && failedTime.before(anEndDate)) ||
				(failedTime.after(aStartDate) && failedTime.equals(anEndDate)) ||
				(failedTime.after(aStartDate) && failedTime.before(anEndDate)))
				errors.add(rerError);
		}
		return errors;
	}

	@Override
	@Transactional(readOnly=true)
	public List getReportExecutionRequestErrorsAfterDate(Date aStartDate)
	{
		List errors = new ArrayList();
		// For every Error, compare the Failed Time with the provided start date

		List rerErrors = reportExecutionRequestErrorDao.selectAll();
		Iterator iter = rerErrors.iterator();
		while (iter.hasNext())
		{
			ReportExecutionRequestError rerError = (ReportExecutionRequestError)iter.next();
			Date failedTime = reportExecutionRequestDao.selectById(rerError.getRerId()).getTransitionTimes().getFailedTime();
			// Inclusive: a failure exactly at aStartDate is kept.
			if (failedTime.after(aStartDate) || failedTime.equals(aStartDate))
				errors.add(rerError);
		}		
		return errors;
	}

	@Override
	@Transactional(readOnly=true)
	public List getReportExecutionRequestErrorsBeforeDate(Date anEndDate)
	{
		List errors = new ArrayList();
		// For every Error, compare the Failed Time with the provided end date

		List rerErrors = reportExecutionRequestErrorDao.selectAll();
		Iterator iter = rerErrors.iterator();
		while (iter.hasNext())
		{
			ReportExecutionRequestError rerError = (ReportExecutionRequestError)iter.next();
			Date failedTime = reportExecutionRequestDao.selectById(rerError.getRerId()).getTransitionTimes().getFailedTime();
			// Inclusive: a failure exactly at anEndDate is kept.
			if (failedTime.equals(anEndDate) || failedTime.before(anEndDate))
				errors.add(rerError);
		}
		return errors;
	}
	
	@Override
	@Transactional
	public void cancelReportExecutionRequests(Long[] aRerIds)
	{
		log.debug("cancelling rers [" + Arrays.asList(aRerIds) + "]");
		// Ids that match no row are not reported individually. Only the count difference is
		// logged.
		int updated = reportExecutionRequestDao.updateStatus(aRerIds, ReportExecutionStatusEnum.CANCELLED);
		// A shortfall is logged, not thrown, so the transaction still commits the updates that did
		// match. For example, 5 ids with 3 updated gives a warning and 3 cancelled.
		if (updated != aRerIds.length)
			log.warn("*** WARNING - asked to update the status of [" + aRerIds.length + "] RER's, and only [" + updated + "] were actually updated.");
	}

	@Override
	@Transactional
	public int cancelAllPendingRers()
	{
		// Returns how many pending RERs were moved to CANCELLED.
		return reportExecutionRequestDao.setStatusForAllPendingRers(ReportExecutionStatusEnum.CANCELLED);
	}

	@Override
	@Transactional
	public int interruptAllPendingRers()
	{
		// Same as cancelAllPendingRers but sets INTERRUPTED, so the two outcomes stay
		// distinguishable.
		return reportExecutionRequestDao.setStatusForAllPendingRers(ReportExecutionStatusEnum.INTERRUPTED);
	}

	@Override
	@Transactional(propagation=Propagation.NEVER)
	public void cleanUpOldReportInstances()
	{
		log.info("cleaning up old ReportInstances...");
		this.requestCleanupPolicy.deleteOldReportExecutionRequests();
		log.info("cleanup of old ReportInstances complete");
	}

	@Override
	@Transactional(readOnly=true)
    public ParameterValueResult getAllowedParameterValues(ParameterValueRequest aRequest)
    {
    	// Served from the shared cache instance, not the DAOs, so the read-only transaction has no
    	// bearing on it.
    	return ParameterValueCache.getInstance().getAllowedParameterValues(aRequest);
    }

	@Override
	@Transactional
	public Collection<BurstGroup> selectBurstGroups(
			BurstGroupSelectorCriteria aCriteria)
	{
		IBurstGroupSelector selector = calculateBurstGroupSelector(aCriteria.getReportInstanceId(), aCriteria.getFacade());
		return reportInstanceDao.selectBurstGroups(aCriteria, selector);
	}

	@Override
	@Transactional(readOnly=true)
	public Integer getBurstGroupTotal(Long aReportInstanceId, CrnFacade aCrnFacade, String aDiscriminatorFilter)
	{
		IBurstGroupSelector selector = calculateBurstGroupSelector(aReportInstanceId, aCrnFacade);

		return reportInstanceDao.getBurstGroupTotal(selector, aDiscriminatorFilter);
	}

	/**
	 * Picks a selector from the instance's recipient type. An unknown instance id fails fast
	 * instead of returning an empty selection.
	 */
	private IBurstGroupSelector calculateBurstGroupSelector(Long aReportInstanceId, CrnFacade aCrnFacade)
	{
		ReportInstance instance = reportInstanceDao.selectById(aReportInstanceId);
		if (instance == null)
			throw new RuntimeException("Unable to find ReportInstance with id [" + aReportInstanceId + "] ");

		ReportInstance.RECIPIENT_TYPE type = instance.getRecipientType();
		IBurstGroupSelector selector;
		// A null recipient type would throw NullPointerException in this switch.
		switch (type)
		{
		case DIRECTORY:
			selector = new DirectoryBurstGroupSelector(aCrnFacade, aReportInstanceId);
			break;
		// Every type other than DIRECTORY, including any added later, gets the email selector.
		default:
			// default to email
			selector = new EmailBurstGroupSelector(aReportInstanceId);
			break;
		}
		return selector;
	}

}
