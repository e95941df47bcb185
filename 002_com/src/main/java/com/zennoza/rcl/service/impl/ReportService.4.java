package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.DbTypeEnum;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnPolicySet;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportView;
import com.zennoza.rcl.reportservice.IRerReUseAlgorithm;
import com.zennoza.rcl.reportservice.ReUseAlgorithmCache;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.ReportOutputSummary;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.results.SubmitRequestResult;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Submits report execution requests and runs their pre-execute step, which hands each request on
 * to the execution queue or the post-execution queue.
 */
@Service
public class ReportService implements IReportServiceInternal {

	static final Log log = LogFactory.getLog(ReportService.class);

	private IReportExecutionRequestDao reportExecutionRequestDao;
	private IReportInstanceDao reportInstanceDao;
	private IReportInstanceSummaryDao reportInstanceSummaryDao;
	private IRerProcessorChainDao rerProcessorChainDao;
	private IRclUserDao userDao;
	private JmsOperations preExecutionQueue;
	private JmsOperations executionQueue;
	private JmsOperations postExecutionQueue;
	private MessagePostProcessor rerMessagePostProcessor;

	@Override
	@Transactional
	public SubmitRequestResult[] submitRequest(ReportExecutionRequest[] aRequests) {
		// Results line up by index with aRequests. A failure in one request is recorded on its
		// result and never stops the others.
		final SubmitRequestResult[] results = new SubmitRequestResult[aRequests.length];
		for (int count = 0; count < aRequests.length; count++) {
			final int index = count;
			final ReportExecutionRequest eachRer = aRequests[index];
			results[index] = new SubmitRequestResult();
			try {
				this.ensureReportSpecPopulated(eachRer);

				this.setVersionFields(eachRer);

				// new requests start out waiting for the pre-execution queue
				eachRer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);

				// set appropriate expiration date for this report
				this.setExpirationDate(eachRer);

				// The request is saved in this first loop so that the second loop only posts
				// requests that already have a row.
				reportExecutionRequestDao.saveOrUpdate(eachRer);

				results[index].setReportExecutionRequest(eachRer);

				log.debug("request has been enqueued in the database...");

			} catch (Exception e) {
				log.error("exception occurred [" + e.getMessage() + "]", e);
				results[index].setException(e);
			}
		}

		// Only requests that saved without an exception get processor chains, instance shells and
		// a queue message.
		for (int count = 0; count < aRequests.length; count++) {
			if (results[count].succeeded()) {
				final ReportExecutionRequest eachRer = aRequests[count];
				final ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(eachRer);
				// A chain set on the target wins. Otherwise the default chain is loaded by id, and
				// the same rule applies to the output and post chains.
				RerProcessorChain preChain = eachRer.getTarget().getRerPreExecutionProcessorsChain() != null ? eachRer.getTarget().getRerPreExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID);

				rerInfo.setPreExecutionProcessors(preChain.getCalculatedLinks());
				RerProcessorChain outputChain = eachRer.getTarget().getRerOutputExecutionProcessorsChain() != null ? eachRer.getTarget().getRerOutputExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_OUTPUT_CHAIN_ID);
				rerInfo.setOutputProcessors(outputChain.getCalculatedLinks());

