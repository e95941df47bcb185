package com.zennoza.rcl.service.impl;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.core.IContentNode;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.core.dao.ISoftLinkDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.events.FlushCrnProxyCacheCommand;
import com.zennoza.rcl.events.FlushParamValueCacheCommand;
import com.zennoza.rcl.events.FlushReferenceDataCacheCommand;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.scheduler.IScheduleOwnerStrategy;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.IRerPostExecutionProcessor;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.RerExecutionProcessorCache;
import com.zennoza.rcl.service.results.ExecuteImmediateResult;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import org.apache.commons.lang.time.StopWatch;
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
public class ReportService implements IReportServiceInternal {
	
	/**
	 * Package-private and static so that the static nested classes, such as CompressedInfo, can
	 * log through it.
	 */
	static final Log log = LogFactory.getLog(ReportService.class);

	private IReportOutputDataDao reportOutputDataDao;

	private IReportOutputAttachmentDao reportOutputAttachmentDao;
	private IReportInstanceSummaryDao reportInstanceSummaryDao;
	private IReportExecutionRequestSummaryDao reportExecutionRequestSummaryDao;
	private ISoftLinkDao softLinkDao;
	
	IReportExecutionRequestErrorDao reportExecutionRequestErrorDao;
	
	private IReportExecutionStatisticDao reportExecutionStatisticDao;
	
	private IRerProcessorChainDao rerProcessorChainDao;
	
	private IScheduleOwnerStrategy scheduleOwnerStrat;

	private IClusterService clusterService;

	private IRclUserDao userDao;
	private IRclMessageDao messageDao;
	
	
	private JmsOperations executionQueue;
	private JmsOperations postExecutionQueue;
	    
    private JmsOperations downloadQueue;
    
