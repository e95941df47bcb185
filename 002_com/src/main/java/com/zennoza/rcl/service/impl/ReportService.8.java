package com.zennoza.rcl.service.impl;
import com.zennoza.ftl.util.Util;
import com.zennoza.ftl.util.io.PdfStreamProcessor;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.core.AbstractExecutableContentNode;
import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.RclSessionContext;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.core.dao.IAnonymousReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportGroupDao;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.core.dao.IRerProcessorChainDao;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ReportOutputReference;
import com.zennoza.rcl.crn.SdkCrnDataInputStream;
import com.zennoza.rcl.events.CleanupRerTempFilesCommand;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.IReportExecutionRequestCleanupPolicy;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.IRerOutputExecutionProcessor;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.service.RerExecutionProcessorCache;
import com.zennoza.rcl.service.results.GetGeneratedReportSpecResult;
import com.zalvaza.io.ImageLocalizingOutputStream;
import com.zalvaza.io.ImageMatch;
import com.zalvaza.io.ImageMatchCollector;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.zip.GZIPOutputStream;
import org.apache.commons.io.output.CountingOutputStream;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Report Service is responsible for managing access to Reports.
 */
@Service
public class ReportService implements IReportServiceInternal
{
    static final Log log = LogFactory.getLog(ReportService.class);

    private IContentFolderDao contentFolderDao;
    private IReportGroupDao reportGroupDao;
    private IReportProfileDao reportProfileDao;
    private IReportDao reportDao;
    private IReportExecutionRequestDao reportExecutionRequestDao;
    private IReportInstanceDao reportInstanceDao;
    private IReportOutputDataDao reportOutputDataDao;
    private IReportOutputAttachmentDao reportOutputAttachmentDao;
    private IAnonymousReportDao anonymousReportDao;
    private IReportExecutionRequestFolderDao reportExecutionRequestFolderDao;
    private IReportExecutionRequestCleanupPolicy requestCleanupPolicy;
    private IRerProcessorChainDao rerProcessorChainDao;
    private IClusterService clusterService;

