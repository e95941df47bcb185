/*
 * Creates report execution requests (RERs) for stored reports, anonymous specs, drill-throughs and
 * re-runs, saves them, and moves each one through JMS queues. submitRequest posts to the
 * pre-execution queue. doPreExecuteStep runs the pre-execution processors, doExecuteStep runs the
 * report on the CRN server, doDownloadStep gzips the outputs and their chart images into local
 * temp files and stores them in the database, and doPostExecuteStep runs the post processors and
 * records the final status. Each step first writes the new status in its own transaction and reads
 * a failed status update as a cancellation. executeImmediate runs pre-execution, execution and
 * download on the calling thread and passes storage and post-processing to a shared static thread
 * pool. The service also builds statistics, answers status and error queries, builds prompt
 * screens and sends cache-flush and temp-cleanup commands to every cluster node.
 */
package com.zennoza.rcl.service.impl;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.dao.IAnonymousReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportGroupDao;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.core.dao.ISoftLinkDao;
import com.zennoza.rcl.crn.AbstractCrnObject;
import com.zennoza.rcl.crn.CrnProperties;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IReportExecutionRequestCleanupPolicy;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.results.DeleteResult;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.stats.IRerCharacteristicExtractor;
import com.zennoza.rcl.stats.RerStatistic;
import com.zennoza.rcl.stats.dao.IRerStatisticDao;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.FlushMode;
import org.hibernate.Session;
import org.springframework.jms.core.JmsOperations;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.ContentStoreNode;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnReportView;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.ICognosDispatcher;
import com.zennoza.rcl.crn.config.ICognosGateway;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithmCriteria;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.service.results.LaunchReportResult;
import com.zennoza.rcl.service.results.SubmitRequestResult;
import com.zennoza.rcl.value.CognosViewerLaunchInfo;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import com.zennoza.rcl.core.ArchivalDeliveryPreference;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.DataSourceSet;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.Report;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.archive.ArchiveDestination;
import com.zennoza.rcl.crn.archive.ArchiveInstruction;
import com.zennoza.rcl.crn.archive.IArchiveInstruction;
import com.zennoza.rcl.reportservice.DrillThroughRequest;
import com.zennoza.rcl.service.results.SubmitDrillThroughRequestResult;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collection;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import com.zennoza.rcl.DbTypeEnum;
import com.zennoza.rcl.core.LaunchTypeEnum;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.crn.CrnPolicySet;
import com.zennoza.rcl.reportservice.IRerReUseAlgorithm;
import com.zennoza.rcl.reportservice.ReUseAlgorithmCache;
import com.zennoza.rcl.reportservice.ReportOutputSummary;
import com.zennoza.rcl.reportservice.ReuseAlgorithmDeclaration;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import com.zennoza.ftl.util.Holder;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.PagedCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ReportOutputReference;
import com.zennoza.rcl.reportservice.ReportExecutionPagingStatusEnum;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.exception.QueryMultipleDeserializationException;
import com.zalvaza.io.ImageMatch;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import org.apache.commons.collections.Closure;
import org.dom4j.Element;
import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.DirectoryBurstGroupSelector;
import com.zennoza.rcl.reportservice.EmailBurstGroupSelector;
import com.zennoza.rcl.reportservice.IBurstGroupSelector;
import com.zennoza.rcl.reportservice.QueryRerStatusResult;
import com.zennoza.rcl.reportservice.ReportExecutionRequestDetails;
import com.zennoza.rcl.reportservice.ReportExecutionRequestError;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.service.ParameterValueCache;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.service.events.RerFinishedEvent;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.crn.CrnReportExecutionBurstResponse;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.crn.ResponseKey;
import com.zennoza.rcl.crn.RunSpecificationReportExecutionResponse;
import com.zennoza.rcl.crn.metadata.AbstractMetaDataVisitor;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.Level;
import com.zennoza.rcl.crn.metadata.Member;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.security.RclAuthentication;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import org.apache.commons.collections.IterableMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.Flat3Map;
import org.apache.commons.collections.map.HashedMap;
import com.zennoza.ftl.util.io.PdfStreamProcessor;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.crn.SdkCrnDataInputStream;
import com.zennoza.rcl.events.CleanupRerTempFilesCommand;
import com.zennoza.rcl.service.IRerOutputExecutionProcessor;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.RerExecutionProcessorCache;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zalvaza.io.ImageLocalizingOutputStream;
import com.zalvaza.io.ImageMatchCollector;
import java.util.Calendar;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.io.output.CountingOutputStream;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.events.FlushCrnProxyCacheCommand;
import com.zennoza.rcl.events.FlushParamValueCacheCommand;
import com.zennoza.rcl.events.FlushReferenceDataCacheCommand;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.service.IRerPostExecutionProcessor;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;
import java.io.Serializable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import com.zennoza.rcl.service.IExecuteImmediateObserver;
import org.hibernate.LockOptions;

/**
 * Report Service is responsible for managing access to Reports.
 *
 * Submits report execution requests and runs their pre-execute step, which hands each request on
 * to the execution queue or the post-execution queue.
 *
 * Spring service that builds prompt screens for reports and moves finished report outputs, with
 * any chart images found in them, from the CRN server into the database through local compressed
 * temp files.
 */
@Service
public class ReportService implements IReportServiceInternal {
	final static Log log=LogFactory.getLog(ReportService.class);

	private static final String MSG_FAILED_DURING_POST_EXECUTION="Post-Execution Failure";
	private static final String MSG_FAILED_DURING_PRE_EXECUTION="Pre-Execution Failure";
	private static final String MSG_FAILED_DURING_EXECUTION= "Exception during report execution";
	private static final String MSG_FAILED_DURING_DOWNLOAD= "Exception during download";

	/**
	 * Starting value of the cleanup list in doDownloadStep, so its finally block iterates an empty
	 * list when the download produced no files; that method replaces the reference rather than
	 * adding to this list.
	 */
	private static final ArrayList<CompressedInfo> EMPTY_COMPRESSED_INFO_LIST=new ArrayList<>(0);

	private IContentFolderDao contentFolderDao;
	private IReportGroupDao reportGroupDao;
	private IReportProfileDao reportProfileDao;
	private IReportDao reportDao;
	private IReportExecutionRequestDao reportExecutionRequestDao;
	private IReportInstanceDao reportInstanceDao;
	private IReportOutputDataDao reportOutputDataDao;
	private IReportOutputAttachmentDao reportOutputAttachmentDao;
	private IReportInstanceSummaryDao reportInstanceSummaryDao;
	private IReportExecutionRequestSummaryDao reportExecutionRequestSummaryDao;
	private ISoftLinkDao softLinkDao;
	private IAnonymousReportDao anonymousReportDao;
	IReportExecutionRequestErrorDao reportExecutionRequestErrorDao;
	private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
	/**
	 * Delegate that cleanUpOldReportInstances hands the whole cleanup job to.
	 */
	private IReportExecutionRequestCleanupPolicy requestCleanupPolicy;
	private IReportExecutionStatisticDao reportExecutionStatisticDao;
	private IRerProcessorChainDao rerProcessorChainDao;
	private IRerStatisticDao rerStatisticDao;
	/**
	 * Held only so getScheduleOwnerStrat can return it to callers of the service interface.
	 */
	private IScheduleOwnerStrategy scheduleOwnerStrat;
	/**
	 * Runs a command object on every node of the cluster; used for the cluster-wide temp-file
	 * cleanup and for each cache flush.
	 */
	private IClusterService clusterService;
	private IRclUserDao userDao;
	/**
	 * Receives the user-facing error text from handleRerFailed, except for RERs whose target is an
	 * anonymous report.
	 */
	private IRclMessageDao messageDao;

	private JmsOperations jmsTemplate;

	/**
	 * Receives one ReportExecutionRequestMessage from submitRequest for each request that saved
	 * successfully; getPreExecuteDestinationName chooses the concrete destination for each RER.
	 */
	private JmsOperations preExecutionQueue;
	/**
	 * Fed by doPreExecuteStep once pre-execution succeeds, and by doDownloadStep when output
	 * validation fails and the report has to run again.
	 */
	private JmsOperations executionQueue;
	/**
	 * Fed by doExecuteStep for non-paged results that did not come back inline; the message
	 * carries the CRN response so doDownloadStep can fetch the outputs.
	 */
	private JmsOperations downloadQueue;
	/**
	 * Fed from three places: pre-execution when earlier output is reused, execution for paged runs
	 * whose pages are already stored, and download after the outputs are stored.
	 */
	private JmsOperations postExecutionQueue;
	/**
	 * Destination of the RerFinishedEvent sent when an RER finishes, fails or is cancelled.
	 */
	private JmsOperations reportEventsTopic;
	/**
	 * Applied to every message this service sends to the four step queues.
	 */
	private MessagePostProcessor rerMessagePostProcessor;
	/**
	 * Static, so all instances share one pool; getExecuteImmediateFinisherPool creates it lazily
	 * under the class lock.
	 */
	private static Executor executeImmediateFinisherPool;


	/**
	 * Builds the property list for content-store queries: every property AbstractCrnObject asks
	 * for, plus search path and format. validateOutputAsExpected needs both: the format finds the
	 * matching output reference and the search path replaces that reference's path.
	 */
	public static final CrnProperties getPathAndFormat(ICognosSession aCognosSession)
	{
		IPropEnumFactory propEnum= aCognosSession.getFactory().propEnum();
		return
			AbstractCrnObject.getAllProperties(aCognosSession)
							.add(
								new IPropEnum[] {
								 propEnum.SearchPath()
								,propEnum.Format()
								}
								);
	}

	public IRerStatisticDao getRerStatisticDao() {
		return rerStatisticDao;
	}

	public void setRerStatisticDao(IRerStatisticDao aRerStatisticDao) {
		rerStatisticDao = aRerStatisticDao;
	}

	/**
	 * Sets the computed marker of all RERs to null in one bulk update, then deletes the statistic
	 * of each RER returned by selectAll, one transaction per RER. Rebuilding is left to
	 * buildRerStats.
	 */
	@Override
	@Transactional
	public void resetRerStats() {
		List<ReportExecutionRequest> rers=reportExecutionRequestDao.selectAll();
		log.info("Reseting statistics for all Report Execution Requests");
		reportExecutionRequestDao.updateStatsComputedToNull();
		for (ReportExecutionRequest rer:rers) {
			deleteSingleRerStatistic(rer.getId());
		}
		log.info("Completed statistics reset");
	}