    private JmsOperations reportEventsTopic;
	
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
		// The bean is looked up from the application context on every call, instead of being
		// injected.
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
		// aContentNode must be non-null. The count is looked up by the node's id alone.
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
		// Runs the flush command on every node through the cluster service, so each node's cache
		// is cleared, not just this one's.
		clusterService.executeOnAllNodes(new FlushReferenceDataCacheCommand());
	}
	
    @Override
    @Transactional
    public void flushReferenceDataCache(CrnSettingsAndCredentials aSettingsAndCredentials, String aPackagePath) {
        // Same broadcast as above, but the command carries the settings and package path, so the
        // flush is limited to that package.
        clusterService.executeOnAllNodes(new FlushReferenceDataCacheCommand(aSettingsAndCredentials, aPackagePath));
    }
	
	@Override
	@Transactional
	public void flushParamValueCache() {
		clusterService.executeOnAllNodes(new FlushParamValueCacheCommand());
	}
	
	@Override
	@Transactional
	public void flushCrnProxyCache() {
		clusterService.executeOnAllNodes(new FlushCrnProxyCacheCommand());
	}
	
	@Override
	@Transactional
	public void flushCrnProxyCache(List aForTargets) {
		// The target list is passed to the command unchanged and goes to every node.
		clusterService.executeOnAllNodes(new FlushCrnProxyCacheCommand(aForTargets));
	}
	
	
	
	
	/**
	 * Each factory method below sets exactly one of the four flags, so callers can test a single
	 * flag to know the outcome. It is Serializable so it can be handed across boundaries that
	 * serialize objects.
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
         * The compressed file may be null. deleteFile handles that case.
         */
        private File compressedFile;
		private long originalSize;
		private long compressedSize;
		/**
		 * Starts as an empty list, so getImageMatches returns null only if setImageMatches was
		 * given null.
		 */
		private List imageMatches    = new ArrayList();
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
			// Records whether the output has already been written to the database.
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
			// A null or already-missing file is a no-op. deleteOnExit only removes the file when
			// the JVM terminates normally, so on a long-running server the file can stay for a
			// long time.
			if (compressedFile != null && compressedFile.exists()) {
				if (!compressedFile.delete()) {
					log.debug(" failed to delete [" + compressedFile.getAbsolutePath() + "], will try to delete on exit");
					compressedFile.deleteOnExit();
				}
			}
		}
		
	}
	
	
	@Override
	@Transactional
	public void processReportOutputData(long aRerId, OutputFormatEnum aFormat, IReportOutputDataProcessor aProcessor) {
		reportOutputDataDao.processReportOutputData(aRerId, aFormat, aProcessor);
	}
	
	
	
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
		// The empty list is immutable, which is enough since it is only read through contains.
		// With no exclusions, every configured pre-execution processor runs.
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
		
		// The propagation, isolation and name below are set on whatever instance the bean lookup
		// returns.
		TransactionTemplate transactionTemplate = getNewTransactionTemplate();
		// REQUIRED joins a transaction the caller already has, and only starts one otherwise. The
		// READ_COMMITTED isolation below only takes effect when a new transaction is started here.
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
						
						// Processors run in the order the chain lists them. A link is skipped when
						// its class name is exactly equal to an entry in aExcludeProcessors.
						for (RerProcessorChainLink eachLink : rerInfo.getPreExecutionProcessors()) {
							processorClass = eachLink.getProcessorClassName();
							
							if (!aExcludeProcessors.contains(processorClass)) {
								try {
									log.debug("executing processor [" + processorClass + "] for RER [" + rerInfo.getRerId() + "]");
									// The StopWatch must be reset before each start, because start
									// throws IllegalStateException on a watch that is stopped or
									// still running. If a processor throws, the watch is left
									// running, and this reset clears it.
									stopWatch.reset();
									stopWatch.start();
									
								    preProcessor = (IRerPreExecutionProcessor) RerExecutionProcessorCache.getInstance().getProcessor(processorClass);
		
								    if (preProcessor == null) {
								    	log.debug("Couldn't find configured PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "]");
								    	// This exception is thrown inside the try below, so the
								    	// catch there handles it. A processor that cannot be found
								    	// is logged twice, added to the results as a failed
								    	// result, and the loop moves on to the next link.
								    	throw new RuntimeException("Couldn't find configured PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "]");
								    }
								    
								    // The link's extra arguments are passed through exactly as
								    // configured, so each processor interprets its own.
								    results = preProcessor.processRequest(aPreExecutionContext, eachLink.getExtraArgs());
									
									resultList.addResult(results);
		
									stopWatch.stop();
									eachProcessorStatsLog = "took [" + stopWatch.toString() + "] for processor [" + processorClass + "] to complete";
									allProcessorStatsLog.append("\t").append(eachProcessorStatsLog).append("\n");
									log.debug(eachProcessorStatsLog);
									
									if (!results.isSuccessful()) {
										if (results.getErrorThrown() != null) {
											log.error("processor [" + processorClass + "] failed with error message [" + results.getErrorMessage() + "], for RER [" + rerInfo.getRerId() + "], skipping any subsequent processors", results.getErrorThrown());
										} else {
											log.debug("processor [" + processorClass + "] failed with error message [" + results.getErrorMessage() + "], for RER [" + rerInfo.getRerId() + "], skipping any subsequent processors");
										}
										
										// This return only leaves the transaction callback, not
										// the method. The transaction still commits because no
										// exception escapes. afterAllProcessorsHaveRun is still
										// called, with only the results gathered so far. The last
										// entry in that list is the failing one.
										return;
									}
								} catch (Exception e) {
									// the error is logged and recorded as a result, and the remaining processors still run
									log.error("Error during PreExecutionProcessor [" + processorClass + "], for report [" + rerInfo.getTargetReportId() + "], error message [" + e.getMessage() + "]", e);
																
									// The exception is wrapped as a failed result, so callers see
									// it in the list instead of as a thrown exception.
									resultList.addResult(new RerExecutionProcessorResult(e));
								}
							}
						} //-- for each


						// The guard avoids concatenating the stats text when debug logging is off.
						// The StringBuilder is filled either way.
						if (log.isDebugEnabled()) {
							log.debug("Finished execution of all pre-execution processors, here are the stats: \n\n" + allProcessorStatsLog + "\n...");
						}
					}
				}
			);
			
			
		// notify the request holding the preexecution context that all processors have run
		aPreExecutionContext.afterAllProcessorsHaveRun(resultList);
	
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
		// An empty list means no processors run, and the method returns true.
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
				
				// The loop is index-based, so processors run in list order. The first failure ends
				// the loop.
				for (int i = 0; i < rerProcessorChainLinks.size(); i++) {
					processorChainLink = rerProcessorChainLinks.get(i);
					processorClass = processorChainLink.getProcessorClassName();
					
					log.debug("executing processor [" + processorClass + "] for RER [" + aRerInfo.getRerId() + "]");
					stopWatch.reset();
					stopWatch.start();
					
				    postProcessor = null;
				    // Only lookup errors are caught here. An exception thrown by processRequest
				    // itself leaves the callback, so TransactionTemplate rolls back and the
				    // exception reaches the caller.
				    try {
				        postProcessor = (IRerPostExecutionProcessor) RerExecutionProcessorCache.getInstance().getProcessor(processorClass);
				    } catch(Exception e) {
                        log.error("Couldn't find configured PostExecutionProcessor [" + processorClass + "], for report [" + aRerInfo.getTargetReportId() + "], skipping");
				    }
				    
				    
				    // The && short-circuits, so a processor that could not be looked up is never
				    // called. It counts as a failure and ends the chain at this link, even though
				    // the log above says "skipping".
				    succeeded = postProcessor != null && postProcessor.processRequest(aRerInfo, processorChainLink.getExtraArgs());

					// The watch is stopped on both the success and the failure path before the
					// result is checked.
					stopWatch.stop();
					log.debug("took [" + stopWatch.toString() + "] for processor [" + processorClass + "] to complete");
					
					if (!succeeded) {
						// Logged at warn rather than error because a missing processor has already
						// been logged above.
						log.warn("processor [" + processorClass + "] failed, for RER [" + aRerInfo.getRerId() + "], skipping any subsequent processors");
						return Boolean.FALSE;
					}

				} //-- for each processor chain link
			
				return Boolean.TRUE;
			 }
		});
		
		// Unboxing is safe because the callback returns only Boolean.TRUE or Boolean.FALSE.
		return allSucceeded.booleanValue();
	}
	
	
	/**
	 * if the passed RER doesn't have a copy of the original report spec XML, this method
	 * will read that information from CRN and populate it on the object.
	 * 
	 * @param aRer the RER to use as the target
	 */
	private void ensureReportSpecPopulated(ReportExecutionRequest aRer) {
		// Only null triggers the fetch, so an empty spec string counts as already populated and is
		// kept. The routing decision must be non-null. The spec is read with the service-account
		// credentials, not the requesting user's.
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
		// Anonymous targets return before getTargetReport is called. For all other targets,
		// getTargetReport must be non-null.
		if (ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.equals(aRer.getTarget().getTargetType())) {
			// this is anonymous-execution, there's no metadata to store ...
			return;
		}
		
		ReportMetaData reportMd = aRer.getTarget().getTargetReport().getReportMetaData();
		
		// Without metadata, the version fields keep whatever values the request already had.
		if (reportMd != null) {
			aRer.setReportSpecVersion(reportMd.getReportSpecVersion());
			aRer.setPackageVersion(reportMd.getPackageVersion());
		}
		
	}


	/**
	 * Static field, so one pool is shared by every ReportService instance in the class loader. It
	 * is only created in getExecuteImmediateFinisherPool.
	 */
	private static Executor executeImmediateFinisherPool;
	
	
	@Override
	public void shutdownExecuteImmediateFinisherPool() {
		// If the pool was never used, this call creates it just so it can be shut down. The cast
		// holds because only a ThreadPoolExecutor is ever assigned. After shutdown the field still
		// holds the stopped pool and is never replaced, so later submissions to it are rejected.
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
		
		if (executeImmediateFinisherPool == null) {
			// Both properties are read only once, on first use, and the values then last for the
			// life of the class. A non-numeric value throws NumberFormatException. A maxPoolSize
			// below 1 makes the ThreadPoolExecutor constructor throw IllegalArgumentException.
			int maxPoolSize = Integer.parseInt(System.getProperty("rcl.reportservice.finisher.maxPoolSize", "10"));
			int keepAlive = Integer.parseInt(System.getProperty("rcl.reportservice.finisher.keepAlive", "600"));
			
			log.debug("\n\n\t\t*** initializing executeImmediateFinisherPool with maxPoolSize = [" + maxPoolSize + "], keepAlive = [" + keepAlive + "]\n\n.");
			
			// Core and maximum sizes are equal, so the pool grows to maxPoolSize threads and stays
			// there. keepAlive only applies to threads above the core size, and there are none.
			// The queue is unbounded, so tasks beyond maxPoolSize wait in it rather than being
			// rejected.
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
		// Delegates to the ten-argument overload, passing null for its last two arguments.
		return executeImmediate(aExecutableContentNodeId, aImmediateViewFormat, aRerOutputFolderPath, aOverrideRei, aForUser, aRclSessionContext, aType, anOrigin, null, null);
	}
}