				RerProcessorChain postChain = eachRer.getTarget().getRerPostExecutionProcessorsChain() != null ? eachRer.getTarget().getRerPostExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_POST_EXECUTION_CHAIN_ID);
				rerInfo.setPostExecutionProcessors(postChain.getCalculatedLinks());

				// The summary and instance rows are created before the message is posted, so the
				// pre-execute step finds them.
				this.createReportInstanceShells(eachRer);

				log.debug("posting message to preExecutionQueue for rer [" + rerInfo.getId() + "]");
				preExecutionQueue.convertAndSend(getPreExecuteDestinationName(rerInfo), new ReportExecutionRequestMessage(rerInfo),
						rerMessagePostProcessor);
			}
		}
		return results;
	}

	private ReportInstance createReportInstanceShells(ReportExecutionRequest aEachRer) {
		boolean isBurst = aEachRer.getReportExecutionInputs().isBurst();

		log.debug("creating ReportInstanceSummary for rer [" + aEachRer.getId() + "]");
		ReportInstanceSummary riSummary = ReportInstanceSummary.createFromReportExecutionRequest(aEachRer);
		// Only outputs marked available on the reused request are copied over, with their
		// availability and sizes. All other output summaries keep their defaults.
		if (aEachRer.getReUseRerId() != null) {
			// if the rer has a reUseRerId set, it means that the RER will be wired to point at output files
			// produced by another RER.  To facilitate this, we have to create pointers of our own.
			ReportInstanceSummary reUseSummary = reportInstanceSummaryDao.selectByRerId(aEachRer.getReUseRerId());
			for (Object aObject : reUseSummary.getOutputSummaries()) {
				ReportOutputSummary reUseOutputSummary = (ReportOutputSummary) aObject;
				if (reUseOutputSummary.isAvailable()) {
					ReportOutputSummary newSummary = riSummary.getOutputSummaryFor(reUseOutputSummary.getOutputFormat());
					newSummary.setAvailable(true);
					newSummary.setCompressedSize(reUseOutputSummary.getCompressedSize());
					newSummary.setUncompressedSize(reUseOutputSummary.getUncompressedSize());
				}
			}
		}
		riSummary.setExecutionStyle(aEachRer.getReportExecutionInputs().getExecutionStyle());
		riSummary.setBurst(isBurst);
		reportInstanceSummaryDao.save(riSummary);

		List enabledOutputPrefs = aEachRer.getReportExecutionInputs().getOutputPreferences().getEnabledOutputPreferences();

		// create an instance and get it saved away in the db; burst requests get no outputs here
		IRclUser user = userDao.selectByUserLogon(aEachRer.getUserLogon());

		ReportInstance reportInstance = new ReportInstance(user);
		reportInstance.setReportExecutionRequest(aEachRer);
		reportInstance.setExecutionStyle(aEachRer.getReportExecutionInputs().getExecutionStyle());
		reportInstance.setMaxPages(aEachRer.getReportExecutionInputs().getMaxPages());
		if (!isBurst) {
			Set reportOutputs = createReportOutputs(reportInstance, enabledOutputPrefs);
			reportInstance.setReportOutputs(reportOutputs);
		}
		reportInstanceDao.save(reportInstance);

		return reportInstance;
	}

	/**
	 * Precedence is the request's own date, then the request's output expiration days, then the
	 * owner's preference, then the environment default. Nothing changes when output expiration is
	 * disabled.
	 */
	private void setExpirationDate(ReportExecutionRequest aRequest) {
		// ignore settings if a expiration date was set at the RER level.

		if (RclEnvironment.isOuputExpirationEnabled() && aRequest.getExpirationDate() == null) {

			if (aRequest.getReportExecutionInputs().getOutputExpirationDays() != null) {

				// check for special "-1" setting which means "no expiration"
				if (aRequest.getReportExecutionInputs().getOutputExpirationDays().longValue() == -1) {
					aRequest.setExpirationDate(null);
				} else {

					// RER level.. wins..

					long numberOfMilliseconds = (1000L * 60L * 60L * 24L) * aRequest.getReportExecutionInputs().getOutputExpirationDays();
					aRequest.setExpirationDate(new Date(System.currentTimeMillis() + numberOfMilliseconds));
				}
			} else if (aRequest.getOwner().getPreferences().getNumberOfDaysUntilOuputExpiration() != null) {
				// user level, taken from the owner's preferences

				// check for special "-1" setting which means "no expiration"
				if (aRequest.getOwner().getPreferences().getNumberOfDaysUntilOuputExpiration().longValue() == -1) {
					aRequest.setExpirationDate(null);
				} else {
					long numberOfMilliseconds = (1000L * 60L * 60L * 24L) * aRequest.getOwner().getPreferences().getNumberOfDaysUntilOuputExpiration();
					aRequest.setExpirationDate(new Date(System.currentTimeMillis() + numberOfMilliseconds));
				}
			} else {

				// fall back to the environment default
				aRequest.setExpirationDate(new Date(System.currentTimeMillis()
						+ (1000L * 60L * 60L * 24L * RclEnvironment.getNumberOfDaysUntilOuputExpiration())));
			}
		}
	}

	/**
	 * Returns whether aRerInfo ends up with a reuse request id. With no target report id it
	 * reports any value that was already set.
	 */
	private boolean performReuseAlgorithmCheck(ReportExecutionRequestInfo aRerInfo) {
		if (aRerInfo.getTargetReportId() != null) {
			StopWatch reuseTimer = new StopWatch();
			reuseTimer.start();
			ReportExecutionRequest rer = reportExecutionRequestDao.selectById(aRerInfo.getId());
			Report targetReport = rer.getTarget().getTargetReport();
			ReuseAlgorithmDeclaration reuseAlgorithmDeclaration = targetReport.getReuseAlgorithmDeclaration();
			if (reuseAlgorithmDeclaration != null) {
				IRerReUseAlgorithm reuseAlgorithm = ReUseAlgorithmCache.getInstance().getAlgorithm(reuseAlgorithmDeclaration.getClassName());
				int reUseHashCode = reuseAlgorithm.generateReUseHashCode(rer);
				aRerInfo.setReUseHashCode(reUseHashCode);
				// The hash is placed on the loaded request only while determinePreviousRerId runs,
				// then reset to 0. The value is carried forward on aRerInfo.
				rer.setReUseHashCode(reUseHashCode);
				Long reUseRerId = reuseAlgorithm.determinePreviousRerId(rer, reuseAlgorithmDeclaration.getExtraArgs());
				rer.setReUseHashCode(0);
				if (reUseRerId != null) {
					log.debug("\n\n\t\t*** Winked output for new RER [" + aRerInfo.getId() + "] from old RER [" + reUseRerId + "]\n\n...");
					aRerInfo.setReUseRerId(reUseRerId);
				}
			}
			reuseTimer.stop();
			log.debug("took [" + reuseTimer + "] to perform RER reuse check for RER [" + aRerInfo.getId() + "], reuse result was ["
					+ aRerInfo.getReUseRerId() + "]");
		}
		return aRerInfo.getReUseRerId() != null;
	}

	/**
	 * Propagation.NEVER means this must be called outside a transaction. The reuse check opens its
	 * own. Every Throwable is caught, so the completion or failure handling below always runs.
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doPreExecuteStep(ReportExecutionRequestMessage aRerMessage) {

		StopWatch timer = new StopWatch();
		timer.start();

		final ReportExecutionRequestInfo rerInfo = aRerMessage.getRerInfo();
		RerExecutionProcessorResultList resultList = null;
		Throwable otherException = null;
		CrnReport report = null;
		try {
			log.debug("\n\n\t\t*** starting PRE_EXECUTE step for RER [" + rerInfo.getRerId() + "]\n\n...");

			RERUpdateStatusResult result = this.updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PRE_EXECUTION);

			boolean isReuseFeatureEnabled = RclEnvironment.isReportServiceReuseAlgorithmEnabled();

			if (isReuseFeatureEnabled && rerInfo.getTargetReportId() != null) {
				// the reuse check runs in its own read-only transaction

				TransactionTemplate txTemplate = this.getNewTransactionTemplate();
				txTemplate.setReadOnly(true);
				// Other databases read uncommitted data during the reuse check.
				if (!DbTypeEnum.ORACLE.equals(RclEnvironment.getDbType())) {
					// don't have to do this for oracle
					txTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_UNCOMMITTED);
				}
				txTemplate.execute(new TransactionCallbackWithoutResult() {
					@Override
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						performReuseAlgorithmCheck(rerInfo);
					}
				});
			}

			// This check comes before the cancelled check, so a reused request is forwarded even
			// if it was cancelled. Viewer launches never take this path. The statuses are stepped
			// through in order to record each transition time, then only PENDING_POST_EXECUTION is
			// persisted. The early return skips the timer log.
			if (rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType() != LaunchTypeEnum.COGNOS_VIEWER && rerInfo.getReUseRerId() != null) {

				// winked!
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
				updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
				postExecutionQueue.convertAndSend(getPostExecutionDestinationName(rerInfo), new ReportExecutionRequestMessage(rerInfo),
						rerMessagePostProcessor);
				return;
			} else if (result.isCancelled()) {
				// bomb out before we run pre-execution logic
				handleRerCancelled(rerInfo);
			} else if (result.isUpdated()) {

				// build the name of the modified report from the configured parts, ending with the RER id
				String reportName = (RclEnvironment.isIncludeReportInReportName()?rerInfo.getTargetName() + "-" : "") +
						(RclEnvironment.isIncludeServerInReportName()?Util.getLocalHostNameFromCache() + "-" : "") +
						(RclEnvironment.isIncludeUsernameInReportName()?rerInfo.getUserLogon() + "-" : "") +
						(RclEnvironment.isIncludeRunDateInReportName() ? new SimpleDateFormat(RclEnvironment.getReportNameRunDateFormat()).format(aRerMessage.getCreationTime()) + "-" : "") +
						rerInfo.getRerId();

				// set up the report; it will be saved later on
				ContentStorePath modifiedReportPath = RclEnvironment.isRerSaveModifiedSpecToSession() ?
						new ContentStorePath("~~/report[@name='" + reportName + "']") :
						rerInfo.getCrnFacade().getUserTempFolder().getSearchPath().add("/report[@name='" + reportName + "']");
				report = new CrnReport(modifiedReportPath, rerInfo.getCrnFacade());
				report.setSpecification(reportExecutionRequestDao.selectOriginalReportSpec(rerInfo.getRerId()));

				// a single output format (not html, not cognos viewer) lets the spec be saved to local storage
				boolean singleOutputFormatEnabled = rerInfo.getReportExecutionInputs().isSingleOutputFormatEnabled()
						&& !rerInfo.getReportExecutionInputs().getOutputPreferences().getHtmlPreference().isEnabled() && !LaunchTypeEnum.COGNOS_VIEWER.equals(rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType());

				RerPreExecutionContext preExecutionContext = new RerPreExecutionContext(rerInfo, report);

				// set the report name before the pre-execution processors run
				if (singleOutputFormatEnabled) {
					// This runs before the processors so they see the spec with this name.
					modifySpecificationReportName(rerInfo, reportName, preExecutionContext);
				}
				resultList = executePreRerProcessors(preExecutionContext);

				// The package path may be set by the processors. It is derived from the spec's
				// model path only when they left it unset.
				if (report.getPackagePath() == null) {
					report.syncPackagePathPropertyBasedOnModelPath(report.getSpecModelPath());
				}

				// Local storage is used only when a single output format is requested and a forced
				// save is not configured. Otherwise the spec goes to the content store as a report
				// view or a report.
				if (singleOutputFormatEnabled && !RclEnvironment.isRerForceSaveModifiedSpec()) {
					// Save the spec to file system instead of contentStore
					File rerTempDir = this.getRerTempOutputDirectory();
					rerTempDir.mkdirs();
					File localModifiedSpec = new File(rerTempDir, reportName + ".xml");
					String rerTempDirPath = rerTempDir.getCanonicalPath();
					// The trailing separator stops a sibling such as "/tmp/rer2" from passing the
					// prefix check for "/tmp/rer".
					if (!rerTempDirPath.endsWith(File.separator)) {
						rerTempDirPath = rerTempDirPath + File.separator;
					}
					// The report name contains the target name and user logon. A name that leads
					// outside the temp directory is rejected before anything is written.
					if (!localModifiedSpec.getCanonicalPath().startsWith(rerTempDirPath)) {
						throw new IllegalArgumentException("report name [" + reportName + "] does not resolve to a file inside [" + rerTempDir.getPath() + "]");
					}
					rerInfo.setModifiedReportLocalPath(localModifiedSpec.getPath());

					log.debug("only 1 output format requested, saving spec to local storage at [" + rerInfo.getModifiedReportLocalPath() + "]");

					// use the run-specification row count when the default is still in effect,
					// but only if we are not doing pre-paged HTML.
					if (rerInfo.getReportExecutionInputs().getRowsPerPage() == RclEnvironment.getRerDefaultRowsPerPage() && !rerInfo.getReportExecutionInputs().getOutputPreferences().getPagedHtmlPreference().isEnabled()) {
						rerInfo.getReportExecutionInputs().setRowsPerPage(RclEnvironment.getRerDefaultRowsPerPageForRunSpecification());
					}

					OutputStream localModifiedSpecStream = new BufferedOutputStream(new FileOutputStream(localModifiedSpec), 2048);

					Util.copyStream(new ByteArrayInputStream(report.getSpecification().getBytes()), localModifiedSpecStream, new byte[2048], true, true);

				} else if (rerInfo.getReportExecutionInputs().isForceReportView()) {
					modifiedReportPath = RclEnvironment.isRerSaveModifiedSpecToSession() ?
							new ContentStorePath("~~/reportView[@name='" + reportName + "']") :
							rerInfo.getCrnFacade().getUserTempFolder().getSearchPath().add("/reportView[@name='" + reportName + "']");

					CrnReportView reportView = new CrnReportView(modifiedReportPath, rerInfo.getCrnFacade());
					// The view points at the request's target in the content store, not at the
					// modified spec.
					reportView.setTargetReportPath(reportExecutionRequestDao.selectById(rerInfo.getRerId()).getTarget().getContentStorePath());

					if (rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.COGNOS_VIEWER) {
						ReportParameterSet reportParameterSet = rerInfo.getReportExecutionInputs().getParameterSet();
						reportView.setParameterSet(reportParameterSet.asCrnParameterSet());
					}
					reportView.saveToContentStore(rerInfo.getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
					rerInfo.setModifiedReportPath(reportView.getSearchPath());

				} else {

					if (RclEnvironment.getRerShouldApplyExplicitPermissionsToModifiedSpec()) {
						log.debug("applying explicit permissions to temp report for RER [" + rerInfo.getRerId() + "]");
						CrnPolicySet policySet = new CrnPolicySet(rerInfo.getCrnFacade());

						// explicitly grant the current user full access to the temp report
						policySet.addPolicyForCurrentUser(rerInfo.getCrnFacade().getCognosSession()).grantAll(rerInfo.getCrnFacade().getCognosSession());
					}

					if (rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.COGNOS_VIEWER) {
						ReportParameterSet reportParameterSet = rerInfo.getReportExecutionInputs().getParameterSet();
						report.setParameterSet(reportParameterSet.asCrnParameterSet());
					}

					report.saveToContentStore(rerInfo.getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
					rerInfo.setModifiedReportPath(report.getSearchPath());
				}

				// Both values are read after the processors ran and after the save. This holds for
				// every one of the three branches.
				rerInfo.setPackagePath(report.getPackagePath());
				rerInfo.setHasCharts(report.hasCharts());
			}
		} catch (Throwable e) {
			log.error(e, e);
			otherException = e;
		}

		// Only the updated branch sets resultList. Cancelled runs, runs that were neither updated
		// nor cancelled, and any caught Throwable all go to handleRerFailed.
		if (resultList != null && resultList.getAllSucceeded() && otherException == null) {

			// Viewer launches never go to the execution queue. Every status up to POST_EXECUTION
			// is recorded and the request is finished here.
			if (rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.COGNOS_VIEWER) {
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.POST_EXECUTION);
				this.handleRerFinished(rerInfo);

			} else {
				// The status is persisted before the spec and inputs are stored and before the
				// message is sent.
				updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_EXECUTION);

				// save modified spec to db
				if (RclEnvironment.getRerShouldStoreModifiedSpec() && !rerInfo.getReportExecutionInputs().isForceReportView()) {
					log.debug("saving modified spec for RER [" + rerInfo.getRerId() + "]");
					reportExecutionRequestDao.updateModifiedReportSpec(rerInfo.getRerId(), report.getSpecification());
				}

				if (RclEnvironment.getRerShouldStoreModifiedRei()) {
					reportExecutionRequestDao.updateReportExecutionInputs(rerInfo.getRerId(), rerInfo.getReportExecutionInputs().getReiAsXml());
				}
				executionQueue.convertAndSend(getExecuteDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
			}
		} else {
			// When processors ran, their first exception is reported ahead of any other Throwable.
			Throwable exception = resultList != null ? resultList.getFirstException() : otherException;
			handleRerFailed(rerInfo, exception, "Pre-Execution Failure");
		}

		timer.stop();
		log.debug("*** done with pre-execute step for RER [" + rerInfo.getRerId() + "], total time for step was [" + timer + "]");
	}

}