	/**
	 * Deletes one RER's statistic in a REQUIRES_NEW transaction, so each delete commits on its own
	 * and stays committed even if a later delete in resetRerStats throws.
	 */
	private void deleteSingleRerStatistic(Long aRerId) {
		// Copied into a final local so the anonymous callback below can capture it.
		final Long rerId=aRerId;

		// FlushMode.COMMIT stops Hibernate from flushing the shared session before each query; the
		// session is flushed only when its transaction commits.
		Session session= this.reportProfileDao.getHibernateSession();
		session.setFlushMode(FlushMode.COMMIT);

		// each statistic is deleted in its own transaction
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(
				TransactionTemplate.PROPAGATION_REQUIRES_NEW
			);

		transactionTemplate.execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction(TransactionStatus status) {
					rerStatisticDao.delete(rerId);
					return Boolean.TRUE;
				}});


	}

	/**
	 * Builds a statistic for each RER id that findUncomputedRer returns. The extractor is resolved
	 * once for the whole run. Each statistic is saved in its own REQUIRES_NEW transaction. A
	 * failure for one id is logged, and the loop moves on to the next id.
	 */
	@Override
	@Transactional
	public void buildRerStats() {
		StopWatch timer=new StopWatch();
		timer.start();

		// Unchecked cast; the DAO result is treated as a list of RER ids.
		List<Long> rerIds=(List<Long>) reportExecutionRequestDao.findUncomputedRer();

		// Null when no extractor class is configured. A configured class that fails to load throws
		// here, before any statistic is built.
		IRerCharacteristicExtractor rerCharExtractor= getRerStatsCharacteristicExtractor();

		log.info("Computing statistics on ["+rerIds.size()
				+"] RER's, IRerCharacteristicExtractor is ["
				+(rerCharExtractor != null ?  rerCharExtractor.getClass().getName() : "null") + "]"
				);

		// One timestamp for the whole run, written as the compiled time of every RER processed in
		// it.
		Date date=new Date();
		Session session= this.reportProfileDao.getHibernateSession();
		// With MANUAL flush mode the session is flushed only by the explicit calls below, and
		// clear() then drops the entities loaded so far.
		session.setFlushMode(FlushMode.MANUAL);
		int i=0;
		// Batch size from a system property, default 10. It is used as a divisor, so it must be a
		// positive integer; a non-numeric value throws NumberFormatException before the loop
		// starts.
		int flushAfterEveryN=Integer.parseInt(System.getProperty("rcl.rer.stats.flushAfterEveryN","10"));


		for (Long eachId:rerIds) {
			try {

				buildSingleRerStatistic(date,eachId,rerCharExtractor);

				// Counts only successful builds, because the increment comes after the call that
				// may throw.
				i++;
				// Example: with the default of 10 and 25 successful builds, the session is flushed
				// and cleared after the 10th and the 20th; the last 5 are handled by the final
				// flush after the loop.
				if (i % flushAfterEveryN == 0){
						log.debug("flushing session after ["+i+"] stats");
						session.flush();
						session.clear();
						}
			}
			catch (Exception e) {
				log.error("failed to build stats for RER ["+eachId+"], exception was ["+e.getMessage()+"]",e);
			}
		}

		// Final flush and clear for whatever was built after the last multiple of
		// flushAfterEveryN.
		session.flush();
		session.clear();

		timer.stop();

		log.info("Completed building RER stats, total time taken was ["+timer+"]");
	}


	/**
	 * Reads the extractor class name from the system property
	 * rcl.rer.stats.characteristicExtractor; unset or empty gives null. Otherwise the class is
	 * loaded and initialised through the customer environment's class loader for dynamic classes
	 * and created with its no-argument constructor. Any Throwable is logged and rethrown wrapped
	 * in a RuntimeException.
	 */
	private IRerCharacteristicExtractor getRerStatsCharacteristicExtractor() {
		String extractorClassname=System.getProperty("rcl.rer.stats.characteristicExtractor");

		IRerCharacteristicExtractor rerCharExtractor=null;
		if (extractorClassname!=null && extractorClassname.length()>0) {
			try {
				// The class loader comes from the rclCustomerEnvironment bean rather than from
				// this class.
				IRclCustomerEnvironment customerEnv= (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");

				rerCharExtractor= (IRerCharacteristicExtractor) Class.forName( extractorClassname
					, true
					, customerEnv.getClassLoaderForDynamicClasses()
					).newInstance();
			}
			catch (Throwable e) {
				log.error("failed to load class ["+extractorClassname+"], ex was ["+e.getMessage()+"]",e);
				throw new RuntimeException(e);
			}
		}
		return rerCharExtractor;
	}

	/**
	 * Used by the eager-statistics paths. It resolves the extractor again on every call, so each
	 * call reads the system property anew.
	 */
	private void buildSingleRerStatistic(Date aDate, Long aRerId) {
		buildSingleRerStatistic(new Date(),aRerId,getRerStatsCharacteristicExtractor());
	}

	/**
	 * Loads the RER and its instance summary, builds a RerStatistic from them with the given
	 * extractor, saves it and stamps the RER's compiled time with aDate. REQUIRES_NEW commits this
	 * apart from any transaction the caller holds. A missing RER makes rer.getId() throw;
	 * buildRerStats catches and logs that.
	 */
	private void buildSingleRerStatistic(Date aDate, final Long aRerId, final IRerCharacteristicExtractor aRerCharacteristicExtractor) {
		final Date date=aDate;

		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(
				TransactionTemplate.PROPAGATION_REQUIRES_NEW
			);

		transactionTemplate.execute(
			new TransactionCallback() {

				@Override
				public Object doInTransaction(TransactionStatus status) {
					ReportExecutionRequest rer= reportExecutionRequestDao.selectById(aRerId);

					RerStatistic rerStat=new RerStatistic(rer
							, reportInstanceSummaryDao.selectByRerId(rer.getId())
							, aRerCharacteristicExtractor);

					rerStatisticDao.save(rerStat);
					reportExecutionRequestDao.updateStatsCompiledTime(rer.getId(),date);
					return Boolean.TRUE;
				}});

	}

	public IReportExecutionStatisticDao getReportExecutionStatisticDao() {
		return reportExecutionStatisticDao;
	}
	public void setReportExecutionStatisticDao(
			IReportExecutionStatisticDao aReportExecutionStatisticDao) {
		reportExecutionStatisticDao = aReportExecutionStatisticDao;
	}

	/**
	 * The folder id, target id and target type together pick the request; the DAO decides what
	 * counts as successful.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(Long aParentFolderId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
		return reportExecutionRequestDao.selectLatestSuccessful(aParentFolderId,aTargetId,aTargetType);
	}

	@Override
	@Transactional
	public List selectAllSuccessfulReportExecutionRequests(Long aParentFolderId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
		return reportExecutionRequestDao.selectAllSuccessful(aParentFolderId,aTargetId,aTargetType);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestSuccessfulReportExecutionRequest(String aParentPath, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
		ReportExecutionRequestFolder reportExecutionRequestFolder= reportExecutionRequestFolderDao.selectByPath(aParentPath);

		if (reportExecutionRequestFolder==null) {
			log.info("No folder found with path ["+aParentPath +"]; will return empty null");
			return null;
		}

		return reportExecutionRequestDao.selectLatestSuccessful(reportExecutionRequestFolder.getId(),aTargetId,aTargetType);
	}
	/**
	 * Looks up the profile by path, then delegates to the folder-path overload with the target
	 * type fixed to REPORT_PROFILE. A missing profile or a missing folder both give null.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestByProfile(String aParentPath, String aProfilePath) {
		ReportProfile reportProfile= reportProfileDao.selectByPath(aProfilePath);

		if (reportProfile==null) {
			log.info("No profile found with path ["+aProfilePath +"]; will return null");
			return null;
		}

		return getLatestSuccessfulReportExecutionRequest(aParentPath,reportProfile.getId(),ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE);
	}


	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestFromFolder(Long anExcutedFromFolderId, Long aUserId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
		return reportExecutionRequestDao.selectLatestSuccessfulFromFolder(anExcutedFromFolderId, aUserId, aTargetId, aTargetType);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionStatusEnum getLatestReportExecutionRequestStatus(String aRerFolderPath, Long aTargetId) {

		// An unknown folder path returns null before the id-based overload is reached.
		ReportExecutionRequestFolder reportExecutionRequestFolder= reportExecutionRequestFolderDao.selectByPath(aRerFolderPath);

		if (reportExecutionRequestFolder==null) {
			log.info("No folder found with path ["+aRerFolderPath +"]; will return empty null");
			return null;
		}

		return getLatestReportExecutionRequestStatus(reportExecutionRequestFolder.getId(),aTargetId);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionStatusEnum getLatestReportExecutionRequestStatus(Long aParentFolderId, Long aTargetId) {
		return reportExecutionRequestDao.getLatestRERStatus(aParentFolderId,aTargetId);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportExecutionStatusEnum getLatestReportExecutionRequestStatusByScheduleId(Long aScheduleId, Long aTargetId) {
		return reportExecutionRequestDao.getLatestRERStatusByScheduleId(aScheduleId, aTargetId);
	}

	@Override
	@Transactional(readOnly=true)
	public ReportInstance getReportInstance(Long aReportInstanceId) {
		return this.reportInstanceDao.selectById(aReportInstanceId);
	}
	@Override
	@Transactional(readOnly=true)
	public List getReportInstances(Long[] aReportInstanceIds) {
		return this.reportInstanceDao.selectByIds(aReportInstanceIds);
	}


	/**
	 * Wraps the single id in a one-element array, reuses the batch lookup and returns its first
	 * element, or null when nothing matched.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportInstance getReportInstanceFromReportExecutionRequestId(Long aRerId, boolean aWillView) {

		List result=getReportInstancesFromReportExecutionRequestIds(new Long[] {aRerId},aWillView);
		return (ReportInstance) ((result!=null && result.size() > 0) ?  result.get(0) : null);
	}

	@Override
	@Transactional(readOnly=true)
	public List getReportInstancesFromReportExecutionRequestIds(Long[] aRerIds, boolean aWillView){
		return this.reportInstanceDao.selectByReportExecutionRequestIds(aRerIds);
	}

	@Override
	@Transactional(readOnly=true)
	public List getRequests(String aLogon) {
		return this.reportExecutionRequestDao.selectForUser(aLogon);
	}

	/**
	 * Deletes all given requests in one DAO call. Returns one DeleteResult per id, in input order,
	 * each with an empty message.
	 */
	@Override
	@Transactional
	public DeleteResult[] deleteRequests(Long[] aRequests) {
		this.reportExecutionRequestDao.deleteRequests( aRequests);
		DeleteResult[] results= new DeleteResult[aRequests.length];
		int count=0;
		for (Long eachRequest: aRequests) {
			results[count++]= new DeleteResult( eachRequest,"");
		}
		return results;
	}
	/**
	 * Sets the requests to CANCELLED before marking them deleted. CancelHandler's polling compares
	 * the stored status with CANCELLED, so a request that is still executing can stop.
	 */
	@Override
	@Transactional
	public DeleteResult[] markRequestsAsDeleted(Long[] aRequests) {
		this.cancelReportExecutionRequests(aRequests);
		this.reportExecutionRequestDao.markAsDeleted( aRequests);
		DeleteResult[] results= new DeleteResult[aRequests.length];
		int count=0;
		for (Long eachRequest: aRequests) {
			results[count++]= new DeleteResult( eachRequest,"");
		}
		return results;
	}

	@Override
	@Transactional
	public void undeleteRequests(Long[] aRequests) {
		this.reportExecutionRequestDao.undelete( aRequests);
	}

	@Override
	@Transactional
	public List selectAnonymousReportsByReportProfileId(Long aProfileId) {
		return this.anonymousReportDao.selectByProfileId(aProfileId);
	}

	@Override
	@Transactional
	public void saveAnonymousReports(List anAnonymousReportsList) {
		this.anonymousReportDao.saveAll(anAnonymousReportsList);
	}

	@Override
	@Transactional
	public void saveAnonymousReport(AnonymousReport anAnonymousReport) {
		this.anonymousReportDao.saveOrUpdate(anAnonymousReport);
	}

	/**
	 * Builds "reportService.preExecute.queue." plus the RER's own pre-execute queue name, or
	 * "default" when that name is null or empty. Example: a queue name of "big" routes to
	 * "reportService.preExecute.queue.big".
	 */
	private String getPreExecuteDestinationName(ReportExecutionRequestInfo aRerInfo) {
		String destName=	"reportService.preExecute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getPreExecuteQueueName()) ? "default" : aRerInfo.getPreExecuteQueueName()) ;
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] preExecution -> ["+destName +"]");
		return destName;
	}
	/**
	 * Same pattern for execution; an empty name gives "reportService.execute.queue.default".
	 */
	private String getExecuteDestinationName(ReportExecutionRequestInfo aRerInfo) {
		String destName= "reportService.execute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getExecuteQueueName()) ? "default" : aRerInfo.getExecuteQueueName()) ;
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] execution -> ["+destName +"]");
		return destName;
	}

	/**
	 * Same pattern for download, using the RER's download queue name.
	 */
	private String getDownloadDestinationName(ReportExecutionRequestInfo aRerInfo) {
		String destName=	"reportService.download.queue."
				+ (StringUtils.isEmpty(aRerInfo.getDownloadQueueName()) ? "default" : aRerInfo.getDownloadQueueName());
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] download -> ["+destName +"]");
		return destName;
	}
	/**
	 * Same pattern for post-execution, using the RER's post-execute queue name.
	 */
	private String getPostExecutionDestinationName(ReportExecutionRequestInfo aRerInfo) {
		String destName=	"reportService.postExecute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getPostExecuteQueueName()) ? "default" : aRerInfo.getPostExecuteQueueName());
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] postExecute -> ["+destName +"]");
		return destName;
	}

	/**
	 * Scheduled runs write into the owner's root private RER folder, are typed SCHEDULED with
	 * origin "adf.scheduler", and carry the schedule and scheduled-execution ids; the client id
	 * stays null.
	 */
	@Override
	@Transactional
	public LaunchReportsResult launchScheduledReports(Long[] aTargetIds ,IRclUser aForUser, RclSessionContext aRclSessionContext, Long aScheduleId, Long aScheduledExecutionId) {
		return launchReports(
			 aTargetIds
			,aForUser.getRootPrivateRerFolderPath()
			,null
			,aForUser
			,aRclSessionContext
			,ReportExecutionTypeEnum.SCHEDULED
			,"adf.scheduler"
			,null // scheduled reports shouldn't be linked to an immediate request
			,aScheduleId
			, aScheduledExecutionId
			);
	}
	/**
	 * Shorthand with no override inputs. It and the overloads below each pass null for the next
	 * missing argument until the full launchReports is reached.
	 */
	@Override
	@Transactional
	public LaunchReportsResult launchReports(Long[] aTargetIds, IRclUser aForUser) {
		return launchReports(aTargetIds,null,aForUser);
	}
	@Override
	@Transactional
	public LaunchReportsResult launchReports(Long[] aTargetIds,  ReportExecutionInputs aOverrideRei,IRclUser aForUser) {
		return launchReports(aTargetIds,null,aOverrideRei,aForUser);
	}

	@Override
	@Transactional
	public LaunchReportsResult launchReports(Long[] aTargetIds, String aRerOutputFolderPath, ReportExecutionInputs aOverrideRei,IRclUser aForUser) {
		return launchReports(aTargetIds,aRerOutputFolderPath,aOverrideRei, aForUser,null);
	}

	@Override
	@Transactional
	public LaunchReportsResult launchReports(Long[] aTargetIds, String aRerOutputFolderPath, ReportExecutionInputs aOverrideRei,IRclUser aForUser, RclSessionContext aRclSessionContext) {
		// Reaches the full overload with no execution type, origin "default", and null client,
		// schedule and scheduled-execution ids.
		return launchReports(aTargetIds,aRerOutputFolderPath,aOverrideRei,aForUser,aRclSessionContext,null,"default",null,null,null);
	}

    /**
     * Uses no queue step. The RER gets every transition from PENDING_PRE_EXECUTION to
     * POST_EXECUTION stamped at once and is saved to obtain an id, and a report view named after
     * that id is saved in the content store. FINISHED is stamped before the first save unless
     * stats are gathered during quick launch. In that case FINISHED is stamped and saved after the
     * view exists, and a new ReportInstanceSummary is saved with it.
     */
    @Override
    public CognosViewerLaunchInfo quickLaunchReport(AbstractExecutableContentNode aTargetNode, ReportExecutionInputs aRei, IRclUser aForUser,
        RclSessionContext aRclSessionContext)
    {
        /*
         * The rer is not queued here; the report is launched immediately and the info that the web-tier can use to setup the cognos iframe is sent back.
         */
        ReportExecutionRequest rer = new ReportExecutionRequest(aTargetNode.getRerFolder(), aForUser, aTargetNode, aRclSessionContext.getRclLocale(), null);
        // set all our timings...
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
        rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.POST_EXECUTION);
        // Decides when FINISHED is stamped: before the first save when false, after the report
        // view has been saved when true.
        boolean gatherStats = RclEnvironment.isGatherStatsDuringQuickLaunch();
        if (!gatherStats)
            rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FINISHED);

        // flush it to the database, so we have an rerId for the ri and RV
        reportExecutionRequestDao.saveOrUpdate(rer);

        // do this *after* it is persisted
        rer.setReportExecutionInputs(aRei);

        // now create our launch info
        CognosViewerLaunchInfo info = new CognosViewerLaunchInfo();
        IRclCustomerEnvironment customerEnv = (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
        // Called after saveOrUpdate and setReportExecutionInputs, so it works on a saved RER that
        // already holds aRei.
        customerEnv.ensureMinimalRei(rer);

        info.setRerId(rer.getId());
        info.setRerStatus(ReportExecutionStatusEnum.FINISHED);
        // The passport id comes from the user's facade, while the gateway URI comes from the RER's
        // routing decision, so the RER must have a routing decision by this point.
        info.setCamPassportId(aForUser.getCrnFacade().getCamPassportId());
        info.setLocale(aRei.getOutputLocale().getLocale());
        info.setGatewayUri(rer.getRoutingDecision().getCognosGateway().getEndpoint());

        // Get the single output format for this report.
        String outputFormat = OutputFormatEnum.HTML.getCognosValue();
        // HTML is the default format. When HTML is disabled the loop keeps overwriting, so the
        // last enabled preference returned wins. For example, if PDF and then CSV come back
        // enabled, the viewer gets CSV's value. With nothing enabled, HTML's value stays.
        if (!aRei.getOutputPreferences().getHtmlPreference().getIsEnabled())
        {
            /* @formatter:off */
            for (OutputPreference eachOutputPreference : aRei.getOutputPreferences().getEnabledOutputPreferences()) {
                outputFormat = eachOutputPreference.getOutputFormat().getCognosValue();
            }
            /* @formatter:on */
        }

        info.setOutputFormat(outputFormat);

        //@formatter:off
        String reportName =
              (RclEnvironment.isIncludeReportInReportName() ? aTargetNode.getName(RclLocaleCache.getSystemDefaultLocale()) + "-" : "")
            + (RclEnvironment.isIncludeServerInReportName() ? Util.getLocalHostNameFromCache() + "-" : "")
            + (RclEnvironment.isIncludeUsernameInReportName() ? aForUser.getLogon() + "-" : "")
            + (RclEnvironment.isIncludeRunDateInReportName()  ? new SimpleDateFormat(RclEnvironment.getReportNameRunDateFormat()).format(new Date()) + "-" : "")
            + rer.getId();
        //@formatter:on

        // Each run gets its own report view, named with the rer id.
        ContentStorePath modifiedReportPath = new ContentStorePath("~~/reportView[@name='" + reportName + "']");
        // Setting up the Report View report that hosts the actual report object behind the scenes
        CrnReportView reportView = new CrnReportView(modifiedReportPath, aForUser.getCrnFacade());
        // The view points at the real report and carries the parameter set, and is saved with the
        // Replace update action. Its name, built above from optional parts that each end in "-",
        // always ends with the RER id. Example: with only the username flag on, user "user1" and
        // RER 42, the name is "user1-42".
        reportView.setTargetReportPath(aTargetNode.getContentStorePath());
        ReportParameterSet reportParameterSet = aRei.getParameterSet();
        reportView.setParameterSet(reportParameterSet.asCrnParameterSet());
        reportView.saveToContentStore(aForUser.getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
        info.setModifiedReportPath(reportView.getSearchPath());

        // Now, if we're gathering stats, let's flush the ri to the database
        if (gatherStats)
        {
            // Reached only when gathering stats, so the time up to FINISHED includes saving the
            // report view.
            rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FINISHED);
            reportExecutionRequestDao.saveOrUpdate(rer);

            // Only this path creates the summary; otherwise a quick-launch RER gets no instance
            // summary here.
            ReportInstanceSummary reportInstanceSummary = new ReportInstanceSummary(rer.getId());
            reportInstanceSummary.initializeFromReportExecutionRequest(rer);
            reportInstanceSummaryDao.save(reportInstanceSummary);
        }
        return info;
    }

    /**
     * Main launcher. Target ids are split into executable nodes, which become RERs, and other
     * content nodes, which come back as browser URLs for deep linking; ids found by neither query
     * become NO_SUCH_ID failures. Each RER is prepared, and only those that pass their
     * pre-submission test are submitted. Each submit result is then matched back to its RER by
     * position to build the LaunchReportsResult.
     */
    @Override
    @Transactional
    public LaunchReportsResult launchReports(Long[] aTargetIds, String aRerOutputFolderPath, ReportExecutionInputs aOverrideRei, IRclUser aForUser,
        RclSessionContext aRclSessionContext, ReportExecutionTypeEnum aType, String aOrigin, Long aClientId, Long aScheduleId, Long aScheduledExecutionId)
    {

        List<AbstractExecutableContentNode> targetsToExecute = reportProfileDao.selectExecutableContentNodesById(aTargetIds);
        List<AbstractContentNode> targetsToDeepLink = null;

        // we have report id's that did not come back as executable content nodes, so they likely represent
        // dashboards/studio apps, etc, that should be deep linked.
        int nonExecutableNodeSize = aTargetIds.length - targetsToExecute.size();
        // Example: for ids [1, 2, 3] where only node 1 is executable, the size is 2, so ids 2 and
        // 3 go to the content-node query. If only node 2 comes back from it, id 3 is reported as a
        // NO_SUCH_ID failure below.
        if (nonExecutableNodeSize > 0)
        {
            // build a list of id's that DO represent executable nodes found in the above query.
            List<Long> executableNodeIds = new ArrayList<Long>();
            for (AbstractExecutableContentNode eachNode : targetsToExecute)
                executableNodeIds.add(eachNode.getId());

            // Sized to the count of ids missing from the executable result, and filled in input
            // order.
            Long[] deepLinkIds = new Long[nonExecutableNodeSize];
            int deepLinkIndex = 0;

            // add all our id's to a list for the nodes that must be deep linked
            for (int count = 0; count < aTargetIds.length; count++)
            {
                Long eachId = aTargetIds[count];
                if (!executableNodeIds.contains(eachId))
                    deepLinkIds[deepLinkIndex++] = eachId;
            }

            targetsToDeepLink = reportProfileDao.selectContentNodesById(deepLinkIds);
        }

        LaunchReportsResult result = new LaunchReportsResult();

        // Compares the nodes returned with the ids requested. Any id returned by neither query
        // becomes a NO_SUCH_ID failure, while the nodes that were found still launch.
        int resultSize = targetsToExecute.size();
        if (targetsToDeepLink != null)
            resultSize += targetsToDeepLink.size();

        // sanity check
        if (resultSize != aTargetIds.length)
        {
            // something was passed in as a parameter that did not actually exist in the database
            log.warn("warning - the following id's were passed in [" + Arrays.asList(aTargetIds) + "] (total of "
                + aTargetIds.length + "), but only [" + resultSize + "] results came back from the db");

            // let's figure out what's missing.
            Set<Long> missingNodeIds = new HashSet<Long>(Arrays.asList(aTargetIds));
            /* @formatter:off */
            for (Object o : targetsToExecute) {
                IContentNode eachNode = (IContentNode) o;
                missingNodeIds.remove(eachNode.getId());
            }
            /* @formatter:on */
            if (targetsToDeepLink != null)
            {
                /* @formatter:off */
                for (AbstractContentNode eachAbstractNode : targetsToDeepLink) {
                    missingNodeIds.remove(eachAbstractNode.getId());
                }
                /* @formatter:on */
            }

            /* @formatter:off */
            for (Long eachMissingId : missingNodeIds) {
                result.addFailedLaunch(new LaunchReportResult("there is no executable content node identified by the id [" + eachMissingId + "]", LaunchReportResult.FailureCode.NO_SUCH_ID));
            }
            /* @formatter:on */
        }

        // if there's no path for the rer folder, we look up the root private rer folder for the user.
        ReportExecutionRequestFolder rerFolder =
            reportExecutionRequestFolderDao.selectByPath(aRerOutputFolderPath != null ? aRerOutputFolderPath : aForUser.getRootPrivateRerFolderPath());

        // Keyed by object identity, so each new RER maps to its own launch info even if two RERs
        // compare equal.
        Map launchInfoByRer = new IdentityHashMap();

        List rersToSubmit = new ArrayList();

        if (targetsToDeepLink != null)
        {
            // if there is even one element in our target id array that did not come back in the above queries that sniff for executable content node targets,
            // then we are likely doing a deep link
            for (AbstractContentNode eachContentNode : targetsToDeepLink)
                result.addTargetToLaunchInBrowser(((ContentStoreNode) eachContentNode).getExecuteUrl());

            // we'll also need to warm up CAM with the first cognos gateway for the first content node in targetsToDeepLink.
            // we're currently assuming you're only ever deep linking against ONE cognos namespace at any single executed report job, so only one warm up url will
            // ever be sent back to the ui.
            if (!targetsToDeepLink.isEmpty())
            {
                // Only the first deep-link node is used to build the warm-up URL.
                ContentStoreNode node = (ContentStoreNode) targetsToDeepLink.get(0);
                String cognosWarmUpUrl = buildCognosGatewayUrl(node);
                result.addCognosWarmUpUrl(cognosWarmUpUrl);
            }
        }

        for (Iterator itor = targetsToExecute.iterator(); itor.hasNext();)
        {
            AbstractExecutableContentNode eachTarget = (AbstractExecutableContentNode) itor.next();

            // When the folder lookup found nothing, each RER falls back to its target's own RER
            // folder. The session context, when present, supplies the locale; the type may be
            // null.
            ReportExecutionRequest rer =
                new ReportExecutionRequest(rerFolder != null ? rerFolder : eachTarget.getRerFolder(), aForUser, eachTarget, aRclSessionContext != null
                    ? aRclSessionContext.getRclLocale()
                    : null, aType);
            rer.setOrigin(aOrigin);
            rer.setClientId(aClientId);
            rer.setScheduleId(aScheduleId);
            rer.setScheduleExecutionId(aScheduledExecutionId);

            // prepare the rer before submitting it; the test result decides whether it gets submitted.
            RerPreSubmissionTestResult testResult = rer.prepareForSubmission(aOverrideRei, aForUser, aRclSessionContext, true);

            // Every prepared RER gets launch info, whether it is submitted or not; only those
            // whose test succeeded are added to rersToSubmit.
            launchInfoByRer.put(rer, new RerLaunchInfo(rer, testResult));

            if (testResult.succeeded())
                rersToSubmit.add(rer);
            else
            {
                log.debug("did NOT submit RER, as it fails to satisfy all constraints of the report, details below :\n\n" + testResult.prettyPrintFailureReasons(RclLocaleCache
                    .getSystemDefaultLocale()) + "\n\n...");

                // the rer is not submitted, but is recorded in the result as a failed launch.
                result.addFailedLaunch(new LaunchReportResult(eachTarget, testResult, null, null, null));
            }
        }

        // persist and submit all of our rers for actual launching.
        SubmitRequestResult[] submitResults = submitRequest((ReportExecutionRequest[]) rersToSubmit.toArray(new ReportExecutionRequest[rersToSubmit.size()]));

        // submitRequest returns one result per array slot in the same order, so index i here
        // refers to the same RER as rersToSubmit.get(i).
        for (int i = 0; i < submitResults.length; i++)
        {
            SubmitRequestResult eachSubmitResult = submitResults[i];

            ReportExecutionRequest eachRer = (ReportExecutionRequest) rersToSubmit.get(i);
            RerLaunchInfo eachLaunchInfo = (RerLaunchInfo) launchInfoByRer.get(eachRer);
            // The routing decision may be null, in which case the gateway and dispatcher in the
            // launch result stay null.
            ICognosRoutingDecision routingDecision = eachRer.getRoutingDecision();
            ICognosGateway gateway = routingDecision != null ? routingDecision.getCognosGateway() : null;
            ICognosDispatcher dispatcher = routingDecision != null ? routingDecision.getCognosDispatcher() : null;

            if (eachSubmitResult.succeeded())
            {
                // the target, its test result and the rer id become our launch result.
                result.addSuccessfulLaunch(new LaunchReportResult(eachLaunchInfo.rer.getTarget(), eachLaunchInfo.testResult, eachLaunchInfo.rer.getId(), gateway, dispatcher));
            }
            else
            {
                if (eachLaunchInfo == null)
                {
                    // no launch info for this rer, so
                    // we copy the failure reason out of our SubmitRequestResult
                    result.addFailedLaunch(new LaunchReportResult(eachSubmitResult.getFailureReason(), eachSubmitResult.getFailureReasonCode()));
                }
                else
                {
                    // we have actual "launch info", so this acts as our best effort to include as
                    // much info about what we were going to launch.
                    result.addFailedLaunch(new LaunchReportResult(eachLaunchInfo.rer.getTarget(), eachLaunchInfo.testResult, eachLaunchInfo.rer.getId(), gateway, dispatcher));
                }
            }
        }

        return result;
    }

    /**
     * Asks the node's routing algorithm to choose an instance, passing the node as the
     * "service.contentNode" criterion, and appends the fixed portal query string to that
     * instance's gateway endpoint.
     */
    private String buildCognosGatewayUrl(ContentStoreNode aNode)
    {
        /*
         * The node's cognos routing criteria is resolved to an actual cognos host instance, so we can craft a url that will be pre-executed to warm up CAM, if necessary.
         */
        ICognosRoutingAlgorithm routingAlgorithm = aNode.getCognosRoutingAlgorithm();
        ICognosRoutingAlgorithmCriteria routingAlgorithmContext = routingAlgorithm.createCriteria().addProperty("service.contentNode", aNode);
        ICognosRoutingDecision cognosRoutingDecision = routingAlgorithm.chooseCognosInstance(routingAlgorithmContext);

        // /cognos8/cgi-bin/cognos.cgi?b_action=xts.run&m=portal/cc.xts
        return cognosRoutingDecision.getCognosGateway().getEndpoint() + "?b_action=xts.run&m=portal/cc.xts";

    }

    /**
     * Bulk re-execute method that uses all prior prompt parameters and any other related information.
     */
    @SuppressWarnings("rawtypes")
    @Override
    @Transactional
    public LaunchReportsResult reExecute(Long[] aRerIds, RclSessionContext aRclSessionContext)
    {
        // Loads all original RERs in one DAO call.
        List rersToReExecute = reportExecutionRequestDao.selectById(aRerIds);

        LaunchReportsResult result = new LaunchReportsResult();
        List rersToSubmit = new ArrayList();
        ReportExecutionRequest eachOriginalRer = null;

        Map launchInfoByRer = new IdentityHashMap();

        // create a new rer for each original rer, with a copy of its inputs
        for (Iterator itor = rersToReExecute.iterator(); itor.hasNext();)
        {
            eachOriginalRer = (ReportExecutionRequest) itor.next();
            IRclUser user = userDao.selectById(eachOriginalRer.getUserId());

            // Each copy keeps the original's parent folder and target and runs for the original
            // owner, looked up by user id; the locale argument is null.
            ReportExecutionRequest rer = new ReportExecutionRequest(eachOriginalRer.getParentFolder(), user, eachOriginalRer.getTarget(), null);
            // The inputs are deep-copied by serialization, so preparing and running the new RER
            // leaves the original's inputs untouched.
            rer.setReportExecutionInputs((ReportExecutionInputs) Util.deepCopyBySerialization(eachOriginalRer.getReportExecutionInputs()));

            // carry over the type and origin of the original rer.
            rer.setType(eachOriginalRer.getType());
            rer.setOrigin(eachOriginalRer.getOrigin());

            // prepare the rer before submitting it.
            RerPreSubmissionTestResult preSubmissionTestResult = rer.prepareForSubmission(null, user, aRclSessionContext, true);

            // Unlike launchReports, the test result does not filter anything here: every copy is
            // submitted, and the test result only goes into the LaunchReportResult.
            rersToSubmit.add(rer);
            launchInfoByRer.put(rer, new RerLaunchInfo(rer, preSubmissionTestResult));
        }

        // persist and submit all of our rers for actual launching.
        SubmitRequestResult[] submitResults = submitRequest((ReportExecutionRequest[]) rersToSubmit.toArray(new ReportExecutionRequest[rersToSubmit.size()]));

        // Results line up with rersToSubmit by index, as in launchReports.
        for (int i = 0; i < submitResults.length; i++)
        {
            SubmitRequestResult eachSubmitResult = submitResults[i];
            ReportExecutionRequest eachRer = (ReportExecutionRequest) rersToSubmit.get(i);
            RerLaunchInfo eachLaunchInfo = (RerLaunchInfo) launchInfoByRer.get(eachRer);
            ICognosRoutingDecision routingDecision = eachRer.getRoutingDecision();
            ICognosGateway gateway = routingDecision != null ? routingDecision.getCognosGateway() : null;
            ICognosDispatcher dispatcher = routingDecision != null ? routingDecision.getCognosDispatcher() : null;

            if (eachSubmitResult.succeeded())
            {
                // the target, its test result and the rer id become our launch result.
                result.addSuccessfulLaunch(new LaunchReportResult(eachRer.getTarget(), eachLaunchInfo.testResult, eachRer.getId(), gateway, dispatcher));
            }
            else
            {
                // include as much info as we have about what we were going to launch.
                result.addFailedLaunch(new LaunchReportResult(eachRer.getTarget(), eachLaunchInfo.testResult, eachRer.getId(), gateway, dispatcher));
            }
        }

        return result;
    }

    /**
     * Pairs a prepared RER with its pre-submission test result, so the launch result can report
     * both after submission.
     */
    private static class RerLaunchInfo
    {
        ReportExecutionRequest rer;
        RerPreSubmissionTestResult testResult;

        public RerLaunchInfo(ReportExecutionRequest aRer, RerPreSubmissionTestResult aTestResult)
        {
            rer = aRer;
            testResult = aTestResult;
        }
    }

	/**
	 * Builds a CRN execution request for the RER and runs it, choosing the report object by how
	 * the target is stored. A saved target with a modified path runs that temporary report, which
	 * also receives the output and is deleted during cleanup. A saved target without one runs the
	 * original report, which is never deleted. An unsaved target is rebuilt from the local spec
	 * file as a transient report. Errors counted by the CRN request are added to the info and
	 * stored even when execution throws.
	 */
	protected AbstractCrnReportExecutionResponse toolkitExecute(ReportExecutionRequestInfo aRerInfo, CrnReportExecutionRequest.WaitObserver aWaitObserver, CrnFacade aCrnFacade, int aPrimaryWait, int aSecondaryWait)
	{
		ReportExecutionInputs reportExecutionInputs = aRerInfo.getReportExecutionInputs();
		reportExecutionInputs.fixInconsistentSelections();

		CrnReport crnReport;
		final boolean isTargetSavedToContentStore = aRerInfo.isTargetSavedInContentStore();
		
		// True only for the temporary modified report, so the original report is never deleted and
		// output is saved under the target only for the temporary one.
		boolean cleanupTempReport = isTargetSavedToContentStore;
		if (isTargetSavedToContentStore && aRerInfo.getModifiedReportPath() != null) {
			crnReport = new CrnReport(aRerInfo.getModifiedReportPath(), aCrnFacade);
		} else if (isTargetSavedToContentStore) {
			aRerInfo.getModifiedReportPath();
			// The original report is loaded by the info's target report id and run as is.
			Report report = reportDao.selectById(aRerInfo.getTargetReportId());
			crnReport = report.getCrnReport(aCrnFacade);
			cleanupTempReport = false;
		} else {
			log.debug("loading local spec from ["+aRerInfo.getModifiedReportLocalPath()+"]");
			try {
				String modifiedSpec;
				// try-with-resources closes the file stream even when reading fails; an
				// IOException is rethrown as a RuntimeException that names the file.
				try (InputStream specStream = new BufferedInputStream(new FileInputStream(aRerInfo.getModifiedReportLocalPath()), 1024)) {
					modifiedSpec = IOUtils.toString(specStream);
				}
				// The transient report is named "RER-" plus the info's id, e.g. "RER-42" for id
				// 42.
				crnReport = CrnReport.createTransientInstance("RER-"+aRerInfo.getId(), modifiedSpec, aCrnFacade);
			} catch (IOException e) {
				log.error(e.getMessage(), e);
				throw new RuntimeException("Failed to load modified spec from local file ["+aRerInfo.getModifiedReportLocalPath()+"]", e);
			}
		}
			
		CrnReportExecutionRequest toolkitRer = createCrnRequest(aCrnFacade, crnReport, reportExecutionInputs);

		// The report's routing server group is copied onto the request only when advanced
		// dispatcher routing is enabled.
		if (RclEnvironment.isRerEnableAdvancedDispatcherRouting()) {
			setAdvancedDispatcherRoutingServerGroup(aRerInfo, crnReport, toolkitRer);
		}
		
		toolkitRer.setDeleteTargetReportDuringCleanup(cleanupTempReport);
		toolkitRer.setSaveOutputUnderTarget(cleanupTempReport);
		toolkitRer.setPrimaryWaitThreshold(aPrimaryWait);
		toolkitRer.setSecondaryWaitThreshold(aSecondaryWait);
		
		
		// A null maximum leaves the request's own setting unchanged.
		if (reportExecutionInputs.getMaxExecutionTime()!=null)
			toolkitRer.setMaxExecutionTime(reportExecutionInputs.getMaxExecutionTime());
		toolkitRer.setWaitObserver(aWaitObserver);
		// Every request carries the RER id as a parameter named rerId.
		toolkitRer.getParameterSet().addParameter("rerId", ""+aRerInfo.getRerId());

		
		// Only saved targets get a report-view name: host name, "-V-", then RER id, e.g.
		// "host1-V-42", which is unique per host and RER. The name is skipped when the RER id is
		// null.
		if (isTargetSavedToContentStore) {
			final String hostname = Util.getLocalHostNameFromCache();
			if (aRerInfo.getRerId()!=null)
				toolkitRer.setSaveAsViewName(hostname+"-V-"+aRerInfo.getRerId()); // unique per host and RER
		}

		// An XSL URL from the output preferences becomes a run option only when one is set.
		String xslUrl = aRerInfo.getReportExecutionInputs().getOutputPreferences().getXslUrl();
		if (xslUrl!=null)
			toolkitRer.setXslUrlRunOption(xslUrl);
		
		// Output encapsulation None is what doExecuteStep later checks to run the download inline
		// instead of queueing it.
		if (RclEnvironment.isRerRequestImmediateOutputForRunSpecification()) 
		{
			log.debug("*** asking for output in async reply, for RER ["+aRerInfo.getRerId()+"]");
			toolkitRer.setOutputEncapsulation(aCrnFacade.getCognosSession().getFactory().outputEncapsulationEnum().None());
		}
		
		try {
			// Burst is tested first, then paged, then unsaved targets run by specification, and
			// everything else runs the saved report. So a burst request that is also paged runs as
			// a burst.
			return 
				(reportExecutionInputs.isBurst())?toolkitRer.executeBurst():
					(reportExecutionInputs.isPaged())?toolkitRer.executePaged(reportExecutionInputs.getRowsPerPage(), aWaitObserver)
					:(!isTargetSavedToContentStore)?toolkitRer.executeSpecification(reportExecutionInputs.getRowsPerPage(), aWaitObserver)
							:toolkitRer.execute();
		}
		finally 
		{	
			// Runs on success and failure alike. It adds the CRN request's error count to the info
			// before createReportExecutionErrors stores one row per failure.
			aRerInfo.setNumberOfErrors(aRerInfo.getNumberOfErrors()+toolkitRer.getNumberOfErrors());
			createReportExecutionErrors(aRerInfo, toolkitRer);
		}
	}
	
	/**
	 * Copies parameters, output formats, output locale, data-source qualifiers and archive
	 * delivery into a new request for aCrnReport, in that order.
	 */
	private static CrnReportExecutionRequest createCrnRequest(CrnFacade aCrnFacade, CrnReport aCrnReport, ReportExecutionInputs aReportExecutionInputs)
	{
		CrnReportExecutionRequest request = new CrnReportExecutionRequest(aCrnReport); 
		
		populateParameters(request, aReportExecutionInputs);
		populateOutputFormats(request, aReportExecutionInputs);
		populateOutputLocale(request, aReportExecutionInputs);
		populateDataSources(request, aReportExecutionInputs);
		populateDeliveryPreferences(aCrnFacade, request, aReportExecutionInputs);
		
		return request;
	}
	
	
	private static void populateDataSources(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		// Each qualifier from the inputs is added unchanged; an empty set adds none.
		Collection<DataSourceQualifier> dataSourceQualifiers = aReportExecutionInputs.getDataSourceQualifiers().getQualifiers();
		for (DataSourceQualifier eachDataSourceQualifier : dataSourceQualifiers)
		{
			aRequest.addDataSourceQualifier(eachDataSourceQualifier);
		}
	}

	private static void populateOutputFormats(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		// Only enabled preferences add a format, so disabled formats are never requested from the
		// server.
		for (OutputPreference eachOutputPref : aReportExecutionInputs.getOutputPreferences().getEnabledOutputPreferences())
		{
			aRequest.addOutputFormat(eachOutputPref.getOutputFormat());
		}
	}

	private static void populateParameters(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		aReportExecutionInputs.getParameterSet().addToCrnParameterSet(aRequest.getParameterSet());
	}

	private static void populateOutputLocale(CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs)
	{
		// The inputs must have an output locale; its Java locale is added to the request.
		aRequest.addOutputLocale(aReportExecutionInputs.getOutputLocale().getJavaLocale());
	}
	
	/**
	 * Reads the routing server group from the report. A null or empty group leaves the request
	 * unchanged and is only logged.
	 */
	private void setAdvancedDispatcherRoutingServerGroup(ReportExecutionRequestInfo aRerInfo, CrnReport aCrnReport, CrnReportExecutionRequest aToolkitRer) {
		String routingServerGroup = aCrnReport.getAdvancedDispatcherRoutingServerGroup();
		if (StringUtils.isNotEmpty(routingServerGroup))
		{
			log.debug("Found routingServerGroup ["+routingServerGroup+"]. Advanced Dispatcher Routing Server Group will be set for RER ID ["+aRerInfo.getId()+"]");
			aToolkitRer.setRoutingServerGroup(routingServerGroup);
		} else {
			log.debug("Could not determine the routing server group for the report for RER ID ["+aRerInfo.getId()+"]. Advanced Dispatcher Routing Server Group will not be set.");
		}
	}
	
	/**
	 * Turns the first active FILE_SYSTEM delivery preference into an archive instruction made of
	 * the destination, resolved by name through the facade, and the file name. Other delivery
	 * types are skipped, and the break means any later FILE_SYSTEM preferences are ignored.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void populateDeliveryPreferences(CrnFacade aCrnFacade, CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs) 
	{
		List<IDeliveryPreference> deliveryPreferences = (List)aReportExecutionInputs.getDeliveryPreferences().getActiveDeliveryPreferences();
		for (IDeliveryPreference eachDeliveryPreference : deliveryPreferences) 
		{
			// Only interested in ArchivalDeliveryPreferences 
			if (!eachDeliveryPreference.getDeliveryType().equals(DeliveryTypeEnum.FILE_SYSTEM))
				continue;
			
			ArchivalDeliveryPreference archivalDeliveryPreference = (ArchivalDeliveryPreference)eachDeliveryPreference;
			if (archivalDeliveryPreference != null)
			{
				String destinationName = archivalDeliveryPreference.getDestinationName();
				ArchiveDestination destination = aCrnFacade.getArchiveDestination(destinationName);
				
				String fileName = archivalDeliveryPreference.getFileName();
	
				IArchiveInstruction archiveInstruction = new ArchiveInstruction(destination, fileName);
				
				aRequest.setArchiveInstruction(archiveInstruction);
			}
			// Only using first FILE_SYSTEM DeliveryPreference, if there are more we ignore them 
			break;
		}
	}
	

	
	/**
	 * Packs the arguments into a DrillThroughRequest with no CRN endpoint and launches it.
	 */
	@Override
    @Transactional
    public SubmitDrillThroughRequestResult launchDrillThrough(Long aSourceRerId, final ContentStorePath aTargetXPath, String[] aDrillParamName, String[] aDrillParamValue, IRclUser aForUser, RclSessionContext aRclSessionContext)
    {
		DrillThroughRequest request = new DrillThroughRequest();
		request.setSourceRerId(aSourceRerId);
		request.setTargetXPath(aTargetXPath);
		request.setDrillParamNames(aDrillParamName);
		request.setDrillParamValues(aDrillParamValue);
        request.setForUser(aForUser);
		request.setRclSessionContext(aRclSessionContext);
		
		
		return launch(request);
    }
	
	/**
	 * Launches a drill-through from a source RER into the report at the target path. The new
	 * inputs start from a deep copy of the source inputs without the drilled parameters, then get
	 * the drill values, session parameters and any output-format override. The new RER goes into
	 * the source RER's folder and is linked to it. A missing source RER or report returns a
	 * failure result instead of throwing.
	 */
	@Override
	@Transactional
    public SubmitDrillThroughRequestResult launch(final DrillThroughRequest aRequest)
    {
	    log.debug("launching drill through request for source RER ["+aRequest.getSourceRerId()+"], drill target ["+aRequest.getTargetXPath()+"], Drill Parm is ["+aRequest.getDrillParamNames()+"] = ["+aRequest.getDrillParamValues()+"]");
	    
	    ReportExecutionRequest sourceRer = reportExecutionRequestDao.selectById(aRequest.getSourceRerId());
	    if (sourceRer==null) return new SubmitDrillThroughRequestResult("Failed to find source RER with id ["+aRequest.getSourceRerId()+"]", SubmitDrillThroughRequestResult.FailureCode.NO_SUCH_SOURCE_RER);
	    
	    List reports = reportDao.selectByCrnPath(aRequest.getTargetXPath());
	    if (reports == null || reports.size() == 0)
			return new SubmitDrillThroughRequestResult("There is no report in the RCL Database with an xpath of ["+aRequest.getTargetXPath()+"]", SubmitDrillThroughRequestResult.FailureCode.NO_SUCH_REPORT);
	    
	    Report report = (Report)CollectionUtils.find(reports, new Predicate() {

			@Override
			public boolean evaluate(Object anObject) {
				return StringUtils.contains(((Report)anObject).getPath(), aRequest.getForUser().getRootPublicContentFolderPath());
			}
		});

        ReportExecutionInputs drillRei = new ReportExecutionInputs();
		// The drill inputs start empty apart from the session locale, which is null when there is
		// no session context.
		drillRei.setOutputLocale(aRequest.getRclSessionContext()!=null?aRequest.getRclSessionContext().getRclLocale():null);
		
		// Deep copy, so removing parameters below does not alter the source RER's stored inputs.
		ReportExecutionInputs sourceRei = (ReportExecutionInputs)Util.deepCopyBySerialization(sourceRer.getReportExecutionInputs()); // (DEEP COPY!) 
		// The drilled parameters are removed from the copy, so the drill values added later
		// replace them instead of joining the source values.
		sourceRei.getParameterSet().removeMultipleParameters(aRequest.getDrillParamNames());
		// Copies parameters, data-source qualifiers and, only if the drill inputs have none
		// enabled, output preferences from the source copy.
		mergeDrillReportExecutionInputs(sourceRei, drillRei); // starting set is now in (SOURCE RER out formats leads the way.)

		// Clear the drill-through parameters unless
		// source parameters are configured to cascade to the drill target.
		if(!RclEnvironment.isCascadeSourceParamsToDrill()) 
			drillRei.getParameterSet().clear();
		
		// When cascading is off, the merged source parameters have just been cleared, so only
		// session parameters and drill values are sent. Output preferences and data sources from
		// the source remain in either case.
		if (aRequest.getRclSessionContext()!=null)
			aRequest.getRclSessionContext().augmentParamSetWithSessionLevelParams(drillRei.getParameterSet());

		
		// augment the report execution inputs with the drill parameter name/value	        
        for (int i = 0; i < aRequest.getDrillParamNames().length; i++) 
        {
			// Names and values are paired by index, so the values array must be at least as long
			// as the names array.
			String eachParamName = aRequest.getDrillParamNames()[i]; 
			String eachParamValue = aRequest.getDrillParamValues()[i];
			
			IReportParameter reportParam = drillRei.getParameterSet().addParameter(eachParamName);
			
			// A value starting with "<selectChoices>" is parsed as a list, and each "<selectOption
			// .../>" adds one value with its XML-unescaped display and use values. For example,
			// useValue="CA" displayValue="Canada" adds ("Canada", "CA"). A missing display value
			// reuses the use value, and an option with an empty use value is skipped.
			if (eachParamValue != null && eachParamValue.startsWith("<selectChoices>")) {
				String[] selectOptions = StringUtils.substringsBetween(eachParamValue, "<selectOption", "/>");
				if (selectOptions != null) {
					for (String eachOption : selectOptions) {
						String useValue = StringEscapeUtils.unescapeXml(StringUtils.substringBetween(eachOption, "useValue=\"", "\""));
						String displayValue = StringEscapeUtils.unescapeXml(StringUtils.substringBetween(eachOption, "displayValue=\"", "\""));
						if (StringUtils.isNotEmpty(useValue)) {
							reportParam.addValue(StringUtils.isEmpty(displayValue) ? useValue : displayValue, useValue);
						}
					}
				}
			} else {
				// Any other value is added as a single value, unchanged.
				reportParam.addValue(eachParamValue); 
			}   
        }		        
				
		// An override format replaces every output preference with that one format, enabled.
		if (aRequest.getOverrideOutputFormat()!=null)
		{
			drillRei.getOutputPreferences().clear();
			drillRei.getOutputPreferences().addOutputPreference(new OutputPreference(aRequest.getOverrideOutputFormat(), true));
		}

		ReportExecutionRequestFolder rerFolder = sourceRer.getParentFolder();
		ReportExecutionRequest rer = new ReportExecutionRequest(rerFolder, aRequest.getForUser(), report, aRequest.getRclSessionContext()!=null?aRequest.getRclSessionContext().getRclLocale():null);
		rer.setReportExecutionInputs(drillRei);
		rer.setDispatcherEndPoint(aRequest.getCrnEndPoint());
		rer.setSourceRer(sourceRer);
		
		// Prepared with no override inputs; the returned test result is not checked before
		// submitting.
		rer.prepareForSubmission(null, aRequest.getForUser(), aRequest.getRclSessionContext(), false); 
		// The new RER's id comes from submitRequest's result and is paired with the source id in
		// the returned result.
		Long drillRerId = submitRequest(rer).getReportExecutionRequestId();
		
		return new SubmitDrillThroughRequestResult(drillRerId, aRequest.getSourceRerId());
    }
	
	/**
	 * Same as the overload above, but also records the CRN endpoint, which launch copies onto the
	 * RER as its dispatcher endpoint.
	 */
	@Override
	@Transactional
    public SubmitDrillThroughRequestResult launchDrillThrough(Long aSourceRerId, final ContentStorePath aTargetXPath, String[] aDrillParamNames, String[] aDrillParamValues, IRclUser aForUser, String aCrnEndPoint, RclSessionContext aRclSessionContext)
    {
		DrillThroughRequest request = new DrillThroughRequest();
		request.setSourceRerId(aSourceRerId);
		request.setTargetXPath(aTargetXPath);
		request.setDrillParamNames(aDrillParamNames);
		request.setDrillParamValues(aDrillParamValues);
		request.setForUser(aForUser);
		request.setCrnEndPoint(aCrnEndPoint);
		request.setRclSessionContext(aRclSessionContext);
		
		return launch(request);
    }

	@Override
	@Transactional
	public SubmitRequestResult launchAnonymousReport(String aReportName, String aReportSpec, final ReportProfile aBasedOffProfile, ReportExecutionInputs aRei, IRclUser aForUser, final RclSessionContext aRclSessionContext)
	{
		// Interactive run with origin "default".
		return launchAnonymousReport(aReportName, aReportSpec, aBasedOffProfile, aRei, aForUser, aRclSessionContext, ReportExecutionTypeEnum.INTERACTIVE, "default"); 
	}

	/**
	 * Saves the spec as a new AnonymousReport owned by the user, then runs it as the target of a
	 * new RER. The RER goes into the profile's RER folder when the spec is based on a profile,
	 * otherwise into the user's root private RER folder.
	 */
	@Transactional
    public SubmitRequestResult launchAnonymousReport(String aReportName, String aReportSpec, final ReportProfile aBasedOffProfile, ReportExecutionInputs aRei, IRclUser aForUser, final RclSessionContext aRclSessionContext, ReportExecutionTypeEnum aType, String aOrigin)
    {
	    log.debug("launching anonymous report ["+aReportName+"]");
		AnonymousReport anonymousReport = new AnonymousReport(aReportName, aReportSpec, aForUser, aRclSessionContext!=null?aRclSessionContext.getRclLocale():null);
		anonymousReport.setOriginatedFromProfile(aBasedOffProfile);
		// Saved before the RER is built, so the RER targets a saved entity.
		anonymousReportDao.save(anonymousReport);

		ReportExecutionRequestFolder rerFolder = (aBasedOffProfile!=null)?aBasedOffProfile.getRerFolder():reportExecutionRequestFolderDao.selectByPath(aForUser.getRootPrivateRerFolderPath()); // the user's private folder when not based off a profile
		ReportExecutionRequest rer = new ReportExecutionRequest(rerFolder, aForUser, anonymousReport, aRclSessionContext!=null?aRclSessionContext.getRclLocale():null, aType);
		rer.setOrigin(aOrigin);			
		rer.setReportExecutionInputs(aRei);
		rer.prepareForSubmission(null, aForUser, aRclSessionContext, false);
		return submitRequest(rer);
    }
	
	@Override
	public AnonymousReport getAnonymousReport(Long anId)
	{
		return anonymousReportDao.selectById(anId);
	}
	
    /**
     * Merges source inputs into destination inputs. All parameters are added as a deep copy, so
     * the two sets share no objects. Output preferences are copied only when the destination has
     * none enabled and the source has some, and every data-source qualifier is added. A null
     * source changes nothing.
     */
    private void mergeDrillReportExecutionInputs(ReportExecutionInputs aSrcReportExecutionInputs, ReportExecutionInputs aDestReportExecutionInputs)
	{
		if (aSrcReportExecutionInputs!=null)
	    {
			aDestReportExecutionInputs.getParameterSet().addAllParameters((ReportParameterSet)Util.deepCopyBySerialization(aSrcReportExecutionInputs.getParameterSet())); // by serialization. transients, etc.
					
			if (!aDestReportExecutionInputs.getOutputPreferences().hasEnabledOutputPreferences() && aSrcReportExecutionInputs.getOutputPreferences().hasEnabledOutputPreferences())
			{
				aDestReportExecutionInputs.getOutputPreferences().initialize(aSrcReportExecutionInputs.getOutputPreferences());
			}
			
			Collection<DataSourceQualifier> srcDataSourceQualifiers = aSrcReportExecutionInputs.getDataSourceQualifiers().getQualifiers();
			DataSourceSet destDataSources = aDestReportExecutionInputs.getDataSourceQualifiers();
			for (DataSourceQualifier qualifier : srcDataSourceQualifiers) 
			{
				destDataSources.addQualifier(qualifier);
			}
	    }
	}
	
    /**
     * Wraps the request in a one-element array and returns the single result.
     */
    @Override
	@Transactional
    public SubmitRequestResult submitRequest(ReportExecutionRequest aRequest) {
    	return submitRequest(new ReportExecutionRequest[] { aRequest })[0];
    }

	/**
	 * Submits in two passes. The first pass fills in the original spec, version fields,
	 * PENDING_PRE_EXECUTION status and expiration date, then saves each RER; any exception goes
	 * into that RER's result so the others still proceed. The second pass, only for RERs that
	 * saved, resolves the three processor chains, creates the report instance shells and posts a
	 * message to the pre-execution queue. Exceptions in the second pass are not caught per RER.
	 */
	@Override
	@Transactional
	public SubmitRequestResult[] submitRequest(ReportExecutionRequest[] aRequests) {
		final SubmitRequestResult[] results = new SubmitRequestResult[aRequests.length];
		for (int count = 0; count < aRequests.length; count++) {
			final int index = count;
			final ReportExecutionRequest eachRer = aRequests[index];
			// Each slot gets a result object before the try, so a failed RER still has a result
			// that holds its exception.
			results[index] = new SubmitRequestResult();
			try {
				this.ensureReportSpecPopulated(eachRer);

				this.setVersionFields(eachRer);

				// new requests start out waiting for the pre-execution queue
				eachRer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);

				// set appropriate expiration date for this report
				this.setExpirationDate(eachRer);

				reportExecutionRequestDao.saveOrUpdate(eachRer);

				results[index].setReportExecutionRequest(eachRer);

				log.debug("request has been enqueued in the database...");

			} catch (Exception e) {
				log.error("exception occurred [" + e.getMessage() + "]", e);
				results[index].setException(e);
			}
		}

		for (int count = 0; count < aRequests.length; count++) {
			if (results[count].succeeded()) {
				final ReportExecutionRequest eachRer = aRequests[count];
				final ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(eachRer);
				// The target's own pre-execution chain is used when set, otherwise the chain
				// stored under the default id. The output and post chains below follow the same
				// rule.
				RerProcessorChain preChain = eachRer.getTarget().getRerPreExecutionProcessorsChain() != null ? eachRer.getTarget().getRerPreExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID);

				rerInfo.setPreExecutionProcessors(preChain.getCalculatedLinks());
				RerProcessorChain outputChain = eachRer.getTarget().getRerOutputExecutionProcessorsChain() != null ? eachRer.getTarget().getRerOutputExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_OUTPUT_CHAIN_ID);
				rerInfo.setOutputProcessors(outputChain.getCalculatedLinks());

				RerProcessorChain postChain = eachRer.getTarget().getRerPostExecutionProcessorsChain() != null ? eachRer.getTarget().getRerPostExecutionProcessorsChain() :
					rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_POST_EXECUTION_CHAIN_ID);
				rerInfo.setPostExecutionProcessors(postChain.getCalculatedLinks());

				// The steps read the instance and summary by RER id, and both are created here
				// before the message is sent.
				this.createReportInstanceShells(eachRer);

				log.debug("posting message to preExecutionQueue for rer [" + rerInfo.getId() + "]");
				// The message carries the ReportExecutionRequestInfo built above, not the entity.
				preExecutionQueue.convertAndSend(getPreExecuteDestinationName(rerInfo), new ReportExecutionRequestMessage(rerInfo),
						rerMessagePostProcessor);
			}
		}
		return results;
	}

	/**
	 * Creates and saves the ReportInstanceSummary and ReportInstance for an RER. When the RER
	 * reuses another RER's output, the new summary copies availability and sizes for every
	 * available output from the reused RER's summary. Non-burst RERs get one unsaved ReportOutput
	 * per enabled format. Burst RERs get none, because their outputs are built from the burst
	 * response during download.
	 */
	private ReportInstance createReportInstanceShells(ReportExecutionRequest aEachRer) {
		boolean isBurst = aEachRer.getReportExecutionInputs().isBurst();

		log.debug("creating ReportInstanceSummary for rer [" + aEachRer.getId() + "]");
		// The summary is built from the RER; reuse data is added on top before it is saved.
		ReportInstanceSummary riSummary = ReportInstanceSummary.createFromReportExecutionRequest(aEachRer);
		if (aEachRer.getReUseRerId() != null) {
			// if the rer has a reUseRerId set, it means that the RER will be wired to point at output files
			// produced by another RER.  To facilitate this, we have to create pointers of our own.
			ReportInstanceSummary reUseSummary = reportInstanceSummaryDao.selectByRerId(aEachRer.getReUseRerId());
			for (Object aObject : reUseSummary.getOutputSummaries()) {
				ReportOutputSummary reUseOutputSummary = (ReportOutputSummary) aObject;
				if (reUseOutputSummary.isAvailable()) {
					// Only outputs marked available in the reused summary are copied; all others
					// keep the values the new summary was created with.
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

		// The instance's owner is the user looked up by the RER's logon.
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
	 * Sets an expiration date only when expiration is enabled and the RER has none yet. The day
	 * count in the inputs takes precedence over the owner's preference, which takes precedence
	 * over the environment default; -1 at either of the first two levels means no expiration.
	 * Example: 7 days gives now plus 7 × 86,400,000 = 604,800,000 ms. The 1000L literal keeps the
	 * arithmetic in long, so 30 days (2,592,000,000 ms) stays exact.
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
	 * Runs the target report's declared reuse algorithm, if any, and records its hash and any
	 * matching earlier RER id on the info. The entity holds the hash only while
	 * determinePreviousRerId runs and is set back to 0 afterwards; the info keeps it. Returns true
	 * whenever the info has a reuse id, including one it already held. Targets without a report id
	 * skip the check.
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
	 * Pre-execution step, run outside any transaction (Propagation.NEVER); every database action
	 * uses its own template. It first sets PRE_EXECUTION, then either skips ahead to
	 * post-execution when earlier output can be reused, or builds the modified report and runs the
	 * pre-execution processors. The modified spec is then stored in a local file, as a report view
	 * or as a temporary content-store report, before the RER is queued for execution.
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

			// The reuse check runs in a read-only template that also reads uncommitted data on
			// databases other than Oracle.
			if (isReuseFeatureEnabled && rerInfo.getTargetReportId() != null) {
				// the reuse check runs in its own read-only transaction

				TransactionTemplate txTemplate = this.getNewTransactionTemplate();
				txTemplate.setReadOnly(true);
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

			// Reuse applies only outside COGNOS_VIEWER launches. The intermediate transitions are
			// stamped on the info in memory and only PENDING_POST_EXECUTION is written, after
			// which the message goes straight to post-execution, skipping execution and download.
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
				// The report starts from the original spec stored with this RER, not from the
				// content store.
				report = new CrnReport(modifiedReportPath, rerInfo.getCrnFacade());
				report.setSpecification(reportExecutionRequestDao.selectOriginalReportSpec(rerInfo.getRerId()));

				// a single output format (not html, not cognos viewer) lets the spec be saved to local storage
				boolean singleOutputFormatEnabled = rerInfo.getReportExecutionInputs().isSingleOutputFormatEnabled()
						&& !rerInfo.getReportExecutionInputs().getOutputPreferences().getHtmlPreference().isEnabled() && !LaunchTypeEnum.COGNOS_VIEWER.equals(rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType());

				// The single-output flag requires the single-format setting in the inputs, HTML
				// disabled, and a launch type other than COGNOS_VIEWER. Only then is the spec's
				// report name changed, and the spec may be written to local storage.
				RerPreExecutionContext preExecutionContext = new RerPreExecutionContext(rerInfo, report);

				// set the report name before the pre-execution processors run
				if (singleOutputFormatEnabled) {
					// Runs before the processors, so they see the renamed spec.
					modifySpecificationReportName(rerInfo, reportName, preExecutionContext);
				}
				// Processor failures come back in resultList rather than as exceptions, and are
				// checked after the try.
				resultList = executePreRerProcessors(preExecutionContext);

				// A missing package path is taken from the spec's model path after the processors
				// have run, since they may have changed the spec.
				if (report.getPackagePath() == null) {
					report.syncPackagePathPropertyBasedOnModelPath(report.getSpecModelPath());
				}

				if (singleOutputFormatEnabled && !RclEnvironment.getRerShouldStoreModifiedSpec()) {
					// Save the spec to file system instead of contentStore
					File rerTempDir = this.getRerTempOutputDirectory();
					rerTempDir.mkdirs();
					File localModifiedSpec = new File(rerTempDir, reportName + ".xml");
					String rerTempDirPath = rerTempDir.getCanonicalPath();
					if (!rerTempDirPath.endsWith(File.separator)) {
						rerTempDirPath = rerTempDirPath + File.separator;
					}
					// Canonical paths keep the file inside the RER temp directory; a report name
					// that resolves outside it, for example one containing "../", is rejected. The
					// separator appended above keeps a sibling directory such as "rer2" from
					// passing the prefix test for "rer".
					if (!localModifiedSpec.getCanonicalPath().startsWith(rerTempDirPath)) {
						throw new IllegalArgumentException("report name [" + reportName + "] does not resolve to a file inside [" + rerTempDir.getPath() + "]");
					}
					// toolkitExecute reads the spec back from this path when the target is not
					// saved in the content store.
					rerInfo.setModifiedReportLocalPath(localModifiedSpec.getPath());

					log.debug("only 1 output format requested, saving spec to local storage at [" + rerInfo.getModifiedReportLocalPath() + "]");

					// use the run-specification row count when the default is still in effect,
					// but only if we are not doing pre-paged HTML.
					if (rerInfo.getReportExecutionInputs().getRowsPerPage() == RclEnvironment.getRerDefaultRowsPerPage() && !rerInfo.getReportExecutionInputs().getOutputPreferences().getPagedHtmlPreference().isEnabled()) {
						// Switches to the run-specification row count only while the inputs still
						// hold the default and paged HTML is off; a row count chosen explicitly is
						// kept.
						rerInfo.getReportExecutionInputs().setRowsPerPage(RclEnvironment.getRerDefaultRowsPerPageForRunSpecification());
					}

					OutputStream localModifiedSpecStream = new BufferedOutputStream(new FileOutputStream(localModifiedSpec), 2048);

					// getBytes() uses the platform default charset, and toolkitExecute reads the
					// file back with IOUtils.toString, which also uses the platform default.
					Util.copyStream(new ByteArrayInputStream(report.getSpecification().getBytes()), localModifiedSpecStream, new byte[2048], true, true);

				} else if (rerInfo.getReportExecutionInputs().isForceReportView()) {
					modifiedReportPath = RclEnvironment.isRerSaveModifiedSpecToSession() ?
							new ContentStorePath("~~/reportView[@name='" + reportName + "']") :
							rerInfo.getCrnFacade().getUserTempFolder().getSearchPath().add("/reportView[@name='" + reportName + "']");

					// The view points at the target's content-store path, read from the stored
					// RER; the parameter set is attached only for COGNOS_VIEWER launches.
					CrnReportView reportView = new CrnReportView(modifiedReportPath, rerInfo.getCrnFacade());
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

					// For COGNOS_VIEWER launches the parameters are stored on the report itself.
					if (rerInfo.getReportExecutionInputs().getLaunchPreference().getLaunchType() == LaunchTypeEnum.COGNOS_VIEWER) {
						ReportParameterSet reportParameterSet = rerInfo.getReportExecutionInputs().getParameterSet();
						report.setParameterSet(reportParameterSet.asCrnParameterSet());
					}

					// Saved with Replace, and its search path is recorded so the execute step runs
					// this temporary report.
					report.saveToContentStore(rerInfo.getCrnFacade().getCognosSession().getFactory().updateActionEnum().Replace());
					rerInfo.setModifiedReportPath(report.getSearchPath());
				}

				// Set on every branch; the finish and failure handlers write the package path to
				// the database.
				rerInfo.setPackagePath(report.getPackagePath());
				rerInfo.setHasCharts(report.hasCharts());
			}
		} catch (Throwable e) {
			log.error(e, e);
			otherException = e;
		}

		// Success requires that the processors ran, every result succeeded, and nothing was
		// thrown.
		if (resultList != null && resultList.getAllSucceeded() && otherException == null) {

			// COGNOS_VIEWER launches need no further step here: every remaining transition is
			// stamped on the info and the RER is finished directly.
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
				// The execution queue gets the same message, whose info now holds the modified
				// report path or the local spec path.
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
			// The first processor exception takes precedence over an exception caught in this
			// method. It can be null when a processor only reported failure.
			Throwable exception = resultList != null ? resultList.getFirstException() : otherException;
			handleRerFailed(rerInfo, exception, "Pre-Execution Failure");
		}

		timer.stop();
		log.debug("*** done with pre-execute step for RER [" + rerInfo.getRerId() + "], total time for step was [" + timer + "]");
	}

	/**
	 * Sets the /report/reportName element of the modified spec, when present, to aReportName
	 * followed by the info's id; specs without that element are left as they are.
	 */
	private void modifySpecificationReportName(ReportExecutionRequestInfo aRerInfo, String aReportName, RerPreExecutionContext aPreExecutionContext) {
		String modifiedReportName = aReportName + aRerInfo.getId();

		Element rootElement = aPreExecutionContext.getModifiedReport().getReportSpecDocument().getRootElement();
		Element nameElement = (Element) rootElement.selectSingleNode("/report/reportName");
		if (nameElement != null) {
			nameElement.setText(modifiedReportName);
		}
	}

	/**
	 * Handler for canceling a report request.
	 */
	protected class CancelHandler extends CrnReportExecutionRequest.DefaultWaitObserver {
		/**
		 * RER whose stored status is polled and whose pages are stored by this handler.
		 */
		private ReportExecutionRequestInfo rerInfo;

		/**
		 * Deferred work that executeAnyPendingWork runs and clears before each wait and when
		 * execution finishes.
		 */
		private List<Closure> waitLoopWork = new ArrayList<Closure>();

		public CancelHandler(ReportExecutionRequestInfo aRerInfo) {
			this.rerInfo = aRerInfo;
		}

		public void addWaitLoopWork(Closure aWaitLoopWork) {
			if (aWaitLoopWork != null) {
				waitLoopWork.add(aWaitLoopWork);
			}
		}

		/**
		 * Polled by the CRN request while it waits. Reads the stored status in a REQUIRES_NEW
		 * transaction and answers true only for CANCELLED. An exception while reading also answers
		 * true, so a failing lookup stops the execution.
		 */
		public boolean shouldCancel(CrnReportExecutionRequest aRequest) {
			TransactionTemplate transactionTemplate = ReportService.this.getNewTransactionTemplate();
			transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			transactionTemplate.setName("shouldCancel");
			log.debug("executing in tx template with this def : \n\n" + transactionTemplate.toString());

			return (Boolean) transactionTemplate.execute(new TransactionCallback() {
				@Override
				public Object doInTransaction(TransactionStatus aTxStatus) {
					try {
						log.debug("retrieving RER [" + rerInfo.getRerId() + "] to see if we should cancel this request...");
						ReportExecutionStatusEnum rerStatus = reportExecutionRequestDao.getRERStatus(rerInfo.getRerId());
						return ReportExecutionStatusEnum.CANCELLED.equals(rerStatus) ? Boolean.TRUE : Boolean.FALSE;
					} catch (Exception e) {
						log.error("\n\n\n\n\n  GOT CCE : \n\n\n" + e + "\n\n\n...", e);
						return Boolean.TRUE;
					}
				}
			});
		}

		/**
		 * Runs queued work before each wait, such as deleting a page's temp file or, in
		 * executeImmediate, creating the instance shells.
		 */
		public void onBeforeWait(CrnReportExecutionRequest aRequest) {
			executeAnyPendingWork();
		}

		/**
		 * After the base class handles the finish and pending work runs, a paged execution records
		 * its paging status: FINISHED when all pages were retrieved, otherwise REACHED_MAX_PAGES.
		 * The stored paged-HTML totals, compressed size first and uncompressed second, are copied
		 * into the summary when present.
		 */
		@Override
		public void onFinish(final CrnReportExecutionRequest aRequest, final AbstractCrnReportExecutionResponse aResponse) {
			super.onFinish(aRequest, aResponse);
			executeAnyPendingWork();

			if (aRequest.isPagedExecution()) {
				final PagedCrnReportExecutionResponse pagedResponse = (PagedCrnReportExecutionResponse) aResponse;

				TransactionTemplate txTemplate = ReportService.this.getNewTransactionTemplate();
				txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
				txTemplate.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
						reportInstance.setPagingStatus(pagedResponse.isRetrievedAllPages() ? ReportExecutionPagingStatusEnum.FINISHED : ReportExecutionPagingStatusEnum.REACHED_MAX_PAGES);
						Long[] sizes = reportInstanceDao.selectTotalSizesForSingleOutputType(reportInstance.getId(), OutputFormatEnum.PAGED_HTML);
						if (sizes != null) {
							ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(rerInfo.getRerId());
							reportInstanceSummary.setPagedHtmlCompressedSize(sizes[0]);
							reportInstanceSummary.setPagedHtmlUncompressedSize(sizes[1]);
						}
					};
				});

			}
		}

		/**
		 * Runs each closure with this handler as input, then empties the list so no work runs
		 * twice.
		 */
		public void executeAnyPendingWork() {
			if (waitLoopWork.size() > 0) {
				for (Closure eachUnitOfWork : waitLoopWork) {
					eachUnitOfWork.execute(this);
				}
				waitLoopWork.clear();
			}
		}

		/**
		 * Stores one page of paged HTML as it arrives. Page 0 reuses the PAGED_HTML output created
		 * with the shells, and later pages get new outputs whose sizes stay -1 until measured. The
		 * page is compressed to a temp file and saved with its chart images, and the file is
		 * deleted later through wait-loop work. The return value tells the CRN request whether to
		 * fetch more pages.
		 */
		public boolean onSinglePageFinished(final CrnReportExecutionRequest aRequest, final int aPageNum, final IAsynchDetailReportOutput aPageOutput) {
			log.debug("onSinglePageFinished, pageNum = [" + aPageNum + "]");

			// Carries the output out of the first transaction so its id can be read after the
			// commit.
			final Holder<ReportOutput> committedReportOutput = new Holder<ReportOutput>();

			TransactionTemplate txTemplate = ReportService.this.getNewTransactionTemplate();
			txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
			txTemplate.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
					ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
					ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(rerInfo.getRerId());

					ReportOutput output;
					if (aPageNum == 0) {
						output = reportInstance.getReportOutput(OutputFormatEnum.PAGED_HTML);
						reportInstance.setPagingStatus(ReportExecutionPagingStatusEnum.IN_PROGRESS);
					} else {
						output = new ReportOutput(OutputFormatEnum.PAGED_HTML, reportInstance, -1L, -1L);
					}
					reportInstance.incrementTotalPages();
					output.setPageNumber(aPageNum);
					reportInstance.getReportOutputs().add(output);
					reportInstanceSummary.updateFromReportInstance(reportInstance);

					committedReportOutput.value = output;
				}
			});

			// Read after the transaction has committed, when the output has its id.
			final Long newReportOutputId = committedReportOutput.value.getId();

			// Example key for RER 42, page 3: "Rer-42-p3".
			final String uniqueKey = "Rer-" + rerInfo.getRerId() + "-p" + aPageNum;
			final CompressedInfo compressedInfo;
			{
				ByteArrayInputStream bais = null;
				try {
					// Only the first string of the page's output pages is stored, encoded as
					// UTF-8.
					bais = new ByteArrayInputStream(aPageOutput.getOutputPages().get(0).getBytes("UTF-8"));
				} catch (UnsupportedEncodingException e) {
					log.error(e);
					throw new RuntimeException(e);
				}
				compressedInfo = writeToTempCompressedFile(rerInfo, uniqueKey, bais, newReportOutputId, OutputFormatEnum.PAGED_HTML, rerInfo.getHasCharts());
			}

			// remember to delete compressed file when done with everything
			addWaitLoopWork(new Closure() {
				@Override
				public void execute(Object input) {
					compressedInfo.deleteFile();
				}
			});

			// save in db
			txTemplate.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
					// Sizes go onto the output captured in the first transaction; for page 0 the
					// summary is refreshed again so it reflects them.
					committedReportOutput.value.setCompressedSize(compressedInfo.getCompressedSize());
					committedReportOutput.value.setUncompressedSize(compressedInfo.getOriginalSize());
					saveOutputToDb(compressedInfo, newReportOutputId);

					if (aPageNum == 0) {
						ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
						ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(rerInfo.getRerId());
						reportInstanceSummary.updateFromReportInstance(reportInstance);
					}
				};
			});

			// Each chart image is downloaded into its own attachment temp file and saved in a
			// separate transaction under the page's output id.
			if (compressedInfo.getImageMatches().size() != 0) {
				final ReportOutputReference outputReference = new ReportOutputReference(aPageOutput.getOutputObjects().get(0).getSearchPath(), OutputFormatEnum.PAGED_HTML);

				Iterator itor = compressedInfo.getImageMatches().iterator();
				while (itor.hasNext()) {
					final ImageMatch eachImageMatch = (ImageMatch) itor.next();

					final CompressedInfo chartCompressedInfo = writeToTempCompressedFile(uniqueKey + "-" + eachImageMatch.getId(), eachImageMatch, outputReference, aRequest.getCrnFacade(),
							rerInfo.getRerId());

					txTemplate.execute(new TransactionCallback() {
						@Override
						public Object doInTransaction(TransactionStatus status) {
							saveAttachmentToDb(chartCompressedInfo, newReportOutputId, eachImageMatch);
							return null;
						}
					});
				}
			}

			// mark output as available once the first page is stored
			if (aPageNum == 0) {
				// Page 0 moves the RER to OUTPUT_AVAILABLE as soon as it is stored, before later
				// pages arrive.
				updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.OUTPUT_AVAILABLE);
			}

			int maxPages = rerInfo.getReportExecutionInputs().getMaxPages();
			// A maxPages of 0 means no limit. Otherwise paging continues while the next page
			// number is below the limit: with maxPages 3, page 1 returns true and page 2 returns
			// false, so pages 0 to 2 are kept.
			return maxPages == 0 || aPageNum + 1 < maxPages;
		}
	}

	/**
	 * Execution step, run outside any transaction. After setting EXECUTING it runs the report with
	 * the default wait thresholds and a CancelHandler, then routes by the response. Paged results
	 * go straight to post-execution because their pages are already stored, inline outputs
	 * (encapsulation None) are downloaded in this thread, and all others go to the download queue
	 * with the response attached. Any Throwable, including the one thrown for unhandled failure
	 * codes, marks the RER failed.
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doExecuteStep(ReportExecutionRequestMessage aRerMessage) {
		StopWatch timer = new StopWatch();
		timer.start();

		ReportExecutionRequestInfo rerInfo = aRerMessage.getRerInfo();

		try {
			log.debug("\n\n\t\t*** starting EXECUTE step for RER [" + rerInfo.getRerId() + "]" + "\n\n...");
			RERUpdateStatusResult result = updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.EXECUTING);

			if (result.isCancelled()) {
				handleRerCancelled(rerInfo);
			} else if (result.isUpdated()) {
				CrnFacade crnFacade = rerInfo.getCrnFacade();

				CancelHandler cancelHandler = new CancelHandler(rerInfo);

				AbstractCrnReportExecutionResponse crnReportExecutionResponse = toolkitExecute(rerInfo, //
						cancelHandler, crnFacade, //
						RclEnvironment.getRerDefaultPrimaryWaitThreshold(), RclEnvironment.getRerDefaultSecondaryWaitThreshold());

				if (crnReportExecutionResponse.succeeded()) {
					if (rerInfo.getReportExecutionInputs().isPaged()) {
						rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
						rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);
						updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
						postExecutionQueue.convertAndSend(getPostExecutionDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
					} else if (crnFacade.getCognosSession().getFactory().outputEncapsulationEnum().None().equals(crnReportExecutionResponse.getRequest().getOutputEncapsulation())) {
						// outputEncapsulation "none": no need to send it through the download queue
						rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_DOWNLOAD);
						// execute downloading step inline for this case, rather than enqueueing it and reading it again in the
						// doDownloadStep method
						doDownloadStep(aRerMessage, crnReportExecutionResponse);
					} else {
						log.debug("reportVersionPath for RER [" + rerInfo.getRerId() + "] is [" + crnReportExecutionResponse.getOutputReportVersion() + "]");
						updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_DOWNLOAD);
						// The response travels in the message so doDownloadStep knows where to
						// fetch the outputs.
						aRerMessage.setCrnReportExecutionResponse(crnReportExecutionResponse); // keep track
						downloadQueue.convertAndSend(getDownloadDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
					}
				} else {
					// A cancelled response ends as CANCELLED rather than FAILED.
					if (crnReportExecutionResponse.wasCancelled()) {
						log.debug("response was null, rer [" + rerInfo.getRerId() + "] must've been cancelled...");
						handleRerCancelled(rerInfo);
					} else {
						log.warn("TODO: handle failureCode of type [" + crnReportExecutionResponse.getFailureCode() + "], failureReason [" + crnReportExecutionResponse.getFailureReason() + "]");
						throw new RuntimeException("not implemented: handle failureCode of type [" + crnReportExecutionResponse.getFailureCode() + "], failureReason ["
								+ crnReportExecutionResponse.getFailureReason() + "]");
					}
				}
			}

		} catch (Throwable e) {
			handleRerFailed(rerInfo, e, "Exception during report execution");
		} finally {
			timer.stop();
			log.debug("*** done with execute step for RER [" + rerInfo.getRerId() + "], total time for step was [" + timer + "]");
		}
	}

	/**
	 * Download step, run outside any transaction, from the download queue or inline from
	 * doExecuteStep. It validates the outputs of standard responses, downloads and stores them,
	 * and queues post-execution; outputs that fail validation send the RER back to the execution
	 * queue. The finally block cleans up CRN outputs and local temp files in every case.
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doDownloadStep(ReportExecutionRequestMessage aRerMessage, AbstractCrnReportExecutionResponse aCrnReportExecutionResponse) {
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();

		ReportExecutionRequestInfo rerInfo = aRerMessage.getRerInfo();
		Long rerId = aRerMessage.getRequestId();

		List<CompressedInfo> filesToCleanUp = EMPTY_COMPRESSED_INFO_LIST;

		try {
			log.debug("\n\n\t\t*** starting DOWNLOAD step for RER [" + rerId + "]" + "\n\n...");
			RERUpdateStatusResult result = updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);

			if (result.isCancelled()) {
				handleRerCancelled(rerInfo);
			} else if (result.isUpdated()) {
				boolean expected = true;

				// Only CrnReportExecutionResponse outputs are validated; other response types
				// count as expected.
				if (aCrnReportExecutionResponse instanceof CrnReportExecutionResponse) {
					expected = validateOutputAsExpected((CrnReportExecutionResponse) aCrnReportExecutionResponse);
				}

				if (expected) {
					filesToCleanUp = downloadAndStoreReportOutputs(rerInfo, aCrnReportExecutionResponse);
					updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
					postExecutionQueue.convertAndSend(getPostExecutionDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
				} else {
					// The same message is re-queued, so execution runs the report again.
					updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_EXECUTION);
					executionQueue.convertAndSend(getExecuteDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
				}
			}
		} catch (Throwable e) {
			handleRerFailed(rerInfo, e, "Report Execution Failed during the download step");
		} finally {
			// Local files are deleted here because this is not executeImmediate; filesToCleanUp is
			// still the empty list when the download did not finish.
			cleanUpFiles(filesToCleanUp, aCrnReportExecutionResponse, false);
			stopwatch.stop();
			log.debug("*** completed download step for RER [" + rerId + "], total time [" + stopwatch.toString() + "]");
		}
	}

	/**
	 * Checks that every output reference resolves to exactly one output in the content store and updates the
	 * reference paths; returns false when the request should be executed again.
	 */
	private boolean validateOutputAsExpected(CrnReportExecutionResponse aCrnReportExecutionResponse) throws RemoteException {

		// With validation switched off, every response counts as expected.
		if (!RclEnvironment.getValidateOutputs()) return true;

		boolean expected = true;

		Map outputReferences = aCrnReportExecutionResponse.getOutputReferences();

		// One query per output reference, each searching that reference's path for all properties
		// plus path and format.
		List<IQueryRequest> queryRequests = new ArrayList<IQueryRequest>(outputReferences.size());

		Iterator iterator = outputReferences.values().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			ReportOutputReference outputReference = (ReportOutputReference) iterator.next();

			IQueryRequest queryRequest = aCrnReportExecutionResponse.getCrnFacade().getCognosSession().getFactory().newQueryRequest();
			queryRequest.setSearch(outputReference.getPath().getValue());
			queryRequest.setProperties(getPathAndFormat(aCrnReportExecutionResponse.getCrnFacade().getCognosSession()).getProps());

			queryRequests.add(queryRequest);
		}

		try {
			// Replies come back in one batch. Any reply with zero or several results stops the
			// loop and returns false, so the request is executed again.
			List<IQueryReply> queryReplies = aCrnReportExecutionResponse.getCrnFacade().getContentManagerService().queryMultiple(queryRequests);

			for (IQueryReply queryReply : queryReplies) {
				List<IBaseClass> queryResult = queryReply.getQueryResult();
				int numberOfOutputs = queryResult == null ? 0 : queryResult.size();
				if (numberOfOutputs != 1) {
					expected = false;
					log.warn("Output obects not as expected; request will be retried; number of outputs [" + numberOfOutputs + "]");
					break;
				}
				IOutput output = (IOutput) queryResult.get(0);
				// The format of the single result maps back to its reference, whose path is then
				// replaced with the result's actual search path.
				OutputFormatEnum formatEnum = OutputFormatEnum.getEnum(output.getFormat());
				ReportOutputReference reference = (ReportOutputReference) outputReferences.get(formatEnum);

				String searchPath = CrnUtil.defaultIfEmpty(output.getSearchPath());
				reference.setPath(new ContentStorePath(searchPath));
			}
		} catch (QueryMultipleDeserializationException e) {
			// A reply that cannot be deserialized also counts as unexpected; a RemoteException
			// instead propagates and fails the download step.
			log.error(e.getMessage(), e);
			expected = false;
		}

		return expected;
	}

	/**
	 * Post-execution step, run outside any transaction. It sets POST_EXECUTION, runs the post
	 * processors in one transaction, and finishes the RER when all succeed. A failing processor or
	 * any Throwable marks it failed with "Post-Execution Failure".
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doPostExecuteStep(ReportExecutionRequestMessage aRerMessage) {
		StopWatch timer = new StopWatch();
		timer.start();

		ReportExecutionRequestInfo rer = aRerMessage.getRerInfo();

		try {
			log.debug("\n\n\t\t*** starting POST_EXECUTE step for RER [" + rer.getRerId() + "]" + "\n\n...");
			RERUpdateStatusResult result = updateReportExecutionStatus(rer, ReportExecutionStatusEnum.POST_EXECUTION);

			boolean modsSucceeded = false;
			if (result.isCancelled()) {
				handleRerCancelled(rer);
			} else if (result.isUpdated()) {
				modsSucceeded = executePostRerProcessors(rer);

				if (modsSucceeded) {
					handleRerFinished(rer);
				} else {
					// If there were modifications and they failed, we need to set the RER to failed
					handleRerFailed(rer, null, "Post-Execution Failure");
				}
			}

		} catch (Throwable e) {
			handleRerFailed(rer, e, "Post-Execution Failure");
		} finally {
			timer.stop();
			log.debug("done with post-execute step for RER [" + rer.getRerId() + "], total time for step was [" + timer + "]");
		}
	}

	/**
	 * Marks an RER failed. FAILED is stamped on the info before the transaction, which then writes
	 * status, transition times, package path, reuse fields, host and process names and modified
	 * path. Paged RERs also get FAILED paging status on their instance and summary when those
	 * exist. An exception is stored as the next numbered error row; the finished event and
	 * optional eager statistics follow after the transaction.
	 */
	private void handleRerFailed(final ReportExecutionRequestInfo aRerInfo,
								final Throwable anException, final String aUserReportErrorMessage)
	{
		aRerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.FAILED);

		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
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
					ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
					if (reportInstance != null)
						reportInstance.setPagingStatus(ReportExecutionPagingStatusEnum.FAILED);
					ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(aRerInfo.getRerId());
					if (reportInstanceSummary != null)
						reportInstanceSummary.setPagingStatus(ReportExecutionPagingStatusEnum.FAILED);
				}

				if (anException != null)
				{
					// Numbering continues after errors already counted: if the CRN request
					// recorded 2 errors, this one becomes error 3.
					int errorNumber = aRerInfo.getNumberOfErrors() + 1;
					aRerInfo.setNumberOfErrors(errorNumber);
					ReportExecutionRequestError rerError =
						new ReportExecutionRequestError(aRerInfo.getRerId(), errorNumber, IncidentReport.getExceptionText(anException));
					reportExecutionRequestErrorDao.save(rerError);
				}
				// No user error message is recorded for anonymous-report targets.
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
	 * Marks an RER cancelled. CANCELLED is stamped on the info inside the transaction, the same
	 * fields as in handleRerFailed are written, and the finished event is published with
	 * CANCELLED. No error row or statistic is created.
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
	 * Marks an RER finished with the same field update as the other two handlers, publishes the
	 * FINISHED event, and builds statistics at once if configured.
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
     * Sends a RerFinishedEvent with the RER id and final status to the report events topic. At
     * debug level it also logs whether output was reused, whether run() or runSpecification() was
     * used (from isTargetSavedInContentStore), the enabled formats and the transition times.
     */
    protected void publishRerFinishedEvent(ReportExecutionRequestInfo aRerInfo, ReportExecutionStatusEnum aStatus) 
    {
        RerFinishedEvent event = new RerFinishedEvent(aRerInfo.getRerId(), aStatus);
        
        log.debug("Publishing Event : " + event);
        reportEventsTopic.convertAndSend(event);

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
					throw new RuntimeException(e);
				}
			}
		});
	}

	/**
	 * Loads the RER and, for any target other than a CompositeReport, initialises the target
	 * report's parameter info inside the transaction so callers can read it afterwards. A missing
	 * RER returns null.
	 */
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
					if (result == null || result.getTarget() instanceof CompositeReport)
						return result;
					// HACK to load param info IF for a simple report
					Report targetReport = result.getTarget().getTargetReport();
					if (targetReport != null)
					{
						// Calling size() on the set is what loads it.
						Set parameterInfo = targetReport.getParameterInfo();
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

	/**
	 * Resolves the folder by path; an unknown path returns null without querying.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestReportExecutionRequest(String aRerFolderPath, Long aTargetId,
																	ReportExecutionRequestTargetTypeEnum aTargetType)
	{
		ReportExecutionRequestFolder reportExecutionRequestFolder = this.reportExecutionRequestFolderDao.selectByPath(aRerFolderPath);
		if (reportExecutionRequestFolder == null)
		{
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
		// aRerFolderPath holds the folder's id here, as passed by the path overload above.
		return reportExecutionRequestDao.selectLastest(aRerFolderPath, aTargetId, aTargetType);
	}

	/**
	 * Validate.notNull throws IllegalArgumentException for a null id before the DAO is called.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionStatusEnum getReportExecutionRequestStatus(Long aRerId)
	{
		Validate.notNull(aRerId);
		return reportExecutionRequestDao.getRERStatus(aRerId.longValue());
	}

	/**
	 * Checks many RERs at once. A null or empty array throws IllegalArgumentException, and the ids
	 * are unboxed into a long array, so a null element throws.
	 */
	public QueryRerStatusResult[] getReportExecutionRequestStatus(Long[] aRerIds)
	{
		Validate.notEmpty(aRerIds, "There are no requests to check");
		return reportExecutionRequestDao.getRERStatus(ArrayUtils.toPrimitive(aRerIds));
	}

	@Override
	@Transactional(readOnly=true)
	public Map getReportExecutionRequestViewerSummary(Long aRerId) 
	{
		// A null id throws IllegalArgumentException with this message.
		Validate.notNull(aRerId, "Cannot retrieve Cognos Viewer RER summary for null RER ID.");
		return reportExecutionRequestDao.getViewerSummaryMap(aRerId);
	}

	/**
	 * Pairs the RER with its summary; the RER must exist, since its id is read without a null
	 * check.
	 */
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequestDetails getReportExecutionRequestDetails(Long aRerId)
	{
		log.debug("getReportExecutionRequest ...");
		ReportExecutionRequest rer = reportExecutionRequestDao.selectById(aRerId);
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

	/**
	 * Returns errors whose RER failed within [start, end], both ends inclusive; the four
	 * conditions together mean "not before start and not after end". Every error row is loaded and
	 * each RER fetched separately to read its failed time, which must be set.
	 */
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
			if ((failedTime.equals(aStartDate) && failedTime.equals(anEndDate)) ||
				(failedTime.equals(aStartDate) && failedTime.before(anEndDate)) ||
				(failedTime.after(aStartDate) && failedTime.equals(anEndDate)) ||
				(failedTime.after(aStartDate) && failedTime.before(anEndDate)))
				errors.add(rerError);
		}
		return errors;
	}

	/**
	 * Errors whose RER failed at or after aStartDate, found by the same scan over every error row.
	 */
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
			if (failedTime.after(aStartDate) || failedTime.equals(aStartDate))
				errors.add(rerError);
		}		
		return errors;
	}

	/**
	 * Errors whose RER failed at or before anEndDate, found by the same scan over every error row.
	 */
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
			if (failedTime.equals(anEndDate) || failedTime.before(anEndDate))
				errors.add(rerError);
		}
		return errors;
	}
	
	/**
	 * Sets CANCELLED on all given RERs in one update, which CancelHandler's poll and the step
	 * status checks then see. A count below the number of ids is only logged.
	 */
	@Override
	@Transactional
	public void cancelReportExecutionRequests(Long[] aRerIds)
	{
		log.debug("cancelling rers [" + Arrays.asList(aRerIds) + "]");
		int updated = reportExecutionRequestDao.updateStatus(aRerIds, ReportExecutionStatusEnum.CANCELLED);
		if (updated != aRerIds.length)
			log.warn("*** WARNING - asked to update the status of [" + aRerIds.length + "] RER's, and only [" + updated + "] were actually updated.");
	}

	/**
	 * Returns the number of pending RERs set to CANCELLED.
	 */
	@Override
	@Transactional
	public int cancelAllPendingRers()
	{
		return reportExecutionRequestDao.setStatusForAllPendingRers(ReportExecutionStatusEnum.CANCELLED);
	}

	/**
	 * The same bulk update with INTERRUPTED, returning the count.
	 */
	@Override
	@Transactional
	public int interruptAllPendingRers()
	{
		return reportExecutionRequestDao.setStatusForAllPendingRers(ReportExecutionStatusEnum.INTERRUPTED);
	}

	/**
	 * Runs with Propagation.NEVER, so it must not be called inside a transaction; the policy does
	 * the deleting.
	 */
	@Override
	@Transactional(propagation=Propagation.NEVER)
	public void cleanUpOldReportInstances()
	{
		log.info("cleaning up old ReportInstances...");
		this.requestCleanupPolicy.deleteOldReportExecutionRequests();
		log.info("cleanup of old ReportInstances complete");
	}

	/**
	 * Served by the shared ParameterValueCache singleton.
	 */
	@Override
	@Transactional(readOnly=true)
    public ParameterValueResult getAllowedParameterValues(ParameterValueRequest aRequest)
    {
    	return ParameterValueCache.getInstance().getAllowedParameterValues(aRequest);
    }

	/**
	 * Picks the selector from the instance's recipient type, then lets the DAO select the groups
	 * that match the criteria.
	 */
	@Override
	@Transactional
	public Collection<BurstGroup> selectBurstGroups(
			BurstGroupSelectorCriteria aCriteria)
	{
		IBurstGroupSelector selector = calculateBurstGroupSelector(aCriteria.getReportInstanceId(), aCriteria.getFacade());
		return reportInstanceDao.selectBurstGroups(aCriteria, selector);
	}

	/**
	 * Counts burst groups with the same selector choice, narrowed by the discriminator filter.
	 */
	@Override
	@Transactional(readOnly=true)
	public Integer getBurstGroupTotal(Long aReportInstanceId, CrnFacade aCrnFacade, String aDiscriminatorFilter)
	{
		IBurstGroupSelector selector = calculateBurstGroupSelector(aReportInstanceId, aCrnFacade);

		return reportInstanceDao.getBurstGroupTotal(selector, aDiscriminatorFilter);
	}

	/**
	 * DIRECTORY recipients get a directory selector, which needs the CRN facade; every other type
	 * gets the email selector. A missing instance throws.
	 */
	private IBurstGroupSelector calculateBurstGroupSelector(Long aReportInstanceId, CrnFacade aCrnFacade)
	{
		ReportInstance instance = reportInstanceDao.selectById(aReportInstanceId);
		if (instance == null)
			throw new RuntimeException("Unable to find ReportInstance with id [" + aReportInstanceId + "] ");

		ReportInstance.RECIPIENT_TYPE type = instance.getRecipientType();
		IBurstGroupSelector selector;
		switch (type)
		{
		case DIRECTORY:
			selector = new DirectoryBurstGroupSelector(aCrnFacade, aReportInstanceId);
			break;
		default:
			// default to email
			selector = new EmailBurstGroupSelector(aReportInstanceId);
			break;
		}
		return selector;
	}

  /**
   * Builds a prompt screen with one prompt per report parameter. Parameter infos and the package
   * path come from the report at aCrnPath, and package metadata comes from the reference-data
   * cache for the current thread's session locale. A prompt whose model filter item is a query
   * item with a distinct-values hint gets up to 300 allowed values, a prompt on a level gets that
   * level's members, and any other node type gets no allowed values.
   */
  @Override
  @Transactional(readOnly = true)
  public GeneratedPromptScreen getGeneratedPromptScreen(final ContentStorePath aCrnPath,
                                                        final CrnSettingsAndCredentials aCrnSettingsAndCredentials)
  {
    CrnFacade crnFacade = new CrnFacade(aCrnSettingsAndCredentials);
    // create the report and get the param infos...
    CrnReport crnReport = new CrnReport(aCrnPath, crnFacade);
    Map<String, ParameterInfo> params = crnReport.getParameterInfo();
    String packagePath = crnReport.getSpecModelPath();
    // A report without a model path has no package to read metadata from, so the method throws.
    if (packagePath == null)
    {
      log.error("package path for report was null");
      throw new RuntimeException("There is no package associated with this report");
    }
    // first, get the pkg metadata...
    PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData(aCrnSettingsAndCredentials,
                                                                                             packagePath,
                                                                                             RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale());
    GeneratedPromptScreen promptScreen = new GeneratedPromptScreen("Prompt Screen for " + crnReport.getName(), "Please select parameter values for this report.");
    Iterator<ParameterInfo> itor = params.values().iterator();
    while (itor.hasNext())
    {
      GeneratedParameterPrompt eachPrompt = new GeneratedParameterPrompt(itor.next());
      promptScreen.addParameterPrompt(eachPrompt);
      String modelFilterItem = eachPrompt.getParamInfo().getModelFilterItem();
      if (modelFilterItem != null)
      {
        // see if the mdNode should have a hint on it...a hint matters if it yields a query
        // node or a member of a level.
        IPackageMetaDataNode mdNode = crnPackageMetaData.getNodeByRef(modelFilterItem);
        if (mdNode == null)
        {
          log.warn("*** WARNING - failed to find metadata node by ref, ref is [" + modelFilterItem + "]");
        }
        else if (mdNode instanceof QueryItem)
        {
          QueryItem queryItem = (QueryItem) mdNode;
          eachPrompt.setQueryItem(queryItem);
          QueryItemMetaData queryItemMetaData = eachPrompt.getQueryItemMetaData();
          if ((queryItemMetaData != null) &&
              (PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals(queryItemMetaData.getPickValueParamHint())))
          {
            // we are getting distinct values here...
            ParameterValueRequest paramValueRequest =
                new ParameterValueRequest(crnPackageMetaData.getPackagePath(),
                                          queryItemMetaData.getRef(),
                                          queryItemMetaData.getDisplayValueRef() != null ? queryItemMetaData.getDisplayValueRef()
                                                                                         : eachPrompt.getParamInfo().getModelDisplayItem(),
                                          null, null, aCrnSettingsAndCredentials);
            // The display reference comes from the metadata when set, otherwise from the
            // parameter's model display item.
            paramValueRequest.setValueMetaData(queryItemMetaData);
            paramValueRequest.setItemsPerPage(300);  // limiting the response...
            ParameterValueResult paramValueResult = paramValueRequest.execute();
            IReportParameter paramWithAllowedValues = new DefaultReportParameter(eachPrompt.getParamInfo().getName());
            paramWithAllowedValues.setValues(paramValueResult.getValues());
            eachPrompt.setAllowedValues(paramWithAllowedValues);
          }
        }
        else if (mdNode instanceof Level)
        {
          log.warn("determining members of Level [" + modelFilterItem + "]");
          IPackageMetaDataNode members = crnFacade.queryMetaDataMembers(crnPackageMetaData.getPackagePath(), modelFilterItem);
          eachPrompt.setLevel((Level) mdNode);
          if (members != null)
          {
            final IReportParameter paramWithAllowedValues = new DefaultReportParameter(eachPrompt.getParamInfo().getName());
            // Each member visited adds a value with its caption as display value and its unique
            // name as use value.
            members.accept(new AbstractMetaDataVisitor()
            {
              @Override
              public void visit(final Member aNode)
              {
                paramWithAllowedValues.addValue(aNode.getMemberCaption(), aNode.getMemberUniqueName());
              }
            });
            eachPrompt.setAllowedValues(paramWithAllowedValues);
          }
        }
        else
        {
          log.warn("ignoring mdNode of type [" + mdNode.getClass().getName() + "]");
        }
      }
    }
    return promptScreen;
  }

  /**
   * Downloads and stores all outputs of an RER in three phases. A transaction picks the outputs,
   * the downloads to compressed temp files run between transactions, and a second transaction
   * stores the files and attachments. Returns every CompressedInfo so the caller can delete the
   * files.
   */
  private List<CompressedInfo> downloadAndStoreReportOutputs(final ReportExecutionRequestInfo aRerInfo,
                                                             final
                                                             AbstractCrnReportExecutionResponse aCrnReportExecutionResponse)
  {
    log.debug("downloading report for RER [" + aRerInfo.getRerId() + "]");
    TransactionTemplate transactionTemplate = getNewTransactionTemplate();
    transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
    // so we can iterate through the outputs...
    Set<ReportOutput> op = transactionTemplate.execute((TransactionStatus aStatus) -> {
      ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
      log.debug("saving report for RER [" + aRerInfo.getRerId() + "]");
      Set<ReportOutput> reportOutputs;
      // Standard and run-specification responses use the outputs created with the shells.
      if (aCrnReportExecutionResponse instanceof CrnReportExecutionResponse || aCrnReportExecutionResponse instanceof RunSpecificationReportExecutionResponse)
      {
        // we handle these same...
        reportOutputs = reportInstance.getReportOutputs();
      }
      else if (aCrnReportExecutionResponse instanceof CrnReportExecutionBurstResponse)
      {
        // A burst response yields one new output per reference, grouped into BurstGroups by burst
        // key. Each group is added to the instance once, and its recipients are reset from every
        // reference with its key, so the last one decides. Example: references with keys A, B, A
        // create two groups, with A holding two outputs.
        CrnReportExecutionBurstResponse burstResponse = (CrnReportExecutionBurstResponse) aCrnReportExecutionResponse;
        List<ReportOutputReference> references = burstResponse.getOutputReferences();
        Map<String, BurstGroup> burstGroups = new HashMap<>();
        Set<ReportOutput> outputs = new HashSet<>();
        for (ReportOutputReference reference : references)
        {
          ReportOutput output = new ReportOutput();
          output.setOutputFormat(reference.getOutputFormat());
          BurstGroup burstGroup = burstGroups.get(reference.getBurstKey());
          if (burstGroup == null)
          {
            burstGroup = new BurstGroup(reference.getBurstKey());
            burstGroups.put(reference.getBurstKey(), burstGroup);
            reportInstance.add(burstGroup);
          } // now add the output to the burst group...
          outputs.add(output);
          burstGroup.add(output);
          burstGroup.setRecipients(reference.getRecipients());
        }
        determineRecipientType(reportInstance, references);
        reportOutputs = outputs;
        reportInstanceDao.update(reportInstance);
      }
      else
      {
        throw new RuntimeException("response is of an unknown type : " + aCrnReportExecutionResponse.getClass().getName());
      }
      return reportOutputs;
    });

    // now that we have a list of the outputs we want, go get them and store them to the DB...
    // build some maps to keep track of the compressedInfo per reportOutputId
    final IterableMap outputInfoObjects = new Flat3Map();
    // Flat3Map keeps up to three entries in fields before it switches to hashing; attachments,
    // keyed by image id, go into a HashedMap.
    final IterableMap attachmentInfoObjects = new HashedMap();

    // The non-short-circuit | reads both values; either being true turns on the chart scan.
    final boolean hasCharts = RclEnvironment.getAlwaysCheckCharts() | aRerInfo.getHasCharts();
    if (log.isDebugEnabled())
    {
      log.debug("RER [" + aRerInfo.getRerId() + "] hasCharts [" + hasCharts + "]");
    }
    for (ReportOutput reportOutput : op)
    {
      downloadSingleReportOutput(aRerInfo, aCrnReportExecutionResponse, outputInfoObjects, attachmentInfoObjects,
                                 hasCharts, reportOutput);
    }
    log.debug("Finished download to file system for RER [" + aRerInfo.getRerId() + "]");
    // now store them to the DB...
    transactionTemplate.execute(new TransactionCallbackWithoutResult()
    {
      @Override
      protected void doInTransactionWithoutResult(TransactionStatus aStatus)
      {
        // now get the reportInstance again in this context...
        ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
        storeReportOutputsInDb(outputInfoObjects, attachmentInfoObjects, aRerInfo, reportInstance);
      }
    });
    // One list holds output files and attachment files alike, for the caller's cleanup.
    List<CompressedInfo> filesToCleanup = new ArrayList(outputInfoObjects.size() + attachmentInfoObjects.size());
    filesToCleanup.addAll(outputInfoObjects.values());
    filesToCleanup.addAll(attachmentInfoObjects.values());
    return filesToCleanup;
  }

  /**
   * Uses only the first recipient of the first reference, so the list must not be empty. A
   * recipient containing "CAMID(" marks the instance DIRECTORY, anything else EMAIL, and with no
   * recipients the type is left unchanged.
   */
  private void determineRecipientType(final ReportInstance aReportInstance,
                                      final List<ReportOutputReference> aReferences)
  {
    ReportOutputReference reference = aReferences.get(0);
    Iterator<String> itor = reference.getRecipients().iterator();
    if (itor.hasNext())
    {
      String firstRecipient = itor.next();
      aReportInstance.setRecipientType(StringUtils.contains(firstRecipient, "CAMID(")
                                       ? ReportInstance.RECIPIENT_TYPE.DIRECTORY : ReportInstance.RECIPIENT_TYPE.EMAIL);
    }
  }

  /**
   * Downloads one output to a gzipped temp file and records its sizes on the output.
   * Run-specification responses use inline data when present and the HTTP stream otherwise; other
   * responses use the HTTP stream when streaming is configured, else the SDK stream wrapper. Each
   * chart image found in the output is then fetched into its own attachment file.
   */
  private void downloadSingleReportOutput(ReportExecutionRequestInfo aRerInfo,
                                          AbstractCrnReportExecutionResponse aCrnReportExecutionResponse,
                                          final IterableMap aOutputInfoObjects,
                                          final IterableMap aAttachmentInfoObjects,
                                          final boolean aHasCharts,
                                          ReportOutput aReportOutput)
  {
    StopWatch stopWatch = new StopWatch();
    stopWatch.start();
    final InputStream rawOutputDataAsStream;
    OutputFormatEnum outputFormat = aReportOutput.getOutputFormat();
    ResponseKey responseKey = aReportOutput.toResponseKey();
    if (aCrnReportExecutionResponse instanceof RunSpecificationReportExecutionResponse)
    {
      RunSpecificationReportExecutionResponse runSpecResponse = (RunSpecificationReportExecutionResponse) aCrnReportExecutionResponse;
      if (runSpecResponse.getOutputData() != null)
      {
        rawOutputDataAsStream = new ByteArrayInputStream(runSpecResponse.getOutputData());
      }
      else
      {
        log.debug("using streaming interface to download output [" + outputFormat + "] for RER [" + aRerInfo.getRerId() + "]");
        rawOutputDataAsStream = aCrnReportExecutionResponse.getRawOutputDataAsHttpStream(responseKey);
      }
    }
    else if (RclEnvironment.getReportServiceShouldDownloadViaStreaming())
    {
      log.debug("using streaming interface to download output [" + outputFormat + "] for RER [" + aRerInfo.getRerId() + "]");
      rawOutputDataAsStream = aCrnReportExecutionResponse.getRawOutputDataAsHttpStream(responseKey);
    }
    else
    {
      int chunkSize = RclEnvironment.getReportServiceDownloadChunkSize();
      log.debug("using SDK interface to download output [" + outputFormat + "], chunksize is [" + chunkSize + "] for RER [" + aRerInfo.getRerId() + "]");
      rawOutputDataAsStream = aCrnReportExecutionResponse.getRawOutputDataAsSdkStreamWrapper(responseKey);
    }
    // we are tempted to set the output size here, but we need the compressed size.
    // so CompressedInfo here is going to contain the compressed size and original size.
    long reportOutputId = aReportOutput.getId();
    // Example for RER 42 and output 7: "Rer-42-7"; attachment files add "-" and the image id.
    String uniqueId = "Rer-" + aRerInfo.getRerId() + "-" + reportOutputId;
    CompressedInfo compressedInfo =
        writeToTempCompressedFile(aRerInfo, uniqueId, rawOutputDataAsStream, reportOutputId,
                                  outputFormat, aHasCharts);
    // Sizes go onto the entity now and reach the database when storeReportOutputsInDb updates the
    // output.
    aReportOutput.setCompressedSize(compressedInfo.getCompressedSize());
    aReportOutput.setUncompressedSize(compressedInfo.getOriginalSize());
    // map this based on the reportOutput id...
    aOutputInfoObjects.put(aReportOutput.getId(), compressedInfo);
    stopWatch.stop();
    if (log.isDebugEnabled())
    {
      log.debug("\n\n   *** took [" + stopWatch.toString() + "] to get [" + outputFormat.getName() + "] for RER ["
                + aRerInfo.getRerId() + "] down to local filesystem\n\n...");
    }
    // download each chart image found in the output as an attachment
    if (compressedInfo.getImageMatches().size() != 0)
    {
      Iterator imageMatchIterator = compressedInfo.getImageMatches().iterator();
      while (imageMatchIterator.hasNext())
      {
        ImageMatch imageMatch = (ImageMatch) imageMatchIterator.next();
        compressedInfo = writeToTempCompressedFile(uniqueId + "-" + imageMatch.getId(),
                                                   imageMatch,
                                                   aCrnReportExecutionResponse.getOutputReference(responseKey),
                                                   aCrnReportExecutionResponse.getCrnFacade(),
                                                   aRerInfo.getRerId());
        // Attachments are keyed by image id alone, which storeReportOutputsInDb uses for the
        // lookup.
        aAttachmentInfoObjects.put(new Long(imageMatch.getId()), compressedInfo);
      }
    }
  }

  /**
   * Writes each output's compressed data and then each of its chart images, found in the
   * attachment map by image id. Then it refreshes the summary from the instance and updates every
   * output with its sizes. Any exception is rethrown as a RuntimeException so the surrounding
   * transaction rolls back.
   */
  private void storeReportOutputsInDb(final IterableMap aOutputInfoObjects,
                                      final IterableMap aAttachmentInfoObjects,
                                      ReportExecutionRequestInfo aRerInfo,
                                      final ReportInstance aReportInstance)
  {
    try
    {
      MapIterator mapIterator = aOutputInfoObjects.mapIterator();
      while (mapIterator.hasNext())
      {
        Long reportOutputId = (Long) mapIterator.next();
        CompressedInfo compressedInfo = (CompressedInfo) mapIterator.getValue();
        saveOutputToDb(compressedInfo, reportOutputId);
        // process images/attachments...
        if (compressedInfo.getImageMatches().size() != 0)
        {
          Iterator imageMatchIterator = compressedInfo.getImageMatches().iterator();
          while (imageMatchIterator.hasNext())
          {
            ImageMatch imageMatch = (ImageMatch) imageMatchIterator.next();
            compressedInfo = (CompressedInfo) aAttachmentInfoObjects.get(new Long(imageMatch.getId()));
            saveAttachmentToDb(compressedInfo, reportOutputId, imageMatch);
          }
        }
      } // end while for all outputs
      // add some stats for the summary...
      log.debug("updating reportInstanceSummary for RER [" + aRerInfo.getRerId() + "]");
      ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(aRerInfo.getRerId());
      reportInstanceSummary.updateFromReportInstance(aReportInstance);
      reportInstanceSummaryDao.update(reportInstanceSummary);
      for (ReportOutput output : aReportInstance.getReportOutputs())
      {
        reportInstanceDao.update(output);
      }
    }
    catch (Exception e)
    {
      log.error("exception occurred for RER [" + aRerInfo.getRerId() + "], [" + e.getMessage() + "]", e);
      throw new RuntimeException(e);
    }
  }

  /**
   * Streams the compressed file into the output data store with its sizes, RER id and format. The
   * isSavedToDb flag turns a second call for the same CompressedInfo into a no-op, and a missing
   * file throws. The stream is closed in every case.
   */
  private void saveOutputToDb(final CompressedInfo aCompressedInfo, final Long aReportOutputId)
  {
    if (aCompressedInfo.isSavedToDb())
    {
      log.debug("compressedInfo [" + aCompressedInfo + "] for output [" + aReportOutputId + "], is already saved to the db");
      return;
    }
    BufferedInputStream dataStream = null;
    StopWatch timer = new StopWatch();
    timer.start();
    try
    {
      dataStream = new BufferedInputStream(new FileInputStream(aCompressedInfo.getCompressedFile()));
      reportOutputDataDao.insertReportOutputData(aReportOutputId,
                                                 dataStream,
                                                 aCompressedInfo.getCompressedSize(),
                                                 aCompressedInfo.getOriginalSize(),
                                                 aCompressedInfo.getRerId(),
                                                 aCompressedInfo.getOutputFormatEnum());
      aCompressedInfo.setIsSavedToDb(true);
    }
    catch (FileNotFoundException ex)
    {
      log.error("failed to find local file [" + aCompressedInfo.getCompressedFile().getPath() + "] for reportOutputId [" + aReportOutputId + "]", ex);
      throw new RuntimeException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(dataStream);
      if (log.isDebugEnabled())
      {
        timer.stop();
        log.debug("took [" + timer + "] to save reportOutput id [" + aReportOutputId + "] to DB");
      }
    }
  }

  /**
   * Same for one chart image, stored as an attachment of the output under its image id.
   * executeImmediate may save chart images early, and the flag then makes the finisher skip them.
   */
  private void saveAttachmentToDb(final CompressedInfo aCompressedInfo, final Long aReportOutputId,
                                  final ImageMatch aImageMatch)
  {
    if (aCompressedInfo.isSavedToDb())
    {
      log.debug("compressedInfo [" + aCompressedInfo + "] for output [" + aReportOutputId + "], image match [" + aImageMatch.getId() + "] is already saved to the db");
      return;
    }
    BufferedInputStream bufferedInputStream = null;
    StopWatch timer = new StopWatch();
    timer.start();
    try
    {
      bufferedInputStream = new BufferedInputStream(new FileInputStream(aCompressedInfo.getCompressedFile()));
      reportOutputAttachmentDao.insertReportOutputAttachment(aReportOutputId,
                                                             bufferedInputStream,
                                                             aImageMatch.getId(),
                                                             aCompressedInfo.getCompressedSize(),
                                                             aCompressedInfo.getOriginalSize());
      aCompressedInfo.setIsSavedToDb(true);
    }
    catch (FileNotFoundException ex)
    {
      log.error("failed to find local file [" + aCompressedInfo.getCompressedFile().getPath() + "] for chart image, reportOutputId [" + aReportOutputId + "]", ex);
      throw new RuntimeException(ex);
    }
    finally
    {
      IOUtils.closeQuietly(bufferedInputStream);
      if (log.isDebugEnabled())
      {
        timer.stop();
        log.debug("took [" + timer + "] to save image [" + aImageMatch.getId() + "] for reportOutput id [" + aReportOutputId + "] to DB");
      }
    }
  }

  /**
   * Optionally asks the CRN server to remove the outputs, only logging a failure. Local files are
   * deleted one by one unless this is executeImmediate, and each failed deletion is logged while
   * the rest continue.
   */
  private void cleanUpFiles(List<CompressedInfo> aFilesToCleanUp, AbstractCrnReportExecutionResponse aCrnReportExecutionResponse, boolean aIsExecuteImmediate)
  {
    try
    {
      if (RclEnvironment.getCleanUpOutputsAfterExecution())
      {
        // this step is a cleanup step on the CRN...so we just make sure it does not get in our way.
        // we want to get this off of the crn server...
        aCrnReportExecutionResponse.cleanupOutputs();
      }
    }
    catch (Throwable e)
    {
      log.warn("unable to delete temp report output", e);
    }
    // now clean these file up...
    if (aIsExecuteImmediate)
    {
      log.debug("skipping cleanup of local temp file, since this is executeImmediate (these will be cleaned by quartz job).");
    }
    else
    {
      for (CompressedInfo compressedInfo : aFilesToCleanUp)
      {
        String filename = null;
        try
        {
          filename = compressedInfo.getCompressedFile().getCanonicalPath();
          compressedInfo.deleteFile();
        }
        catch (Throwable e)
        {
          log.warn("failed to delete temp file [" + filename + "]", e);
        }
      }
    }
  }

  /**
   * Example: 64 KB configured gives 65,536 bytes, used as the GZIP buffer for chart attachments.
   */
  private int getGzipBufferSize()
  {
    int size = RclEnvironment.getDownloadGzipBufferSizeInKb() * 1024;
    if (log.isDebugEnabled())
    {
      log.debug("Gzip Buffer Size [" + size + "]");
    }
    return size;
  }

    /**
     * Creates a set of unsaved report outputs, one per enabled output preference.
     *
     * @param aEnabledOutputPrefs a list of enabled output preferences (each is an "output format" enumeration)
     * @return a set of un-persisted {@link com.zennoza.rcl.reportservice.ReportOutput} objects
     */
    private Set createReportOutputs(ReportInstance aReportInstance, List aEnabledOutputPrefs)
    {
        Set reportOutputs = new HashSet();
        Iterator itor = aEnabledOutputPrefs.iterator();
        OutputPreference eachPref;
        ReportOutput reportOutput;
        while (itor.hasNext())
        {
            eachPref = (OutputPreference)itor.next();
            reportOutput = new ReportOutput();
            reportOutput.setParentReportInstance(aReportInstance);
            reportOutput.setOutputFormat(eachPref.getOutputFormat());
            reportOutputs.add(reportOutput);
        }
        return reportOutputs;
    }


    /**
     * Fetches one chart image from the content store and gzips it into a temp file in the RER temp
     * directory, named "<uniqueId>-attach-...data" and marked for deletion on JVM exit. The image
     * is read from the output's path plus a graphic node named after the image. The
     * CountingOutputStream wraps the GZIP stream, so its count is the uncompressed size and the
     * file length afterwards is the compressed size.
     */
    private CompressedInfo writeToTempCompressedFile(String aUniqueId, ImageMatch aImageMatch, ReportOutputReference aOutputReference, CrnFacade aCrnFacade, Long aRerId)
    {
        try
        {
            StopWatch timer = new StopWatch();
            timer.start();
            File tmpDirectory = getRerTempOutputDirectory();
            tmpDirectory.mkdirs();
            File tempFile = File.createTempFile(aUniqueId + "-attach-", ".data", tmpDirectory);
            tempFile.deleteOnExit();
            if (log.isDebugEnabled())
            {
                log.debug("using temp file [" + tempFile.getAbsolutePath() + "] to write");
            }
            // getting these gzipped for now...since text data tends to shrink down really well...
            CountingOutputStream outputStream = new CountingOutputStream(new GZIPOutputStream(new FileOutputStream(tempFile), getGzipBufferSize()));
            // assuming there's a "graphic" node which matches the image name
            // asking the report for the base path, and then building this search path
            String imageSearchPath = aOutputReference.getPath().getValue() + "/graphic[@name='" + aImageMatch.getImageName() + "']";
            InputStream inputStream = new SdkCrnDataInputStream(imageSearchPath, aCrnFacade);
            try
            {
                Util.copyStream(inputStream, outputStream, new byte[1024], false, false);
                outputStream.flush();
                outputStream.close();
            }
            finally
            {
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(outputStream);
            }
            CompressedInfo compressedInfo = new CompressedInfo(tempFile, outputStream.getCount(), tempFile.length(), aOutputReference.getOutputFormat(), aRerId);
            timer.stop();
            log.debug("took [" + timer + "] to download chart image [" + aUniqueId + "]");
            return compressedInfo;
        }
        catch (IOException e)
        {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Be careful modifying the behaviour of this method: the byte count in the returned Compressed Info comes
     * from the CountingOutputStream that wraps the GZIP stream, so any output written around that counting
     * stream is not included in the byte count.
     */
    private CompressedInfo writeToTempCompressedFile(ReportExecutionRequestInfo aRerInfo, String aUniqueId, InputStream aOutputDataInputStream, long aReportOutputId, OutputFormatEnum aOutputFormat, boolean aHasCharts)
    {
        // Builds the stream chain from the file outward: GZIP, the CountingOutputStream, then an
        // image-localizing stream when chart images may be present, each interested output
        // processor in chain order, and finally a buffer. Data passes through the processors and
        // the image rewriting before it is counted and compressed, so the count is the size after
        // those changes.
        try
        {
            byte copyBuffer[] = new byte[1024];
            File tmpDirectory = getRerTempOutputDirectory();
            tmpDirectory.mkdirs();
            // Temp file named with the unique id, e.g. starting "Rer-42-7-", with suffix .data,
            // deleted on JVM exit if still present.
            File tempFile = File.createTempFile(aUniqueId + "-", ".data", tmpDirectory);
            tempFile.deleteOnExit();
            if (log.isDebugEnabled())
            {
                log.debug("using temp file [" + tempFile.getAbsolutePath() + "] to write");
            }
            // getting these gzipped for now...since text data tends to shrink down really well...
            OutputStream gzipStream = new GZIPOutputStream(new FileOutputStream(tempFile));
            // Kept in its own variable because gzipStream is reassigned as wrappers are added,
            // while the count and the PDF path need this exact layer.
            CountingOutputStream countingOutputStream = new CountingOutputStream(gzipStream);
            gzipStream = countingOutputStream;

            String imageCollectorBeanName = RclEnvironment.getImageMatchCollector();
            // The collector is fetched by its configured bean name on every call; its image
            // matches are copied into the result at the end.
            ImageMatchCollector collector = (ImageMatchCollector)RclAppContext.getAppContext().getBean(imageCollectorBeanName);
            // Charts are scanned only when charts are expected and the format needs image URL
            // rewrites.
            if (aHasCharts && aOutputFormat.isRequiresChartImageUrlRewrites())
            {
                collector.setOutputId(aReportOutputId);
                // Paged output, and targets not saved in the content store, use the paged variant;
                // saved outputs use the other one.
                if (aRerInfo.getReportExecutionInputs().isPaged() || !aRerInfo.isTargetSavedInContentStore())
                {
                    gzipStream = ImageLocalizingOutputStream.createInstanceForPagedOutput(gzipStream, collector);
                }
                else
                {
                    gzipStream = ImageLocalizingOutputStream.createInstanceForSavedOutput(gzipStream, collector);
                }
            }

            if (aRerInfo.getOutputProcessors().size() > 0)
            {
                RerProcessorChainLink eachChainLink;
                IRerOutputExecutionProcessor eachOutputProcessor;
                Iterator iterator = aRerInfo.getOutputProcessors().iterator();
                while (iterator.hasNext())
                {
                    eachChainLink = (RerProcessorChainLink)iterator.next();
                    eachOutputProcessor = (IRerOutputExecutionProcessor)RerExecutionProcessorCache.getInstance().getProcessor(eachChainLink.getProcessorClassName());
                    if (eachOutputProcessor.isInterestedIn(aOutputFormat, aRerInfo, eachChainLink.getExtraArgs()))
                    {
                        if (log.isDebugEnabled())
                        {
                            log.debug("wrapping real output stream for [" + aOutputFormat.getDisplayValue() + "] with IRerOutputProcessor stream from [" + eachChainLink.getProcessorClassName() + "], extraArgs = [" + eachChainLink.getExtraArgs() + "]");
                        }
                        // Each processor wraps the stream built so far, so the last interested
                        // processor in the chain receives the data first.
                        gzipStream = eachOutputProcessor.getTranslationStream(gzipStream, aOutputFormat, aRerInfo, eachChainLink.getExtraArgs());
                    }
                }
            }

            // The buffer size comes from the configured download buffer.
            gzipStream = new BufferedOutputStream(gzipStream, getOutputStreamBufferSize());

            try
            {
                // A PDF with drills disabled has its annotations removed and is written straight
                // into the counting stream, bypassing image rewriting, processors and the buffer.
                if (aOutputFormat.isPdf() && RclEnvironment.isDisablePdfDrills())
                {
                    PdfStreamProcessor.removeAnnotations(aOutputDataInputStream, countingOutputStream);
                }
                else
                {
                    Util.copyStreamIgnoreFinalCrLf(aOutputDataInputStream, gzipStream, copyBuffer, false, false);
                }
            }
            finally
            {
                // The input stream is closed whether copying succeeds or not.
                IOUtils.closeQuietly(aOutputDataInputStream);
            }
            // The file length read next reflects the full compressed data only after the GZIP
            // layer has been closed through this chain.
            gzipStream.flush();
            gzipStream.close();

            // Argument order is file, counted bytes (uncompressed), file length (compressed),
            // format, RER id.
            CompressedInfo compressedInfo = new CompressedInfo(tempFile, countingOutputStream.getCount(), tempFile.length(), aOutputFormat, aRerInfo.getRerId());
            compressedInfo.setImageMatches(collector.getImageMatches());
            return compressedInfo;
        }
        catch (IOException e)
        {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Example: a temp dir of "/tmp" gives "/tmp/rer". Every temp file this service writes goes
     * here.
     */
    private File getRerTempOutputDirectory()
    {
        return new File(RclEnvironment.getTempDir() + File.separator + "rer");
    }

    /**
     * Sends the cleanup command, with its age limit, to every node in the cluster.
     */
    @Override
    @Transactional
    public void cleanupRerTempFilesOnAllNodes(int aSeconds)
    {
        clusterService.executeOnAllNodes(new CleanupRerTempFilesCommand(aSeconds));
    }

    /**
     * Deletes files in the RER temp directory that were last modified more than aSeconds ago.
     * Files that cannot be deleted are marked for deletion on exit and still counted. Example:
     * 3600 deletes files untouched for over an hour. A missing directory is logged and nothing
     * happens.
     */
    @Override
    @Transactional
    public void cleanupRerTempFiles(int aSeconds)
    {
        File tempDir = getRerTempOutputDirectory();
        File tempRerFiles[] = tempDir.listFiles();
        if (tempRerFiles != null)
        {
            log.info("there are [" + tempRerFiles.length + "] RER temp files in [" + tempDir.getPath() + "], cleaning up all of these which are older than [" + aSeconds + "] seconds");
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.SECOND, -aSeconds);
            long timeThreshold = calendar.getTimeInMillis();
            int deleteCount = 0;
            for (File eachFile : tempRerFiles)
            {
                if (eachFile.lastModified() < timeThreshold)
                {
                    deleteCount++;
                    if (!eachFile.delete())
                    {
                        eachFile.deleteOnExit();
                    }
                }
            }
            log.info("deleted [" + deleteCount + "] of the [" + tempRerFiles.length + "] RER temp files in [" + tempDir.getPath() + "]");
        }
        else
        {
            log.debug("directory [" + tempDir.getPath() + "] does not exist, nothing to clean up");
        }
    }

    /**
     * Example: 32 KB gives 32,768 bytes for the buffer that wraps each output stream.
     */
    private int getOutputStreamBufferSize()
    {
        // it's just converting from KB to Bytes
        int size = RclEnvironment.getDownloadBufferSizeInKb() * 1024;
        if (log.isDebugEnabled())
        {
            log.debug("Output Buffer Size [" + size + "]");
        }
        return size;
    }

    /**
     * Stores one error row per execution failure of the CRN request, numbered from 1 in iteration
     * order, in a REQUIRED transaction; nothing is written when the request counted no errors.
     */
    private void createReportExecutionErrors(final ReportExecutionRequestInfo aRerInfo, final CrnReportExecutionRequest aCrnRequest)
    {
        if (aCrnRequest.getNumberOfErrors() == 0)
        {
            return;
        }
        TransactionTemplate transactionTemplate = getNewTransactionTemplate();
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionTemplate.execute(new TransactionCallback()
        {
            @Override
            public Object doInTransaction(TransactionStatus aStatus)
            {
                try {
                    log.debug("creating ReportExecutionRequestError for rerId [" + aRerInfo.getRerId() + "] number of errors [" + aCrnRequest.getNumberOfErrors()
                            + "]");
                    int errorNumber = 0;
                    for (Iterator it = aCrnRequest.getExecutionFailures().iterator(); it.hasNext();) {
                        Throwable throwable = (Throwable) it.next();
                        errorNumber++;
                        ReportExecutionRequestError rerError = new ReportExecutionRequestError(aRerInfo.getRerId(), errorNumber, IncidentReport.getExceptionText(throwable));
                        reportExecutionRequestErrorDao.save(rerError);
                    }
                    return null;
                } catch (Exception e) {
                    log.error("exception occurred [" + e.getMessage() + "]", e);
                    throw new RuntimeException(e);
                }
            }
        });
    }

    /**
     * Updates the status of a RER in its own transaction.
     *
     * @param aRerInfo the RER to update
     * @param aNewRerStatus the new status which shall be assigned...
     *
     * @return information about what actually happened here (success, cancelled or request not found)
     */
    private RERUpdateStatusResult updateReportExecutionStatus(final ReportExecutionRequestInfo aRerInfo, final ReportExecutionStatusEnum aNewRerStatus)
    {
        StopWatch timer = new StopWatch();
        timer.start();
        TransactionTemplate transactionTemplate = getNewTransactionTemplate();
        transactionTemplate.setName("updateReportExecutionStatus");
        // REQUIRES_NEW with READ_COMMITTED commits the status at once, apart from any caller
        // transaction, and reads only changes others have committed.
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
        transactionTemplate.setIsolationLevel(TransactionDefinition.ISOLATION_READ_COMMITTED);
        log.debug("executing in tx template with this def : \n\n" + transactionTemplate.toString());
        RERUpdateStatusResult result = (RERUpdateStatusResult)transactionTemplate.execute(new TransactionCallback()
        {
            @Override
            public Object doInTransaction(TransactionStatus aStatus)
            {
                RERUpdateStatusResult result = null;
                try
                {
                    log.debug("updating status to [" + aNewRerStatus + "] for RER [" + aRerInfo.getId() + "]");
                    if (aRerInfo != null)
                    {
                        aRerInfo.setStatusAndTransitionTimes(aNewRerStatus);
                        // A false result from the DAO is read as the RER having been cancelled.
                        // The info then holds CANCELLED in memory, while the database keeps the
                        // status it had.
                        boolean updateSuccessful = reportExecutionRequestDao.updateStatus(aRerInfo.getRerId(), aRerInfo.getStatus());
                        if (updateSuccessful)
                        {
                            result = RERUpdateStatusResult.createSuccessRERUpdateResult();
                        }
                        else
                        {
                            log.debug("RER [" + aRerInfo.getRerId() + "] must've been cancelled (update of status failed)");
                            // the data wasn't updated, so the cancelled status is only set on the object here
                            aRerInfo.setStatus(ReportExecutionStatusEnum.CANCELLED);
                            result = RERUpdateStatusResult.createCancelledRERUpdateResult();
                        }
                    }
                    else
                    {
                        // A null info gives the not-found result, for which callers take neither
                        // the cancelled nor the updated branch.
                        result = RERUpdateStatusResult.createRequestNotFoundRERUpdateResult();
                    }
                }
                catch (Exception e)
                {
                    log.error("exception occurred [" + e.getMessage() + "]", e);
                    // re-thrown as runtime so the transaction is rolled back
                    throw new RuntimeException(e);
                }
                return result;
            }
        });
        timer.stop();
        log.debug("*** took [" + timer + "] to update status of RER [" + aRerInfo.getId() + "] to [" + aNewRerStatus + "]");
        return result;
    }

    /**
     * Returns the spec the pre-execution processors would produce, without running the report or
     * keeping any change. In one REQUIRED transaction it builds an RER for the target (a content
     * node, otherwise an anonymous report), prepares it, and runs every pre-execution processor
     * except ExecutionStatisticsProcessor on a transient report. It stores the outcome in
     * resultHolder, then throws FakeException so the transaction rolls back. The result holds the
     * processed and original specs, or a failure code with the original.
     */
    @Override
    @Transactional(propagation = Propagation.NEVER)
    public GetGeneratedReportSpecResult getGeneratedReportSpecXml(final Long aTargetReportId, final ReportExecutionInputs aOverrideRei, final IRclUser aForUser, final RclSessionContext aRclSessionContext)
    {
        // thrown on purpose so the preview transaction is rolled back
        class FakeException extends RuntimeException
        {
            FakeException(String aMessage)
            {
                super(aMessage);
            }
        }

        TransactionTemplate transactionTemplate = getNewTransactionTemplate();
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        // An array holder lets the callback hand its result out past the exception it throws.
        final GetGeneratedReportSpecResult[] resultHolder = new GetGeneratedReportSpecResult[1];
        try
        {
            transactionTemplate.execute(new TransactionCallback()
            {
                @Override
                public Object doInTransaction(TransactionStatus aTransactionStatus)
                {
                    AbstractExecutableContentNode target = (AbstractExecutableContentNode)reportProfileDao.selectContentNodeById(aTargetReportId);
                    ReportExecutionRequestFolder rerFolder = reportExecutionRequestFolderDao.selectByPath(aForUser.getRootPrivateRerFolderPath());
                    ReportExecutionRequest fakeRer;
                    if (target == null)
                    {
                        IReportExecutionRequestTarget anonymousTarget = anonymousReportDao.selectById(aTargetReportId);
                        fakeRer = new ReportExecutionRequest(rerFolder, aForUser, anonymousTarget, aRclSessionContext != null ? aRclSessionContext.getRclLocale() : null);
                    }
                    else
                    {
                        fakeRer = new ReportExecutionRequest(rerFolder, aForUser, target, aRclSessionContext != null ? aRclSessionContext.getRclLocale() : null);
                    }
                    fakeRer.setId(-1000L);

                    fakeRer.prepareForSubmission(aOverrideRei, aForUser, aRclSessionContext, false);
                    ensureReportSpecPopulated(fakeRer);
                    setVersionFields(fakeRer);

                    ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(fakeRer);

                    RerProcessorChain preChain = fakeRer.getTarget().getRerPreExecutionProcessorsChain() != null ? fakeRer.getTarget().getRerPreExecutionProcessorsChain() : rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID);
                    rerInfo.setPreExecutionProcessors(preChain.getCalculatedLinks());

                    // the ExecutionStatisticsProcessor is left out of this preview run
                    List<String> excludeProcessors = Collections.singletonList(ExecutionStatisticsProcessor.class.getName());

                    CrnFacade facade;
                    // Without a routing decision the user's own facade is used; otherwise a facade
                    // is built from the decision's settings and user credentials.
                    if (fakeRer.getRoutingDecision() == null)
                    {
                        facade = aForUser.getCrnFacade();
                    }
                    else
                    {
                        facade = new CrnFacade(fakeRer.getRoutingDecision().getCrnSettings(), fakeRer.getRoutingDecision().getUserCredentials());
                    }
                    CrnReport crnReport = CrnReport.createTransientInstance("get-generated-report-spec-temp", fakeRer.getOriginalReportSpecXml(), facade);
                    IRerPreExecutionContext preExecutionContext = new RerPreExecutionContext(rerInfo, crnReport);
                    RerExecutionProcessorResultList resultList = executePreRerProcessors(preExecutionContext, excludeProcessors);
                    resultHolder[0] = resultList.getAllSucceeded() ? new GetGeneratedReportSpecResult(crnReport.getSpecification(), fakeRer.getOriginalReportSpecXml()) : new GetGeneratedReportSpecResult("pre-execution processor failed...", GetGeneratedReportSpecResult.FailureCode.PRE_EXECUTION_PROCESSOR_FAILED, fakeRer.getOriginalReportSpecXml());
                    throw new FakeException("<stinky fake exception thrown on purpose (to rollback tx) ignore this>");
                }
            });
        }
        catch (FakeException aFakeException)
        {
            // Only FakeException is caught; any other exception from the callback propagates to
            // the caller.
            log.debug("result success is [" + resultHolder[0].succeeded() + "]");
        }
        return resultHolder[0];
    }

    @Override
    public IReportProfileDao getReportProfileDao()
    {
        return reportProfileDao;
    }

    @Override
    public void setReportProfileDao(IReportProfileDao aReportProfileDao)
    {
        reportProfileDao = aReportProfileDao;
    }

    @Override
    public IContentFolderDao getContentFolderDao()
    {
        return contentFolderDao;
    }

    @Override
    public void setContentFolderDao(IContentFolderDao aContentFolderDao)
    {
        contentFolderDao = aContentFolderDao;
    }

    @Override
    public IReportDao getReportDao()
    {
        return reportDao;
    }

    @Override
    public void setReportDao(IReportDao aReportDao)
    {
        reportDao = aReportDao;
    }

    @Override
    public IReportGroupDao getReportGroupDao()
    {
        return reportGroupDao;
    }

    @Override
    public void setReportGroupDao(IReportGroupDao aReportGroupDao)
    {
        reportGroupDao = aReportGroupDao;
    }

    @Override
    public IReportExecutionRequestDao getReportExecutionRequestDao()
    {
        return reportExecutionRequestDao;
    }

    @Override
    public void setReportExecutionRequestDao(IReportExecutionRequestDao aReportExecutionRequestDao)
    {
        reportExecutionRequestDao = aReportExecutionRequestDao;
    }

    @Override
    public IReportInstanceDao getReportInstanceDao()
    {
        return reportInstanceDao;
    }

    @Override
    public void setReportInstanceDao(IReportInstanceDao aReportInstanceDao)
    {
        reportInstanceDao = aReportInstanceDao;
    }

    @Override
    public IReportOutputDataDao getReportOutputDataDao()
    {
        return reportOutputDataDao;
    }

    public IReportExecutionRequestFolderDao getReportExecutionRequestFolderDao()
    {
        return reportExecutionRequestFolderDao;
    }

    public void setReportExecutionRequestFolderDao(IReportExecutionRequestFolderDao aReportExecutionRequestFolderDao)
    {
        reportExecutionRequestFolderDao = aReportExecutionRequestFolderDao;
    }

    public IReportExecutionRequestCleanupPolicy getRequestCleanupPolicy()
    {
        return requestCleanupPolicy;
    }

    public void setRequestCleanupPolicy(IReportExecutionRequestCleanupPolicy aRequestCleanupPolicy)
    {
        requestCleanupPolicy = aRequestCleanupPolicy;
    }

    @Override
    public void setReportOutputDataDao(IReportOutputDataDao aReportOutputDataDao)
    {
        reportOutputDataDao = aReportOutputDataDao;
    }

    @Override
    public IAnonymousReportDao getAnonymousReportDao()
    {
        return anonymousReportDao;
    }

    @Override
    public void setAnonymousReportDao(IAnonymousReportDao aAnonymousReportDao)
    {
        anonymousReportDao = aAnonymousReportDao;
    }

    @Override
    public IReportOutputAttachmentDao getReportOutputAttachmentDao()
    {
        return reportOutputAttachmentDao;
    }

    @Override
    public void setReportOutputAttachmentDao(IReportOutputAttachmentDao aReportOutputAttachmentDao)
    {
        reportOutputAttachmentDao = aReportOutputAttachmentDao;
    }

    public JmsOperations getJmsTemplate()
    {
        return jmsTemplate;
    }

    public void setJmsTemplate(JmsOperations aJmsTemplate)
    {
        jmsTemplate = aJmsTemplate;
    }

    @Override
    public JmsOperations getPreExecutionQueue()
    {
        return preExecutionQueue;
    }

    @Override
    public void setPreExecutionQueue(JmsOperations aPreExecutionQueue)
    {
        preExecutionQueue = aPreExecutionQueue;
    }

	/**
	 * @return the downloadQueue
	 */
	@Override
	public JmsOperations getDownloadQueue() {
		return downloadQueue;
	}

	/**
	 * @param aDownloadQueue the downloadQueue to set
	 */
	@Override
	public void setDownloadQueue(JmsOperations aDownloadQueue) {
		downloadQueue = aDownloadQueue;
	}

	/**
	 * @return the executionQueue
	 */
	@Override
	public JmsOperations getExecutionQueue() {
		return executionQueue;
	}

	/**
	 * @param aExecutionQueue the executionQueue to set
	 */
	@Override
	public void setExecutionQueue(JmsOperations aExecutionQueue) {
		executionQueue = aExecutionQueue;
	}

	/**
	 * @return the postExecutionQueue
	 */
	@Override
	public JmsOperations getPostExecutionQueue() {
		return postExecutionQueue;
	}

	/**
	 * @param aPostExecutionQueue the postExecutionQueue to set
	 */
	@Override
	public void setPostExecutionQueue(JmsOperations aPostExecutionQueue) {
		postExecutionQueue = aPostExecutionQueue;
	}


	public void setReportEventsTopic(JmsOperations aReportEventsTopic) {
		reportEventsTopic = aReportEventsTopic;
	}

	/**
	 * returns a new Spring TransactionTemplate, looked up from the app context.
	 * 
	 * @return the transaction template
	 */
	private TransactionTemplate getNewTransactionTemplate() {
		// Looks the template up in the application context on every call. Most callers then set
		// propagation, isolation or a name on it; finishedFailedImmediateRer and the finisher use
		// it as returned.
		return (TransactionTemplate)AbstractRclAppContext.getAppContext().getBean("rclTransactionTemplate");
	}
    
	
    
    /**
     * returns the configured reportInstanceSummaryDao
     * @see com.zennoza.rcl.service.IReportServiceInternal#getReportInstanceSummaryDao()
     */
    @Override
    public IReportInstanceSummaryDao getReportInstanceSummaryDao() {
    	return reportInstanceSummaryDao;
    }

    
    /**
     * sets the configured reportInstanceSummaryDao
     * @see com.zennoza.rcl.service.IReportServiceInternal#setReportInstanceSummaryDao(com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao)
     */
    @Override
    public void setReportInstanceSummaryDao(IReportInstanceSummaryDao aReportInstanceSummaryDao) {
    	reportInstanceSummaryDao = aReportInstanceSummaryDao;
    }


    
    //
    // get / set reportExecutionRequestSummaryDao
    //============================================

    /**
     * returns the reportExecutionRequestSummaryDao
     * 
     * @return the reportExecutionRequestSummaryDao
     */
    @Override
    public IReportExecutionRequestSummaryDao getReportExecutionRequestSummaryDao() {
        return reportExecutionRequestSummaryDao;
    }

    /**
     * sets the reportExecutionRequestSummaryDao
     * 
     * @param aReportExecutionRequestSummaryDao the reportExecutionRequestSummaryDao to set
     */
    @Override
    public void setReportExecutionRequestSummaryDao(
            IReportExecutionRequestSummaryDao aReportExecutionRequestSummaryDao) {
        reportExecutionRequestSummaryDao = aReportExecutionRequestSummaryDao;
    }



    
    //
    // get / set softLinkDao
    //========================

    /**
     * returns the softLinkDao
     * 
     * @return the softLinkDao
     */
    @Override
    public ISoftLinkDao getSoftLinkDao() {
        return softLinkDao;
    }

    /**
     * sets the softLinkDao
     * 
     * @param aSoftLinkDao the softLinkDao to set
     */
    @Override
    public void setSoftLinkDao(ISoftLinkDao aSoftLinkDao) {
        softLinkDao = aSoftLinkDao;
    }


    @Override
    public IRclUserDao getUserDao() {
        return userDao;
    }
    @Override
    public void setUserDao(IRclUserDao aUserDao) {
        userDao = aUserDao;
    }
	
	
    public IRclMessageDao getMessageDao() {
 		return messageDao;
 	}

 	public void setMessageDao(IRclMessageDao aMessageDao) {
 		messageDao = aMessageDao;
 	}
 	
    
    @Override
    public IReportExecutionRequestErrorDao getReportExecutionRequestErrorDao() {
		return reportExecutionRequestErrorDao;
	}

	@Override
	public void setReportExecutionRequestErrorDao(
			IReportExecutionRequestErrorDao aReportExecutionRequestErrorDao) {
		reportExecutionRequestErrorDao = aReportExecutionRequestErrorDao;
	}

	
	@Override
	public long getReportExecutionCount(IContentNode aContentNode) {
		// Counts recorded executions for the node's id through the execution-statistic DAO.
		return reportExecutionStatisticDao.selectCountByContentNodeId(aContentNode.getId());
	}

	

	
	public IClusterService getClusterService() {
		return clusterService;
	}


	

	public void setClusterService(IClusterService aClusterService) {
		clusterService = aClusterService;
	}

	/**
	 * @return the rerProcessorChainDao
	 */
	public IRerProcessorChainDao getRerProcessorChainDao() {
		return rerProcessorChainDao;
	}

	/**
	 * @param aRerProcessorChainDao the rerProcessorChainDao to set
	 */
	public void setRerProcessorChainDao(IRerProcessorChainDao aRerProcessorChainDao) {
		rerProcessorChainDao = aRerProcessorChainDao;
	}

	/**
	 * @return the scheduleOwnerStrat
	 */
	@Override
	public IScheduleOwnerStrategy getScheduleOwnerStrat () {
		return scheduleOwnerStrat;
	}

	/**
	 * @param aScheduleOwnerStrat
	 */
	public void setScheduleOwnerStrat (IScheduleOwnerStrategy aScheduleOwnerStrat) {
		scheduleOwnerStrat = aScheduleOwnerStrat;
	}
	
	
	/**
	 * flushes the reference data cache on all cluster nodes.
	 */
	@Override
	@Transactional
	public void flushReferenceDataCache() {
		// Sends a reference-data cache flush command to every cluster node; the overload below
		// passes one set of credentials and one package path with the command.
		clusterService.executeOnAllNodes(new FlushReferenceDataCacheCommand());
	}
	
    @Override
    @Transactional
    public void flushReferenceDataCache(CrnSettingsAndCredentials aSettingsAndCredentials, String aPackagePath) {
        clusterService.executeOnAllNodes(new FlushReferenceDataCacheCommand(aSettingsAndCredentials, aPackagePath));
    }
	
	@Override
	@Transactional
	public void flushParamValueCache() {
		// Same cluster-wide pattern for the parameter-value cache.
		clusterService.executeOnAllNodes(new FlushParamValueCacheCommand());
	}
	
	@Override
	@Transactional
	public void flushCrnProxyCache() {
		// Same for the CRN proxy cache; the overload below passes the targets with the command.
		clusterService.executeOnAllNodes(new FlushCrnProxyCacheCommand());
	}
	
	@Override
	@Transactional
	public void flushCrnProxyCache(List aForTargets) {
		clusterService.executeOnAllNodes(new FlushCrnProxyCacheCommand(aForTargets));
	}
	
	
	
	
	/**
	 * Outcome of updateReportExecutionStatus. Each factory sets exactly one of the four flags, and
	 * the steps branch on isCancelled and isUpdated.
	 */
	static class RERUpdateStatusResult implements Serializable {
		
		private boolean updated;
		private boolean requestNotFound;
		private boolean cancelled;
		private boolean deleted;
		
		/**
		 * 
		 * @param aUpdated
		 * @param aRequestNotFound
		 * @param aCancelled
		 * @param aDeleted
		 */
		public RERUpdateStatusResult(boolean aUpdated, boolean aRequestNotFound, boolean aCancelled, boolean aDeleted) {
			updated = aUpdated;
			requestNotFound = aRequestNotFound;
			cancelled = aCancelled;
			deleted = aDeleted;
		}
		
		/**
		 * @return the updated
		 */
		public boolean isUpdated() {
			return updated;
		}


		/**
		 * @return the requestNotFound
		 */
		public boolean isRequestNotFound() {
			return requestNotFound;
		}


		/**
		 * @return the cancelled
		 */
		public boolean isCancelled() {
			return cancelled;
		}

		/**
		 * @return the deleted
		 */
		public boolean isDeleted() {
			return deleted;
		}
		
		public static RERUpdateStatusResult createSuccessRERUpdateResult() {
			return new RERUpdateStatusResult(true, false, false, false);
		}
		
		public static RERUpdateStatusResult createRequestNotFoundRERUpdateResult() {
			return new RERUpdateStatusResult(false, true, false, false);
		}
		
		public static RERUpdateStatusResult createCancelledRERUpdateResult() {
			return new RERUpdateStatusResult(false, false, true, false);
		}
		
		public static RERUpdateStatusResult createDeletedRERUpdateResult() {
			return new RERUpdateStatusResult(false, false, false, true);
		}
		
	}

	
	// ======================
	// Private Inner Classes
	// ======================
	
	/**
	 * a struct-like class that collects compression metadata about a report output
	 */
	static class CompressedInfo {

        /**
         * The gzipped temp file that deleteFile removes.
         */
        private File compressedFile;
		/**
		 * Bytes written through the counting stream, that is, before compression.
		 */
		private long originalSize;
		/**
		 * Length of the temp file, that is, after compression.
		 */
		private long compressedSize;
		/**
		 * Chart images found while the output was written; starts empty, so attachment files and
		 * outputs without charts report none.
		 */
		private List imageMatches    = new ArrayList();
		/**
		 * Set once the data is stored, so the save methods skip it on a second call.
		 */
		private boolean isSavedToDb;
		private OutputFormatEnum outputFormatEnum;
		private Long rerId;
		 
		/**
		 * @return the rerId
		 */
		public Long getRerId() {
			return rerId;
		}

		/**
		 * @return the outputFormatEnum
		 */
		public OutputFormatEnum getOutputFormatEnum() {
			return outputFormatEnum;
		}

		/**
		 * @param aCompressedFile
		 * @param aOriginalSize
		 * @param aCompressedSize
		 * @param aOutputFormat
		 * @param aRerId
		 */
		public CompressedInfo(File aCompressedFile, long aOriginalSize, long aCompressedSize, OutputFormatEnum aOutputFormat, Long aRerId) {
			// The constructor takes the original size before the compressed size.
			compressedFile = aCompressedFile;
			originalSize = aOriginalSize;
			compressedSize = aCompressedSize;
			outputFormatEnum = aOutputFormat;
			rerId = aRerId;
		}

		
		/**
		 * @return the compressedFile
		 */
		public File getCompressedFile() {
			return compressedFile;
		}
		/**
		 * @return the originalSize
		 */
		public long getOriginalSize() {
			return originalSize;
		}
		/**
		 * @return the compressedSize
		 */
		public long getCompressedSize() {
			return compressedSize;
		}
		/**
		 * @return the imageMatches
		 */
		public List getImageMatches() {
			return imageMatches;
		}
		/**
		 * @return the isSavedToDb
		 */
		public boolean isSavedToDb() {
			return isSavedToDb;
		}

		
		/**
		 * @param aAlreadySavedToDb the isSavedToDb to set
		 */
		public void setIsSavedToDb(boolean aAlreadySavedToDb) {
			isSavedToDb = aAlreadySavedToDb;
		}

		/**
		 * @param aImageMatches the imageMatches to set
		 */
		public void setImageMatches(List aImageMatches) {
			imageMatches = aImageMatches;
		}

		/**
		 * deletes the compressed file, or schedules it for deletion on exit if that fails
		 */
		public void deleteFile() {
			// Does nothing when there is no file or it is already gone; a failed delete falls back
			// to deletion on JVM exit.
			if (compressedFile != null && compressedFile.exists()) {
				if (!compressedFile.delete()) {
					log.debug(" failed to delete [" + compressedFile.getAbsolutePath() + "], will try to delete on exit");
					compressedFile.deleteOnExit();
				}
			}
		}
		
	}
	
	
	/**
	 * Hands the stored output data of the RER in the given format to the processor, inside a
	 * transaction.
	 */
	@Override
	@Transactional
	public void processReportOutputData(long aRerId, OutputFormatEnum aFormat, IReportOutputDataProcessor aProcessor) {
		reportOutputDataDao.processReportOutputData(aRerId, aFormat, aProcessor);
	}
	
	
	
	/**
	 * Same for one attachment of an output.
	 */
	@Override
	@Transactional
	public void processAttachmentData(Long aOutputId, Long aAttachmentId, IReportOutputDataProcessor aProcessor) {
		reportOutputAttachmentDao.processReportOutputData(aOutputId, aAttachmentId, aProcessor);
	}
	
	
	
	/**
	 * Executes all PreExecutionProcessors for the Report-Exec-Request.  No filtering of processors
	 * will be done here.
	 * 
	 * @param aPreExecutionContext the context in which to run the processor
	 * @return a List of RerExecutionProcessorResults (or an EMPTY List, NEVER NULL)
	 */
	private RerExecutionProcessorResultList executePreRerProcessors(final IRerPreExecutionContext aPreExecutionContext) {
		// No processor is excluded on this path.
		List<String> excludeProcessors = Collections.emptyList();
		return executePreRerProcessors(aPreExecutionContext, excludeProcessors);
	}
	
	
	
	/**
	 * Executes all PreExecutionProcessors for the Report-Exec-Request, except the excluded ones.
	 * 
	 * @param aPreExecutionContext the context in which to run the processor
	 * @param aExcludeProcessors class names of the processors to skip
	 * @return a List of RerExecutionProcessorResults (or an EMPTY List, NEVER NULL)
	 */
	private RerExecutionProcessorResultList executePreRerProcessors(final IRerPreExecutionContext aPreExecutionContext, final List<String> aExcludeProcessors) {
		final StopWatch stopWatch = new StopWatch();
		final RerExecutionProcessorResultList resultList = new RerExecutionProcessorResultList();
		
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		transactionTemplate.setIsolationLevel(TransactionTemplate.ISOLATION_READ_COMMITTED);
		transactionTemplate.setName("executeRerProcessors");
		log.debug("executing in tx template with this def : \n\n" + transactionTemplate.toString());

		transactionTemplate.execute(new TransactionCallbackWithoutResult() { 
			protected void doInTransactionWithoutResult(TransactionStatus aStatus) { 
		                //
						// run the Pre-Execution Processors, and keep track of the results
						//
						ReportExecutionRequestInfo rerInfo = aPreExecutionContext.getRerInfo();
						
						IRerPreExecutionProcessor preProcessor;
						RerExecutionProcessorResult results;
						
						String processorClass;
						String eachProcessorStatsLog;
						StringBuilder allProcessorStatsLog = new StringBuilder(256);
						
						// Links run in chain order, and an excluded class name is skipped.
						for (RerProcessorChainLink eachLink : rerInfo.getPreExecutionProcessors()) {
							processorClass = eachLink.getProcessorClassName();
							
							if (!aExcludeProcessors.contains(processorClass)) {
								try {
									log.debug("executing processor [" + processorClass + "] for RER [" + rerInfo.getRerId() + "]");
									stopWatch.reset();
									stopWatch.start();
									
								    preProcessor = (IRerPreExecutionProcessor) RerExecutionProcessorCache.getInstance().getProcessor(processorClass);
		
								    // A missing processor throws inside the try, so the catch
								    // below records it as a failed result and the loop continues
								    // with the next link.
								    if (preProcessor == null) {
								    	log.debug("Couldn't find configured PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "]");
								    	throw new RuntimeException("Couldn't find configured PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "]");
								    }
								    
								    results = preProcessor.processRequest(aPreExecutionContext, eachLink.getExtraArgs());
									
									resultList.addResult(results);
		
									stopWatch.stop();
									eachProcessorStatsLog = "took [" + stopWatch.toString() + "] for processor [" + processorClass + "] to complete";
									allProcessorStatsLog.append("\t").append(eachProcessorStatsLog).append("\n");
									log.debug(eachProcessorStatsLog);
									
									// An unsuccessful result returns from the callback, so no
									// later processor runs; the result is already in the list.
									if (!results.isSuccessful()) {
										if (results.getErrorThrown() != null) {
											log.error("processor [" + processorClass + "] failed with error message [" + results.getErrorMessage() + "], for RER [" + rerInfo.getRerId() + "], skipping any subsequent processors", results.getErrorThrown());
										} else {
											log.debug("processor [" + processorClass + "] failed with error message [" + results.getErrorMessage() + "], for RER [" + rerInfo.getRerId() + "], skipping any subsequent processors");
										}
										
										return;
									}
								} catch (Exception e) {
									// the error is logged and recorded as a result, and the remaining processors still run
									log.error("Error during PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "], error message [" + e.getMessage() + "]", e);
																
									resultList.addResult(new RerExecutionProcessorResult(e));
								}
							}
						} //-- for each


						if (log.isDebugEnabled()) {
							log.debug("Finished execution of all pre-execution processors, here are the stats: \n\n" + allProcessorStatsLog + "\n...");
						}
					}
				}
			);
			
			
		// notify the request holding the preexecution context that all processors have run
		aPreExecutionContext.afterAllProcessorsHaveRun(resultList);
	
		// afterAllProcessorsHaveRun is called after the transaction even when the loop stopped
		// early, and the list is returned whether or not everything succeeded.
		return resultList;
	}
	
	
	
	/**
	 * executes all PostExecutionProcessors for the Report-Exec-Request.  No filtering of processors
	 * will be done here.
	 * 
	 * Execution halts upon the first failure, so no processor runs after one that has failed.
	 * 
	 * @param aRerInfo the RER to run the processors on
	 * @return true if all processors succeeded
	 */
	private boolean executePostRerProcessors(final ReportExecutionRequestInfo aRerInfo) {
		final StopWatch stopWatch = new StopWatch();
		final List<RerProcessorChainLink> rerProcessorChainLinks = aRerInfo.getPostExecutionProcessors();
		
		
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		transactionTemplate.setPropagationBehavior(TransactionTemplate.PROPAGATION_REQUIRED);
		transactionTemplate.setName("executePostRerProcessors");
		log.debug("executing in tx template with this def : \n\n" + transactionTemplate.toString());

		Boolean allSucceeded = (Boolean) transactionTemplate.execute(new TransactionCallback() { 
			@Override
			public Object doInTransaction(TransactionStatus aStatus) { 
				IRerPostExecutionProcessor postProcessor;
				RerProcessorChainLink processorChainLink;
				String processorClass;
				boolean succeeded;
				
				// Links run in chain order inside one transaction; an empty chain returns true.
				for (int i = 0; i < rerProcessorChainLinks.size(); i++) {
					processorChainLink = rerProcessorChainLinks.get(i);
					processorClass = processorChainLink.getProcessorClassName();
					
					log.debug("executing processor [" + processorClass + "] for RER [" + aRerInfo.getRerId() + "]");
					stopWatch.reset();
					stopWatch.start();
					
				    postProcessor = null;
				    try {
				        // A lookup exception leaves the processor null, which counts as a failure
				        // and stops the chain.
				        postProcessor = (IRerPostExecutionProcessor) RerExecutionProcessorCache.getInstance().getProcessor(processorClass);
				    } catch(Exception e) {
                        log.error("Couldn't find configured PostExecutionProcessor [" + processorClass + "], for report [" + aRerInfo.getTargetReportId() + "], skipping");
				    }
				    
				    
				    // False when the processor is missing or returns false.
				    succeeded = postProcessor != null && postProcessor.processRequest(aRerInfo, processorChainLink.getExtraArgs());

					stopWatch.stop();
					log.debug("took [" + stopWatch.toString() + "] for processor [" + processorClass + "] to complete");
					
					if (!succeeded) {
						log.warn("processor [" + processorClass + "] failed, for RER [" + aRerInfo.getRerId() + "], skipping any subsequent processors");
						return Boolean.FALSE;
					}

				} //-- for each processor chain link
			
				return Boolean.TRUE;
			 }
		});
		
		return allSucceeded.booleanValue();
	}
	
	
	/**
	 * if the passed RER doesn't have a copy of the original report spec XML, this method
	 * will read that information from CRN and populate it on the object.
	 * 
	 * @param aRer the RER to use as the target
	 */
	private void ensureReportSpecPopulated(ReportExecutionRequest aRer) {
		// Fetches the spec only when the RER has none. The facade uses the routing decision's
		// settings with the service account credentials, so the RER needs a routing decision.
		if (aRer.getOriginalReportSpecXml() == null) {
			log.debug("originalSpec not populated, populating RER's original report spec XML...");

			ICognosRoutingDecision routingDecision = aRer.getRoutingDecision();
			CrnFacade crnFacade = new CrnFacade(routingDecision.getCrnSettingsAndServiceAccountCredentials());
			String reportSpec = aRer.getTarget().getReportSpecXml(crnFacade);
			aRer.setOriginalReportSpecXml(reportSpec);
		}
	}
	
	
	
	
	
	/**
	 * sets the report specification version & package version to this RER, if possible
	 * 
	 * @param aRer
	 */
	private void setVersionFields(ReportExecutionRequest aRer) {
		// Anonymous targets are skipped, and for other targets the version fields stay unset when
		// the target report has no metadata.
		if (ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(aRer.getTarget().getTargetType())) {
			// this is anonymous-execution, there's no metadata to store ...
			return;
		}
		
		ReportMetaData reportMd = aRer.getTarget().getTargetReport().getReportMetaData();
		
		if (reportMd != null) {
			aRer.setReportSpecVersion(reportMd.getReportSpecVersion());
			aRer.setPackageVersion(reportMd.getPackageVersion());
		}
		
	}


	
	
	/**
	 * Shuts down the shared finisher pool: tasks already queued still run, and new ones are
	 * refused. If the pool was never used, it is created first and shut down at once.
	 */
	@Override
	public void shutdownExecuteImmediateFinisherPool() {
		ThreadPoolExecutor executor = (ThreadPoolExecutor) getExecuteImmediateFinisherPool();
		
		executor.shutdown();
	}
	
	
	/**
	 * Returns the Executor to use while processing immediate run / view
	 * executions. The max number of threads defaults to 10 (configured in system property rcl.reportservice.finisher.maxPoolSize).
	 * 
	 * @return the Executor to use.
	 */
	private synchronized static Executor getExecuteImmediateFinisherPool() {
		
		// Created once under the class lock. Core and maximum size are both the configured value
		// (default 10) and the LinkedBlockingQueue is unbounded, so while 10 tasks run, further
		// tasks wait in the queue. Keep-alive defaults to 600 seconds.
		if (executeImmediateFinisherPool == null) {
			int maxPoolSize = Integer.parseInt(System.getProperty("rcl.reportservice.finisher.maxPoolSize", "10"));
			int keepAlive = Integer.parseInt(System.getProperty("rcl.reportservice.finisher.keepAlive", "600"));
			
			log.debug("\n\n\t\t*** initializing executeImmediateFinisherPool with maxPoolSize = [" + maxPoolSize + "], keepAlive = [" + keepAlive + "]\n\n.");
			
			executeImmediateFinisherPool = new ThreadPoolExecutor(maxPoolSize, maxPoolSize, keepAlive,         
					TimeUnit.SECONDS,         
					new LinkedBlockingQueue());
		}
		
		return executeImmediateFinisherPool;
	}


	
	
	// ======================
	//  Run / View Section
	// ======================
	
	
	@Override
	@Transactional(propagation = Propagation.NEVER)  
	public ExecuteImmediateResult executeImmediate(
				final Long aExecutableContentNodeId,
				final OutputFormatEnum aImmediateViewFormat,
				final String aRerOutputFolderPath,
				final ReportExecutionInputs aOverrideRei,
				IRclUser aForUser,
				final RclSessionContext aRclSessionContext,
				final ReportExecutionTypeEnum aType,
				final String anOrigin,
				final Long aClientId) {
		// Delegates to the full overload, passing null for its last two arguments.
		return executeImmediate(aExecutableContentNodeId, aImmediateViewFormat, aRerOutputFolderPath, aOverrideRei, aForUser, aRclSessionContext, aType, anOrigin, null, null);
	}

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
		// Runs an RER on the calling thread and returns the compressed file of the requested view
		// format for immediate display. It saves the RER, checks for reusable output, then runs
		// pre-execution, execution and download inline while tracking status only on the info.
		// Output storage, post-processing and the final database update go to an
		// ExecuteImmediateFinisher on the shared pool. Failures and cancellations are written to
		// the database at once.
		final Session session = reportProfileDao.getHibernateSession();
		session.setFlushMode(FlushMode.COMMIT); // auto-flush OFF

		IReportExecutionRequestTarget target = (IReportExecutionRequestTarget) reportProfileDao
				.selectContentNodeById(aExecutableContentNodeId);
		// Without an output folder path the RER is built with a null folder.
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

		// Prepared first; the requested view format is then forced on so the instance will have an
		// output for it, which requires a preference for that format to exist.
		rer.prepareForSubmission(aOverrideRei, aForUser, aRclSessionContext, false);

		// make sure the immediate view format is produced
		rer.getReportExecutionInputs().getOutputPreferences().getOutputPreference(aImmediateViewFormat)
				.setIsEnabled(true);

		final TransactionTemplate txTemplate = getNewTransactionTemplate();
		txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);

		ensureReportSpecPopulated(rer);

		setVersionFields(rer);

		rer.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);

		setExpirationDate(rer);

		// save the request so that it gets its rer id
		txTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
				// Saved in its own transaction to obtain the RER id used in names and messages.
				reportExecutionRequestDao.save(rer);
			}
		});

		ReportExecutionRequestInfo rerInfo = new ReportExecutionRequestInfo(rer);

		Long reUseRerId = null;
		boolean isReuseFeatureEnabled = RclEnvironment.isReportServiceReuseAlgorithmEnabled();
		// Unlike doPreExecuteStep, the reuse check runs here directly, with no separate
		// transaction, and the computed hash stays on the entity.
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

		// The pre-execution and output chains are needed only when the report will actually run;
		// the post chain below is needed in both cases.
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

		// Reuse path: every transition up to PENDING_POST_EXECUTION is stamped on the info, the
		// RER is detached from this session, and the finisher creates the shells and runs
		// post-processing. The returned result is built from the info alone.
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

			return ExecuteImmediateResult.createResultForReuseScenario(rerInfo);
		}
		else
		{
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_PRE_EXECUTION);
			rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PRE_EXECUTION);

			log.debug("\n\n\t\t*** starting PRE_EXECUTE (immediate) step for RER [" + rerInfo.getRerId() + "]\n\n...");

			RerExecutionProcessorResultList resultList = null;
			Throwable otherException = null;
			try
			{
				// The temporary report is named from host and RER id, e.g. "host1-42", in the
				// user's temp folder; the configurable name parts of doPreExecuteStep are not used
				// here.
				String reportName = Util.getLocalHostNameFromCache() + "-" + rerInfo.getRerId();
				ContentStorePath modifiedReportPath = rerInfo.getCrnFacade().getUserTempFolder().getSearchPath()
						.add("/report[@name='" + reportName + "']");
				CrnReport modifiedReport = new CrnReport(modifiedReportPath, rerInfo.getCrnFacade());
				modifiedReport.setSpecification(rer.getOriginalReportSpecXml());

				IRerPreExecutionContext preExecutionContext = new RerPreExecutionContext(rerInfo, modifiedReport);

				resultList = executePreRerProcessors(preExecutionContext);

				// The processed spec is kept on the entity, which the finisher later updates.
				rer.setModifiedReportSpecXml(modifiedReport.getSpecification()); // keep the spec as modified by the processors

				// sync the RER object with the modified report properties
				if (modifiedReport.getPackagePath() == null)
				{
					modifiedReport.syncPackagePathPropertyBasedOnModelPath(modifiedReport.getSpecModelPath());
				}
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

			// Same success test as in doPreExecuteStep: the processors ran, all succeeded, and
			// nothing was thrown.
			if (resultList != null && resultList.getAllSucceeded() && otherException == null)
			{
				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.PENDING_EXECUTION);

				log.debug("\n\n\t\t*** starting EXECUTE (immediate) step for RER [" + rerInfo.getRerId() + "]\n\n...");

				rerInfo.setStatusAndTransitionTimes(ReportExecutionStatusEnum.EXECUTING);

				final AbstractCrnReportExecutionResponse crnReportExecutionResponse;

				final CrnFacade crnFacade = rerInfo.getCrnFacade();

				final CancelHandler cancelHandler = new CancelHandler(rerInfo);
				final ReportInstance[] reportInstanceHolder = new ReportInstance[1];

				// The shells are created during the first wait of the execution, in their own
				// transaction, so the instance exists before outputs are downloaded.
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

				// Runs before toolkitExecute, which copies the enabled formats into the CRN
				// request.
				rerInfo.getReportExecutionInputs().getOutputPreferences().ensureMinimalOutputPreferences();

				// A primary wait of 1 replaces the configured default that doExecuteStep uses; the
				// secondary threshold keeps its configured value.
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

					// Runs any work the waits did not reach, so the shells exist even if the
					// request never waited.
					cancelHandler.executeAnyPendingWork();
				}
				catch (Throwable e)
				{
					log.error(e, e);
					// Failures first write the info's fields to the entity and create shells if
					// they are still missing, then mark the RER failed.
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

						// Holds the shells created during the wait.
						final ReportInstance reportInstance = reportInstanceHolder[0];

						log.debug("saving report for RER [" + rerInfo.getRerId() + "]");

						final Set reportOutputs = reportInstance.getReportOutputs();
						final IterableMap compressedInfosByOutputId = new Flat3Map(); // <ReportOutputId, CompressedInfo>
						final IterableMap compressedInfosByImageId = new HashedMap(); // <image id, CompressedInfo>

						// Same non-short-circuit combination as in downloadAndStoreReportOutputs.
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
							// For HTML or HTMLFragment views with charts, the chart images are
							// saved before returning. Their CompressedInfos are then flagged as
							// saved, so the finisher skips them.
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

										eachCompressedInfo = (CompressedInfo) compressedInfosByImageId
												.get(imageMatch.getId());
										saveAttachmentToDb(eachCompressedInfo, reportOutputId, imageMatch);
									}
								}
							}
						}

						// The view format was forced on earlier, so getReportOutput finds its
						// output. That file goes back to the caller and is not deleted by the
						// finisher, which keeps local files.
						CompressedInfo compressedInfo = (CompressedInfo) compressedInfosByOutputId.get(reportInstance
								.getReportOutput(aImmediateViewFormat).getId());

						// detach the RER objects before handing them to the finisher
						detachFromHibernateSession(session, rer, reportInstance);

						// Detached first, so the finisher's thread can reattach the objects to its
						// own session.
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
					// Cancellation by the observer and by timeout lead to different failure codes.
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

					// Other failure codes throw out of the method.
					throw new RuntimeException("not implemented: handle failureCode of type ["
							+ crnReportExecutionResponse.getFailureCode()
							+ "], failureReason ["
							+ crnReportExecutionResponse.getFailureReason()
							+ "]");
				}
			}
			// Reached when pre-execution did not succeed. The RER is saved with shells before
			// being marked failed. The result carries the exception when there is one, otherwise
			// PRE_EXECUTION_PROCESSOR_FAILED.
			finishedFailedImmediateRer(rer, rerInfo, null);

			// Here an exception caught in this method takes precedence over a processor's, the
			// opposite order to doPreExecuteStep.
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
	 * Writes the info's status, times, reuse fields and package path onto the RER entity and, when
	 * no instance exists yet, creates the shells, so a failed immediate RER is stored the same way
	 * as a queued one. The template is used as returned, with no propagation set.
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
	 * The immediate path tracks progress only on the info; this writes status, transition times,
	 * reuse hash and id, and package path onto the entity before it is updated.
	 */
	private void copyUpdatedFieldsFromRerInfoToRer(ReportExecutionRequestInfo aRerInfo, ReportExecutionRequest aRer) {
		aRer.setTransitionTimes(aRerInfo.getTransitionTimes());
		aRer.setStatus(aRerInfo.getStatus());
		aRer.setReUseHashCode(aRerInfo.getReUseHashCode());
		aRer.setReUseRerId(aRerInfo.getReUseRerId());
		aRer.setPackagePath(aRerInfo.getPackagePath());
	}

	/**
	 * Evicts the RER, its folder and its target, the target report and that report's folder for
	 * targets other than CompositeReport, and the instance if given, so the finisher thread can
	 * reattach them to its own session.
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

				aSession.evict(targetReport);

				aSession.evict(targetReport.getParentFolder());
			}
		}

		if (aReportInstance != null)
			aSession.evict(aReportInstance);
	}

	/**
	 * Locking with LockOptions.NONE reattaches a detached object to the session without a database
	 * lock or version check; the instance is reattached only when present.
	 */
	private void reAttachToHibernateSession(Session aSession, ReportExecutionRequest aRer, ReportInstance aReportInstance)
	{
		aSession.buildLockRequest(LockOptions.NONE).lock(aRer);
		if (aReportInstance != null)
			aSession.buildLockRequest(LockOptions.NONE).lock(aReportInstance);
	}

	/**
	 * Returns a new CancelHandler for the given info on each call.
	 */
	protected CancelHandler getCancelHandler(ReportExecutionRequestInfo aRerInfo) {
		return new CancelHandler(aRerInfo);
	}

    /**
     * Completes an executeImmediate run on the finisher pool. It stores the downloaded outputs and
     * attachments, or creates shells when output was reused, runs the post processors, marks the
     * RER FINISHED and notifies the observer. Its fields hold the detached objects and file maps
     * passed over from the calling thread; the maps and response are null on the reuse path.
     */
    class ExecuteImmediateFinisher extends AbstractRclAsyncTask {
        OutputFormatEnum immediateFormat;
        ReportExecutionRequest rer;
        ReportExecutionRequestInfo rerInfo;
        /**
         * Null on the reuse path until executeTask creates the shells.
         */
        ReportInstance reportInstance;
        AbstractCrnReportExecutionResponse toolkitResponse;
        IterableMap outputInfoObjects;
        IterableMap attachmentInfoObjects;
        IExecuteImmediateObserver observer;
        
        ExecuteImmediateFinisher(final OutputFormatEnum aImmediateFormat, final ReportExecutionRequest aRer, final ReportExecutionRequestInfo aRerInfo,
            final ReportInstance aReportInstance,  final AbstractCrnReportExecutionResponse aToolkitResponse, final IterableMap aOutputInfoObjects,
            final IterableMap aAttachmentInfoObjects, final IExecuteImmediateObserver anObserver) 
        {
            immediateFormat = aImmediateFormat;
            rer = aRer;
            rerInfo = aRerInfo;
            reportInstance = aReportInstance;
            toolkitResponse = aToolkitResponse;
            outputInfoObjects = aOutputInfoObjects;
            attachmentInfoObjects = aAttachmentInfoObjects;
            observer = anObserver;
        }

        @Override
        protected String getName() {
            return "Finisher task for RER [" + rerInfo.getRerId() + "]";
        }

        @SuppressWarnings( { "unchecked", "rawtypes" } )
        @Override
        protected void executeTask() {
            
            /*
             * Rest of story:
             * 
             * 1.  Store outputs in db and clean up compressed files
             * 2.  Execute Post Rer Processors
             * 3.  Copy the updated fields from the RER info to the RER
             * 4.  Update the RER and report instance in the DB and publish the finished event
             */
            
            log.debug( "\n\n\t\t*** Starting Finisher Task for RER [" + rerInfo.getRerId() + "]\n\n..." );
            
            // The detached RER and instance are reattached to the DAO's session, which is set to
            // flush only at commit.
            final Session session = reportExecutionRequestDao.getHibernateSession();
            session.setFlushMode( FlushMode.COMMIT );
            reAttachToHibernateSession( session, rer, reportInstance );
            
            final TransactionTemplate transactionTemplate = getNewTransactionTemplate();
            
            // A null reuse id means a fresh run whose files must be stored.
            if ( rerInfo.getReUseRerId() == null ) {
                
                /*
                 * This is the "normal" case where a fresh report is run and we store all the outputs
                 * and clean up the compressed files.
                 */
                
                // Step 1: Store outputs in db ( wrapped in transaction ) and clean up compressed files
                transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                    public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                        storeReportOutputsInDb( outputInfoObjects, attachmentInfoObjects, rerInfo, reportInstance );
                    }
                } );
                final List filesToCleanup = new ArrayList( outputInfoObjects.size() + attachmentInfoObjects.size() );
                filesToCleanup.addAll( outputInfoObjects.values() );
                filesToCleanup.addAll( attachmentInfoObjects.values() );
                // Passing true keeps the local files, including the one returned to the caller;
                // CRN outputs are still cleaned up when configured.
                cleanUpFiles( filesToCleanup, toolkitResponse, true );
                rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.PENDING_POST_EXECUTION );
                
            } else {
                
                /*
                 * The outputs of an earlier RER are re-used, so only the report instance shells
                 * are created for this RER.
                 */
                ReportInstance[] reportInstanceHolder = new ReportInstance[1];
                // On reuse the shells are created here and copy output availability from the
                // reused RER's summary.
                transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                    public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                        reportInstanceHolder[ 0 ] = createReportInstanceShells( rer );
                    }
                } );
                reportInstance = reportInstanceHolder[ 0 ];
            }
            
            // Step 2: Execute Post Rer processors
            rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.POST_EXECUTION );
            executePostRerProcessors( rerInfo );
            rerInfo.setStatusAndTransitionTimes( ReportExecutionStatusEnum.FINISHED );
            
            // Step 3: Copy the updated fields from the RER info to the RER
            copyUpdatedFieldsFromRerInfoToRer( rerInfo, rer );
            
            // Step 4: Update the RER and report instance in the DB and publish the finished event
            transactionTemplate.execute( new TransactionCallbackWithoutResult() {
                public void doInTransactionWithoutResult( TransactionStatus aStatus ) {
                    // The RER update, the instance update when there is an instance, and the
                    // finished event all happen in one transaction.
                    reportExecutionRequestDao.update( rer );
                    if ( reportInstance != null ) {
                        reportInstanceDao.update( reportInstance );
                    }
                    ReportService.this.publishRerFinishedEvent( rerInfo, ReportExecutionStatusEnum.FINISHED );
                }
            } );
            
            // Observer failures are logged and do not change the RER.
            if (observer != null) {
            	try {
					observer.onFinisherTaskComplete(immediateFormat, rer, reportInstance );
				} catch (Throwable e) {
					log.error( e.getMessage(), e );
				}
            }
            
            // Eagerly calculate stats as soon as RER has been completed if configured to do so.
            if ( RclEnvironment.getReportServiceShouldCalculateEagerStats() ) {
                log.debug( "eagerly calculating stats for RER [" + rerInfo.getId() + "]" );
                buildSingleRerStatistic( new Date(), rerInfo.getId() );
            }
        }
    }

    /**
     * Replaces an output's stored data and sizes.
     */
    @Override
    @Transactional
    public void updateOutput( Long aOutputId, InputStream aInputStream, Long aCompressedSize, Long aUncompressedSize ) {
        reportOutputDataDao.updateReportOutputData( aOutputId, aInputStream, aCompressedSize, aUncompressedSize );
    }
    
    public MessagePostProcessor getRerMessagePostProcessor() {
        return rerMessagePostProcessor;
    }

    public void setRerMessagePostProcessor( MessagePostProcessor aRerMessagePostProcessor ) {
        rerMessagePostProcessor = aRerMessagePostProcessor;
    }
    
    @Override
    public String toString() {
        return "ReportService{" +
            "}";
    }
}
