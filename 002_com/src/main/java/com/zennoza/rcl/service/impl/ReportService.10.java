package com.zennoza.rcl.service.impl;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IRerReUseAlgorithm;
import com.zennoza.rcl.reportservice.ReUseAlgorithmCache;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IExecuteImmediateObserver;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;
import com.zalvaza.io.ImageMatch;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.Closure;
import org.apache.commons.collections.IterableMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.Flat3Map;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.LockOptions;
import org.hibernate.Session;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class ReportService implements IReportServiceInternal
{
	static final Log	log	= LogFactory.getLog(ReportService.class);

	private IReportProfileDao						reportProfileDao;
	private IReportExecutionRequestDao				reportExecutionRequestDao;
	private IReportExecutionRequestFolderDao		reportExecutionRequestFolderDao;
	private IRerProcessorChainDao	rerProcessorChainDao;

	/**
	 * Runs the immediate execution synchronously up to download, then hands the rest to a pooled
	 * finisher. It must not be called inside an existing transaction.
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public ExecuteImmediateResult executeImmediate(
		Long aExecutableContentNodeId,
		OutputFormatEnum aImmediateViewFormat,
		String aRerOutputFolderPath,
		ReportExecutionInputs aOverrideRei,
		IRclUser aForUser,
		RclSessionContext aRclSessionContext,
		ReportExecutionTypeEnum aType,
		String aOrigin,
		Long aClientId,
		IExecuteImmediateObserver anObserver)
	{
		final Session session = reportProfileDao.getHibernateSession();
		// With COMMIT mode, pending entity changes reach the database only when a transaction
		// commits, not before queries.
		session.setFlushMode(FlushMode.COMMIT); // auto-flush OFF

		IReportExecutionRequestTarget target = (IReportExecutionRequestTarget) reportProfileDao
				.selectContentNodeById(aExecutableContentNodeId);
		ReportExecutionRequestFolder rerFolder = aRerOutputFolderPath != null
				? reportExecutionRequestFolderDao.selectByPath(aRerOutputFolderPath) : null;

		// ---------- prepare for execution
		final ReportExecutionRequest rer = new ReportExecutionRequest(
			rerFolder,
			aForUser,
			target,
			aRclSessionContext.getRclLocale(),
			aType);

		rer.setOrigin(aOrigin);
		rer.setClientId(aClientId);

		rer.prepareForSubmission(aOverrideRei, aForUser, aRclSessionContext, false);

		// make sure the immediate view format is produced
		rer.getReportExecutionInputs().getOutputPreferences().getOutputPreference(aImmediateViewFormat)
				.setIsEnabled(true);

		// Because this method runs with Propagation.NEVER, there is no outer transaction. Each
		// txTemplate.execute therefore opens and commits its own short transaction.
		final TransactionTemplate txTemplate = getNewTransactionTemplate();
		txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		ensureReportSpecPopulated(rer);

		setVersionFields(rer);

		// The status is set before the save, so the row is first stored as PENDING_PRE_EXECUTION.
		rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);

		setExpirationDate(rer);

		// save the request so that it gets its rer id
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
				// The save must commit before rerInfo is built, because the generated id is used
				// for logging and for the temporary report name.
				reportExecutionRequestDao.save(rer);
			}
		});

		ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(rer);

		Long reUseRerId = null;
		boolean isReuseFeatureEnabled = RclEnvironment.isReportServiceReuseAlgorithmEnabled();
		// The reuse check runs only when the feature is enabled and the target resolves to a
		// report.
		if (isReuseFeatureEnabled && rerInfo.getTargetReportId() != null)
		{
			ReuseAlgorithmDeclaration reuseAlgorithmDeclaration = rer.getTarget().getTargetReport()
					.getReuseAlgorithmDeclaration();
			if (reuseAlgorithmDeclaration != null)
			{
				IRerReUseAlgorithm reuseAlgorithm = ReUseAlgorithmCache.getInstance()
						.getAlgorithm(reuseAlgorithmDeclaration.getClassName());

				StopWatch reuseTimer = new StopWatch();
				reuseTimer.start();
				// The hash code is set on both rer and rerInfo, because
				// copyUpdatedFieldsFromRerInfoToRer later copies it from rerInfo back onto rer.
				rer.setReUseHashCode(reuseAlgorithm.generateReUseHashCode(rer));
				rerInfo.setReUseHashCode(rer.getReUseHashCode());
				reUseRerId = reuseAlgorithm.determinePreviousRerId(rer, reuseAlgorithmDeclaration.getExtraArgs());
				reuseTimer.stop();
				log.debug(
					"took ["
							+ reuseTimer
							+ "] to perform RER reuse check for RER ["
							+ rerInfo.getId()
							+ "], reuse result was ["
							+ reUseRerId
							+ "]");
			}
		}

		// When output is reused, no pre-execution or output chain is resolved. The post-execution
		// chain below is always resolved.
		if (reUseRerId == null)
		{
			// not re-using output from another RER: resolve the pre-execution and output chains as well
			final RerProcessorChain preChain = rer.getTarget().getRerPreExecutionProcessorsChain() != null
				? rer.getTarget().getRerPreExecutionProcessorsChain()
				: rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID);
			rerInfo.setPreExecutionProcessors(preChain.getCalculatedLinks());

			final RerProcessorChain outputChain = rer.getTarget().getRerOutputExecutionProcessorsChain() != null
				? rer.getTarget().getRerOutputExecutionProcessorsChain()
				: rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_OUTPUT_CHAIN_ID);
			rerInfo.setOutputProcessors(outputChain.getCalculatedLinks());
		}

		final RerProcessorChain postChain = rer.getTarget().getRerPostExecutionProcessorsChain() != null
			? rer.getTarget().getRerPostExecutionProcessorsChain()
			: rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_POST_EXECUTION_CHAIN_ID);
		rerInfo.setPostExecutionProcessors(postChain.getCalculatedLinks());

		if (reUseRerId != null)
		{
			log.debug("\n\n\t\t*** Winked output for new RER [" + rerInfo.getId() + "] from old RER [" + reUseRerId
					+ "]\n\n...");

			rer.setReUseRerId(reUseRerId);
			rerInfo.setReUseRerId(reUseRerId);

			// walk the reused RER through the standard status transitions
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_POST_EXECUTION);

			// detach the RER objects before handing them to the finisher
			detachFromHibernateSession(session, rer, null);

			getExecuteImmediateFinisherPool().execute(
				new ExecuteImmediateFinisher(
					aImmediateViewFormat,
					rer,
					rerInfo,
					null,
					null,
					null,
					null,
					anObserver));

			// Returns without waiting for the finisher submitted to the pool.
			return ExecuteImmediateResult.createResultForReuseScenario(rerInfo);
		}
		else
		{
			// The non-reuse path restarts the status sequence on rerInfo.
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);

			log.debug("\n\n\t\t*** starting PRE_EXECUTE (immediate) step for RER [" + rerInfo.getRerId() + "]\n\n...");

			RerExecutionProcessorResultList resultList = null;
			Throwable otherException = null;
			try
			{
				// The name is the host name plus the RER id, e.g. "host1-42". It is created in the
				// user's temp folder.
				String reportName = Util.getLocalHostNameFromCache() + "-" + rerInfo.getRerId();
				ContentStorePath modifiedReportPath = rerInfo.getCrnFacade().getUserTempFolder().getSearchPath()
						.add("/report[@name='" + reportName + "']");
				CrnReport modifiedReport = new CrnReport(modifiedReportPath, rerInfo.getCrnFacade());
				modifiedReport.setSpecification(rer.getOriginalReportSpecXml());

				IRerPreExecutionContext preExecutionContext = new RerPreExecutionContext(rerInfo, modifiedReport);

				resultList = executePreRerProcessors(preExecutionContext);

				// The spec is read back after the processors ran, so it carries their changes.
				rer.setModifiedReportSpecXml(modifiedReport.getSpecification()); // keep the spec as modified by the processors

				// sync the RER object with the modified report properties
				if (modifiedReport.getPackagePath() == null)
				{
					modifiedReport.syncPackagePathPropertyBasedOnModelPath(modifiedReport.getSpecModelPath());
				}
				// Replace overwrites any report already saved under the same name.
				modifiedReport.saveToContentStore(rerInfo.getCrnFacade().getCognosSession().getFactory()
						.updateActionEnum().Replace());
				rerInfo.setModifiedReportPath(modifiedReport.getSearchPath());
				rerInfo.setPackagePath(modifiedReport.getPackagePath());
				rerInfo.setHasCharts(modifiedReport.hasCharts());
			}
			catch (Throwable e)
			{
				log.error(e, e);
				otherException = e;
			}

			// Execution goes ahead only if the processors returned results, all succeeded, and
			// nothing was thrown. Every other case falls through to the pre-execution failure
			// handling below.
			if (resultList != null && resultList.getAllSucceeded() && otherException == null)
			{
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);

				log.debug("\n\n\t\t*** starting EXECUTE (immediate) step for RER [" + rerInfo.getRerId() + "]\n\n...");

				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);

				final AbstractCrnReportExecutionResponse crnReportExecutionResponse;

				final CrnFacade crnFacade = rerInfo.getCrnFacade();

				final CancelHandler cancelHandler = new CancelHandler(rerInfo);
				// A one-element array lets the anonymous closure hand the created ReportInstance
				// back to this method. It stays null until that closure has run.
				final ReportInstance[] reportInstanceHolder = new ReportInstance[1];

				// Shell creation runs as wait-loop work, in its own transaction, while the report
				// executes.
				cancelHandler.addWaitLoopWork(new Closure() {
					@Override
					public void execute(Object aInput) {
						// create the report instance shells while waiting for the report to execute
						txTemplate.execute(new TransactionCallbackWithoutResult() {
							@Override
							protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
								reportInstanceHolder[0] = createReportInstanceShells(rer);
							}
						});
					}
				});

				rerInfo.getReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();

				int primaryWait = 1;
				int secondaryWait = RclEnvironment.getRerDefaultSecondaryWaitThreshold();

				try
				{
					crnReportExecutionResponse = toolkitExecute(
						rerInfo,
						cancelHandler,
						crnFacade,
						primaryWait,
						secondaryWait);

					// Runs any wait-loop work still pending, such as the shell creation above, so
					// reportInstanceHolder[0] is expected to be set before the download step reads
					// it.
					cancelHandler.executeAnyPendingWork();
				}
				catch (Throwable e)
				{
					log.error(e, e);
					// reportInstanceHolder[0] may still be null here. In that case
					// finishedFailedImmediateRer creates the shells itself.
					finishedFailedImmediateRer(rer, rerInfo, reportInstanceHolder[0]);
					handleRerFailed(rerInfo, e, "Exception during report execution");
					return new ExecuteImmediateResult(
						"during execution phase (immediate), exception occurred [" + e.getMessage() + "]",
						e,
						rerInfo);
				}

				if (crnReportExecutionResponse.succeeded())
				{
					log.debug(
						"reportVersionPath for RER ["
								+ rerInfo.getRerId()
								+ "] is ["
								+ crnReportExecutionResponse.getOutputReportVersion()
								+ "]");

					rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
					try
					{
						log.debug("\n\n\t\t*** starting DOWNLOAD (immediate) step for RER ["
								+ rerInfo.getRerId()
								+ "]\n\n...");

						rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);

						final ReportInstance reportInstance = reportInstanceHolder[0];

						log.debug("saving report for RER [" + rerInfo.getRerId() + "]");

						final Set reportOutputs = reportInstance.getReportOutputs();
						// Flat3Map keeps up to three entries in fields and switches to a hash map
						// beyond that. It is keyed by ReportOutput id.
						final IterableMap compressedInfosByOutputId = new Flat3Map(); // <ReportOutputId, CompressedInfo>
						final IterableMap compressedInfosByImageId = new HashedMap(); // <image id, CompressedInfo>

						// The flag is true if the environment says always check charts, or if the
						// modified report reported charts.
						final boolean hasCharts = RclEnvironment.getAlwaysCheckCharts() | rerInfo.getHasCharts();

						if (log.isDebugEnabled())
						{
							log.debug("RER [" + rerInfo.getRerId() + "] hasCharts [" + hasCharts + "]");
						}

						for (Iterator it = reportOutputs.iterator(); it.hasNext();)
						{
							ReportOutput reportOutput = (ReportOutput) it.next();
							downloadSingleReportOutput(
								rerInfo,
								(CrnReportExecutionResponse) crnReportExecutionResponse,
								compressedInfosByOutputId,
								compressedInfosByImageId,
								hasCharts,
								reportOutput);
						}

						log.debug("Finished download to file system for RER [" + rerInfo.getRerId() + "]");

						// for HTML / HTMLFragment, save the chart images to the DB eagerly
						if ((OutputFormatEnum.HTML.equals(aImmediateViewFormat) || OutputFormatEnum.HTMLFragment
								.equals(aImmediateViewFormat)) && hasCharts)
						{
							for (MapIterator mapIterator = compressedInfosByOutputId.mapIterator(); mapIterator
									.hasNext();)
							{
								Long reportOutputId = (Long) mapIterator.next();
								CompressedInfo eachCompressedInfo = (CompressedInfo) mapIterator.getValue();
								if (eachCompressedInfo.getImageMatches().size() != 0)
								{
									for (Iterator imageMatchItor = eachCompressedInfo.getImageMatches()
											.iterator(); imageMatchItor.hasNext();)
									{
										final ImageMatch imageMatch = (ImageMatch) imageMatchItor.next();

										log.debug(
											"*** eagerly saving chart image to DB, for rer ["
													+ rerInfo.getRerId()
													+ "], image ["
													+ imageMatch.getId()
													+ "]");

										// From here eachCompressedInfo holds the image's own
										// compressed data, looked up by image id, not the output's
										// entry. The match iterator was taken beforehand, so
										// reassigning the variable does not disturb the loop.
										eachCompressedInfo = (CompressedInfo) compressedInfosByImageId
												.get(imageMatch.getId());
										saveAttachmentToDb(eachCompressedInfo, reportOutputId, imageMatch);
									}
								}
							}
						}

						// This is the compressed output for the requested immediate view format,
						// whose file and sizes go into the result.
						CompressedInfo compressedInfo = (CompressedInfo) compressedInfosByOutputId.get(reportInstance
								.getReportOutput(aImmediateViewFormat).getId());

						// detach the RER objects before handing them to the finisher
						detachFromHibernateSession(session, rer, reportInstance);

						getExecuteImmediateFinisherPool().execute(
							new ExecuteImmediateFinisher(
								aImmediateViewFormat,
								rer,
								rerInfo,
								reportInstance,
								crnReportExecutionResponse,
								compressedInfosByOutputId,
								compressedInfosByImageId,
								anObserver));

						return ExecuteImmediateResult.createResultForNonReuseScenario(
							compressedInfo.getCompressedFile(),
							compressedInfo.getCompressedSize(),
							compressedInfo.getOriginalSize(),
							rerInfo);
					}
					catch (Throwable e)
					{
						log.error(e, e);
						finishedFailedImmediateRer(rer, rerInfo, reportInstanceHolder[0]);
						handleRerFailed(rerInfo, e, "Exception during download");
						return new ExecuteImmediateResult(
							"during <partial> download phase (immediate), exception occurred [" + e.getMessage() + "]",
							e,
							rerInfo);
					}
				}
				else if (crnReportExecutionResponse.wasCancelled())
				{
					log.debug("response was null, rer [" + rerInfo.getRerId() + "] must've been cancelled...");
					finishedFailedImmediateRer(rer, rerInfo, reportInstanceHolder[0]);
					handleRerCancelled(rerInfo);
					// The failure code tells an observer cancel apart from a timeout cancel.
					int cancelFailureCode = crnReportExecutionResponse.wasCancelledByObserver()
						? ExecuteImmediateResult.FailureCode.RER_WAS_CANCELLED_BY_OBSERVER
						: ExecuteImmediateResult.FailureCode.RER_WAS_CANCELLED_DUE_TO_TIMEOUT;
					return new ExecuteImmediateResult(
						"during execution phase (immediate), RER was cancelled",
						cancelFailureCode,
						rerInfo);
				}
				else
				{
					log.warn("TODO: handle failureCode of type [" + crnReportExecutionResponse.getFailureCode()
							+ "], failureReason ["
							+ crnReportExecutionResponse.getFailureReason()
							+ "]");

					throw new RuntimeException("not implemented: handle failureCode of type ["
							+ crnReportExecutionResponse.getFailureCode()
							+ "], failureReason ["
							+ crnReportExecutionResponse.getFailureReason()
							+ "]");
				}
			}
			finishedFailedImmediateRer(rer, rerInfo, null);

			// A caught exception takes precedence, then the first processor exception. When both
			// are null, the result carries PRE_EXECUTION_PROCESSOR_FAILED instead of an exception.
			Throwable exception = otherException != null
				? otherException
				: (resultList != null ? resultList.getFirstException() : null);

			handleRerFailed(rerInfo, exception, "Pre-Execution Failure");

			return exception == null

				? new ExecuteImmediateResult(
					"Pre-execution processor returned failure code",
					ExecuteImmediateResult.FailureCode.PRE_EXECUTION_PROCESSOR_FAILED,
					rerInfo)

				: new ExecuteImmediateResult("Pre-execution processor exception", exception, rerInfo);
		}
	}

	/**
	 * Persists a failed or cancelled RER in its own transaction, using the status and times held
	 * by rerInfo. Report instance shells are created when none exist yet, so a failed RER still
	 * gets them.
	 */
	private void finishedFailedImmediateRer(
		final ReportExecutionRequest aRer,
		final ReportExecutionRequestInfo aRerInfo,
		final ReportInstance aReportInstance)
	{
		final TransactionTemplate transactionTemplate = getNewTransactionTemplate();

		copyUpdatedFieldsFromRerInfoToRer(aRerInfo, aRer);

		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			public void doInTransactionWithoutResult(TransactionStatus aStatus) {
				reportExecutionRequestDao.update(aRer);
				if (aReportInstance == null)
				{
					createReportInstanceShells(aRer);
				}
			}
		});
	}

	/**
	 * During execution rerInfo carries the current status, transition times, reuse data and
	 * package path. These are copied onto the entity before it is written.
	 */
	private void copyUpdatedFieldsFromRerInfoToRer(ReportExecutionRequestInfo aRerInfo, ReportExecutionRequest aRer) {
		aRer.setTransitionTimes(aRerInfo.getTransitionTimes());
		aRer.setStatus(aRerInfo.getStatus());
		aRer.setReUseHashCode(aRerInfo.getReUseHashCode());
		aRer.setReUseRerId(aRerInfo.getReUseRerId());
		aRer.setPackagePath(aRerInfo.getPackagePath());
	}

	/**
	 * Evicts the RER and the objects reached from it from this session before it is handed to the
	 * finisher pool. For a CompositeReport target, only the target itself is evicted, not a target
	 * report or its folder.
	 */
	private void detachFromHibernateSession(Session aSession, ReportExecutionRequest aRer, ReportInstance aReportInstance)
	{
		log.debug("detaching RER [" + aRer.getId() + "] from current hibernate session");

		aSession.evict(aRer);
		aSession.evict(aRer.getParentFolder());
		aSession.evict(aRer.getTarget());
		if (!(aRer.getTarget() instanceof CompositeReport))
		{
			if (aRer.getTarget().getTargetReport() != null)
			{
				Report targetReport = aRer.getTarget().getTargetReport();

				aSession.evict(targetReport.getPermittedRoles());
				aSession.evict(targetReport);

				aSession.evict(targetReport.getParentFolder().getPermittedRoles());
				aSession.evict(targetReport.getParentFolder());
			}
		}

		if (aReportInstance != null)
			aSession.evict(aReportInstance);
	}

	/**
	 * Reassociates detached objects with the session using LockOptions.NONE, which takes no
	 * database lock.
	 */
	private void reAttachToHibernateSession(Session aSession, ReportExecutionRequest aRer, ReportInstance aReportInstance)
	{
		aSession.buildLockRequest(LockOptions.NONE).lock(aRer);
		if (aReportInstance != null)
			aSession.buildLockRequest(LockOptions.NONE).lock(aReportInstance);
	}

	protected CancelHandler getCancelHandler(ReportExecutionRequestInfo aRerInfo) {
		return new CancelHandler(aRerInfo);
	}
}