    private JmsOperations jmsTemplate;
    private JmsOperations preExecutionQueue;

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
            Util.copyStream(inputStream, outputStream, new byte[1024], false, false);
            outputStream.flush();
            outputStream.close();
            // Read after close, so the file length includes the GZIP trailer. The count is the
            // uncompressed image size.
            CompressedInfo compressedInfo = new CompressedInfo(tempFile, outputStream.getCount(), tempFile.length(), aOutputReference.getOutputFormat(), aRerId);
            timer.stop();
            log.debug("took [" + timer + "] to download chart image [" + aUniqueId + "]");
            return compressedInfo;
        }
        catch (IOException e)
        {
            log.error(e);
            // The temp file is not removed here; it is left for age-based cleanup or JVM exit.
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
        try
        {
            byte copyBuffer[] = new byte[1024];
            File tmpDirectory = getRerTempOutputDirectory();
            tmpDirectory.mkdirs();
            // createTempFile rejects prefixes shorter than three characters, so aUniqueId needs at
            // least two characters here. In the attachment variant, the "-attach-" suffix already
            // meets that minimum.
            File tempFile = File.createTempFile(aUniqueId + "-", ".data", tmpDirectory);
            // Files left behind are removed at JVM exit; while the JVM runs, cleanupRerTempFiles
            // removes them by age.
            tempFile.deleteOnExit();
            if (log.isDebugEnabled())
            {
                log.debug("using temp file [" + tempFile.getAbsolutePath() + "] to write");
            }
            // getting these gzipped for now...since text data tends to shrink down really well...
            OutputStream gzipStream = new GZIPOutputStream(new FileOutputStream(tempFile));
            CountingOutputStream countingOutputStream = new CountingOutputStream(gzipStream);
            // Every wrapper added from here on sits on top of the counting stream. The count is
            // therefore the uncompressed byte total after image rewriting and processor
            // translation, not the size of the input data.
            gzipStream = countingOutputStream;

            String imageCollectorBeanName = RclEnvironment.getImageMatchCollector();
            ImageMatchCollector collector = (ImageMatchCollector)RclAppContext.getAppContext().getBean(imageCollectorBeanName);
            if (aHasCharts && aOutputFormat.isRequiresChartImageUrlRewrites())
            {
                collector.setOutputId(aReportOutputId);
                // Paged output, or a target not saved in the content store, uses the paged variant
                // of image rewriting; only saved, unpaged output uses the saved variant.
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
                        // Each interested processor wraps the stream built so far, so the last
                        // matching link in the chain is outermost and sees the data first.
                        // Reordering the chain links changes the order in which translations
                        // apply.
                        gzipStream = eachOutputProcessor.getTranslationStream(gzipStream, aOutputFormat, aRerInfo, eachChainLink.getExtraArgs());
                    }
                }
            }

            // The buffer is the outermost stream, so every write passes through it before reaching
            // the processors.
            gzipStream = new BufferedOutputStream(gzipStream, getOutputStreamBufferSize());

            if (aOutputFormat.isPdf() && RclEnvironment.isDisablePdfDrills())
            {
                // The PDF path writes straight into the counting stream. The image localizing
                // stream, the output processor streams and the buffer built above are not used for
                // it, so the count covers only the PDF bytes after annotation removal.
                PdfStreamProcessor.removeAnnotations(aOutputDataInputStream, countingOutputStream);
            }
            else
            {
                Util.copyStreamIgnoreFinalCrLf(aOutputDataInputStream, gzipStream, copyBuffer, false, false);
            }
            gzipStream.flush();
            // Closing the outermost stream closes the whole chain down to the file and writes the
            // GZIP trailer. This must happen before tempFile.length() is read below, or the
            // compressed size is short.
            gzipStream.close();

            // Two sizes are kept: the counted uncompressed bytes and the compressed file length on
            // disk.
            CompressedInfo compressedInfo = new CompressedInfo(tempFile, countingOutputStream.getCount(), tempFile.length(), aOutputFormat, aRerInfo.getRerId());
            // Image matches are read even when no localizing stream was attached; in that case
            // they come from whatever the collector already holds.
            compressedInfo.setImageMatches(collector.getImageMatches());
            return compressedInfo;
        }
        catch (IOException e)
        {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    private File getRerTempOutputDirectory()
    {
        return new File(RclEnvironment.getTempDir() + File.separator + "rer");
    }

    @Override
    @Transactional
    public void cleanupRerTempFilesOnAllNodes(int aSeconds)
    {
        // Each node writes to its own local temp directory, so the cleanup command is sent to
        // every node in the cluster.
        clusterService.executeOnAllNodes(new CleanupRerTempFilesCommand(aSeconds));
    }

    @Override
    @Transactional
    public void cleanupRerTempFiles(int aSeconds)
    {
        File tempDir = getRerTempOutputDirectory();
        // listFiles returns null when the directory does not exist or cannot be read; the else
        // branch handles that.
        File tempRerFiles[] = tempDir.listFiles();
        if (tempRerFiles != null)
        {
            log.info("there are [" + tempRerFiles.length + "] RER temp files in [" + tempDir.getPath() + "], cleaning up all of these which are older than [" + aSeconds + "] seconds");
            Calendar calendar = Calendar.getInstance();
            // Threshold is now minus aSeconds. For example, 3600 removes files last modified more
            // than an hour ago; 0 removes everything modified before this call.
            calendar.add(Calendar.SECOND, -aSeconds);
            long timeThreshold = calendar.getTimeInMillis();
            int deleteCount = 0;
            for (File eachFile : tempRerFiles)
            {
                if (eachFile.lastModified() < timeThreshold)
                {
                    // Counted as deleted even when removal is deferred to JVM exit.
                    deleteCount++;
                    if (!eachFile.delete())
                    {
                        // A file that cannot be deleted now, for example one still open, is
                        // scheduled for removal when the JVM exits.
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

    private void createReportExecutionErrors(final ReportExecutionRequestInfo aRerInfo, final CrnReportExecutionRequest aCrnRequest)
    {
        // No errors means no transaction is opened at all.
        if (aCrnRequest.getNumberOfErrors() == 0)
        {
            return;
        }
        TransactionTemplate transactionTemplate = getNewTransactionTemplate();
        // REQUIRED joins the caller's transaction if one is active, so the inserted errors roll
        // back with it.
        transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        transactionTemplate.execute(new TransactionCallback()
        {
            @Override
            public Object doInTransaction(TransactionStatus aStatus)
            {
                reportExecutionRequestDao.insertExecutionErrors(aRerInfo.getRerId(), aCrnRequest.getErrors());
                return null;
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
        // REQUIRES_NEW commits the status change on its own, independent of any caller
        // transaction, so other sessions see it even if the caller later rolls back.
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
                        // The in-memory status and transition times are set before the database
                        // update. If the update fails, they are overwritten with CANCELLED below.
                        aRerInfo.setStatusAndTransitionTimes(aNewRerStatus);
                        boolean updateSuccessful = reportExecutionRequestDao.updateStatus(aRerInfo.getRerId(), aRerInfo.getStatus());
                        // A false return means no row took the new status; the code treats that as
                        // the request having been cancelled.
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
        // The result is passed out through an array because the anonymous callback can only
        // capture final locals, and the callback never returns normally.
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
                    // When no content node has this id, the id is looked up as an anonymous report
                    // instead.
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

                    // The target's own pre-execution chain is used when it has one; otherwise the
                    // default chain is loaded.
                    RerProcessorChain preChain = fakeRer.getTarget().getRerPreExecutionProcessorsChain() != null ? fakeRer.getTarget().getRerPreExecutionProcessorsChain() : rerProcessorChainDao.selectById(IRerProcessorChainDao.DEFAULT_RER_PRE_EXECUTION_CHAIN_ID);
                    rerInfo.setPreExecutionProcessors(preChain.getCalculatedLinks());

                    // the ExecutionStatisticsProcessor is left out of this preview run
                    List<String> excludeProcessors = Collections.singletonList(ExecutionStatisticsProcessor.class.getName());

                    CrnFacade facade;
                    // Without a routing decision, the request runs through the user's own facade;
                    // otherwise a facade is built from the routed settings and credentials.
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
                    // The result must be stored before the exception is thrown, since the
                    // exception ends the callback.
                    resultHolder[0] = resultList.getAllSucceeded() ? new GetGeneratedReportSpecResult(crnReport.getSpecification(), fakeRer.getOriginalReportSpecXml()) : new GetGeneratedReportSpecResult("pre-execution processor failed...", GetGeneratedReportSpecResult.FailureCode.PRE_EXECUTION_PROCESSOR_FAILED, fakeRer.getOriginalReportSpecXml());
                    // Throwing out of the callback makes the template roll back; the message is
                    // only a marker for logs.
                    throw new FakeException("<stinky fake exception thrown on purpose (to rollback tx) ignore this>");
                }
            });
        }
        catch (FakeException aFakeException)
        {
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
}
