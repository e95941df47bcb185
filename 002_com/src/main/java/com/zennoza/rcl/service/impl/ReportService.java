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

@Service
public class ReportService implements IReportServiceInternal {
	final static Log log=LogFactory.getLog(ReportService.class);

	private static final String MSG_FAILED_DURING_POST_EXECUTION="Post-Execution Failure";
	private static final String MSG_FAILED_DURING_PRE_EXECUTION="Pre-Execution Failure";
	private static final String MSG_FAILED_DURING_EXECUTION= "Exception during report execution";
	private static final String MSG_FAILED_DURING_DOWNLOAD= "Exception during download";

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
	private IReportExecutionRequestCleanupPolicy requestCleanupPolicy;
	private IReportExecutionStatisticDao reportExecutionStatisticDao;
	private IRerProcessorChainDao rerProcessorChainDao;
	private IRerStatisticDao rerStatisticDao;
	private IScheduleOwnerStrategy scheduleOwnerStrat;
	private IClusterService clusterService;
	private IRclUserDao userDao;
	private IRclMessageDao messageDao;

	private JmsOperations jmsTemplate;

	private JmsOperations preExecutionQueue;
	private JmsOperations executionQueue;
	private JmsOperations downloadQueue;
	private JmsOperations postExecutionQueue;
	private JmsOperations reportEventsTopic;
	private MessagePostProcessor rerMessagePostProcessor;
	private static Executor executeImmediateFinisherPool;


	/**
	 * Extends the full property set with SearchPath and Format.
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

	@Override
	@Transactional
	public void resetRerStats() {
		// The list is loaded before the reset, so it covers every RER whether or not statistics
		// were ever computed for it.
		List<ReportExecutionRequest> rers=reportExecutionRequestDao.selectAll();
		log.info("Reseting statistics for all Report Execution Requests");
		// The computed markers are cleared in the outer transaction, while each delete below
		// commits in its own transaction. If a delete throws, the loop stops. The deletes already
		// done stay committed, and Spring's default rollback on unchecked exceptions undoes the
		// marker reset.
		reportExecutionRequestDao.updateStatsComputedToNull();
		for (ReportExecutionRequest rer:rers) {
			deleteSingleRerStatistic(rer.getId());
		}
		log.info("Completed statistics reset");
	}

	private void deleteSingleRerStatistic(Long aRerId) {
		// A final copy is needed because the anonymous TransactionCallback captures it.
		final Long rerId=aRerId;

		Session session= this.reportProfileDao.getHibernateSession();
		// COMMIT flush mode is set on the shared session so pending changes are flushed only at
		// commit.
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

	@Override
	@Transactional
	public void buildRerStats() {
		StopWatch timer=new StopWatch();
		timer.start();

		List<Long> rerIds=(List<Long>) reportExecutionRequestDao.findUncomputedRer();

		IRerCharacteristicExtractor rerCharExtractor= getRerStatsCharacteristicExtractor();

		// The extractor class name is logged as "null" when no extractor is configured.
		log.info("Computing statistics on ["+rerIds.size()
				+"] RER's, IRerCharacteristicExtractor is ["
				+(rerCharExtractor != null ?  rerCharExtractor.getClass().getName() : "null") + "]"
				);

		// One timestamp is taken per run and shared by every RER built in it.
		Date date=new Date();
		Session session= this.reportProfileDao.getHibernateSession();
		// MANUAL flush mode means nothing reaches the database from this session until the
		// explicit flushes below. The periodic flush and clear also keeps the session cache from
		// growing with every RER loaded.
		session.setFlushMode(FlushMode.MANUAL);
		int i=0;
		// Batch size for flushing comes from the system property rcl.rer.stats.flushAfterEveryN
		// and defaults to 10. A non-numeric value makes parseInt throw here, before any RER is
		// processed.
		int flushAfterEveryN=Integer.parseInt(System.getProperty("rcl.rer.stats.flushAfterEveryN","10"));


		for (Long eachId:rerIds) {
			try {

				buildSingleRerStatistic(date,eachId,rerCharExtractor);

				// The counter only advances after a successful build. A failing RER therefore does
				// not move the next flush point.
				i++;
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

		// Writes whatever is left after the last full batch. For example, 25 successful RERs with
		// N=10 flush after 10 and 20, then here for the last 5.
		session.flush();
		session.clear();

		timer.stop();

		log.info("Completed building RER stats, total time taken was ["+timer+"]");
	}


	private IRerCharacteristicExtractor getRerStatsCharacteristicExtractor() {
		String extractorClassname=System.getProperty("rcl.rer.stats.characteristicExtractor");

		IRerCharacteristicExtractor rerCharExtractor=null;
		// An unset or empty property gives a null extractor, and RerStatistic is then built with
		// null.
		if (extractorClassname!=null && extractorClassname.length()>0) {
			try {
				IRclCustomerEnvironment customerEnv= (IRclCustomerEnvironment) AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");

				// The class is loaded and initialised through the customer environment's class
				// loader. newInstance needs a public no-argument constructor.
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

	private void buildSingleRerStatistic(Date aDate, Long aRerId) {
		buildSingleRerStatistic(new Date(),aRerId,getRerStatsCharacteristicExtractor());
	}

	private void buildSingleRerStatistic(Date aDate, final Long aRerId, final IRerCharacteristicExtractor aRerCharacteristicExtractor) {
		final Date date=aDate;

		// REQUIRES_NEW commits each RER's statistic independently of the surrounding
		// @Transactional method.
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
					// The run date is written in the same transaction as the statistic, so both
					// commit or neither does.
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

		// An unknown folder path yields null rather than an exception.
		if (reportExecutionRequestFolder==null) {
			log.info("No folder found with path ["+aParentPath +"]; will return empty null");
			return null;
		}

		return reportExecutionRequestDao.selectLatestSuccessful(reportExecutionRequestFolder.getId(),aTargetId,aTargetType);
	}
	@Override
	@Transactional(readOnly=true)
	public ReportExecutionRequest getLatestSuccessfulReportExecutionRequestByProfile(String aParentPath, String aProfilePath) {
		ReportProfile reportProfile= reportProfileDao.selectByPath(aProfilePath);

		// An unknown profile path yields null. Otherwise the profile id becomes the target, with
		// type REPORT_PROFILE.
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

		ReportExecutionRequestFolder reportExecutionRequestFolder= reportExecutionRequestFolderDao.selectByPath(aRerFolderPath);

		// An unknown folder path yields null rather than a status.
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


	@Override
	@Transactional(readOnly=true)
	public ReportInstance getReportInstanceFromReportExecutionRequestId(Long aRerId, boolean aWillView) {

		List result=getReportInstancesFromReportExecutionRequestIds(new Long[] {aRerId},aWillView);
		// Returns null for a null or empty list. When several instances match, only the first is
		// returned.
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

	@Override
	@Transactional
	public DeleteResult[] deleteRequests(Long[] aRequests) {
		this.reportExecutionRequestDao.deleteRequests( aRequests);
		// One result is returned per input id, in input order, each with an empty message. The
		// array is built from the ids passed in, not from anything the DAO returns.
		DeleteResult[] results= new DeleteResult[aRequests.length];
		int count=0;
		for (Long eachRequest: aRequests) {
			results[count++]= new DeleteResult( eachRequest,"");
		}
		return results;
	}
	@Override
	@Transactional
	public DeleteResult[] markRequestsAsDeleted(Long[] aRequests) {
		// Requests are cancelled before being marked deleted, within the same transaction.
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

	private String getPreExecuteDestinationName(ReportExecutionRequestInfo aRerInfo) {
		// A null or empty queue name falls back to "default", e.g.
		// "reportService.preExecute.queue.default".
		String destName=	"reportService.preExecute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getPreExecuteQueueName()) ? "default" : aRerInfo.getPreExecuteQueueName()) ;
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] preExecution -> ["+destName +"]");
		return destName;
	}
	private String getExecuteDestinationName(ReportExecutionRequestInfo aRerInfo) {
		// Same fallback as pre-execution, e.g. "reportService.execute.queue.default".
		String destName= "reportService.execute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getExecuteQueueName()) ? "default" : aRerInfo.getExecuteQueueName()) ;
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] execution -> ["+destName +"]");
		return destName;
	}

	private String getDownloadDestinationName(ReportExecutionRequestInfo aRerInfo) {
		// Same fallback, e.g. "reportService.download.queue.default".
		String destName=	"reportService.download.queue."
				+ (StringUtils.isEmpty(aRerInfo.getDownloadQueueName()) ? "default" : aRerInfo.getDownloadQueueName());
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] download -> ["+destName +"]");
		return destName;
	}
	private String getPostExecutionDestinationName(ReportExecutionRequestInfo aRerInfo) {
		// Same fallback, e.g. "reportService.postExecute.queue.default".
		String destName=	"reportService.postExecute.queue."
				+ (StringUtils.isEmpty(aRerInfo.getPostExecuteQueueName()) ? "default" : aRerInfo.getPostExecuteQueueName());
		log.debug("routing RER ["+ aRerInfo.getRerId() +"] postExecute -> ["+destName +"]");
		return destName;
	}

	@Override
	@Transactional
	public LaunchReportsResult launchScheduledReports(Long[] aTargetIds ,IRclUser aForUser, RclSessionContext aRclSessionContext, Long aScheduleId, Long aScheduledExecutionId) {
		// Scheduled runs write to the user's root private RER folder and take no override inputs.
		// The SCHEDULED type and the schedule ids are passed through.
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
		// Interactive launches pass a null execution type, "default", and no immediate request or
		// schedule ids.
		return launchReports(aTargetIds,aRerOutputFolderPath,aOverrideRei,aForUser,aRclSessionContext,null,"default",null,null,null);
	}
}
