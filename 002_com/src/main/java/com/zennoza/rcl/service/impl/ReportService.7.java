package com.zennoza.rcl.service.impl;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionBurstResponse;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.crn.ReportOutputReference;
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
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ParameterValueRequest;
import com.zennoza.rcl.service.ParameterValueResult;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zalvaza.io.ImageMatch;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.collections.IterableMap;
import org.apache.commons.collections.MapIterator;
import org.apache.commons.collections.map.Flat3Map;
import org.apache.commons.collections.map.HashedMap;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Spring service that builds prompt screens for reports and moves finished report outputs, with
 * any chart images found in them, from the CRN server into the database through local compressed
 * temp files.
 */
@Service
public class ReportService implements IReportServiceInternal
{
  final static Log log = LogFactory.getLog(ReportService.class);
  private IReportInstanceDao reportInstanceDao;
  private IReportOutputDataDao reportOutputDataDao;
  private IReportOutputAttachmentDao reportOutputAttachmentDao;
  private IReportInstanceSummaryDao reportInstanceSummaryDao;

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
    // Without a package there is no metadata to resolve filter items against, so the whole screen
    // fails rather than returning prompts without hints.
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
        // An unresolved ref only loses the hint; the prompt added above stays on the screen.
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
            paramValueRequest.setValueMetaData(queryItemMetaData);
            // Caps the distinct-value lookup at 300 items per page so a large column cannot flood
            // the prompt.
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
          // The level is set even when no members come back; in that case the prompt has no
          // allowed values.
          eachPrompt.setLevel((Level) mdNode);
          if (members != null)
          {
            final IReportParameter paramWithAllowedValues = new DefaultReportParameter(eachPrompt.getParamInfo().getName());
            members.accept(new AbstractMetaDataVisitor()
            {
              @Override
              public void visit(final Member aNode)
              {
                // Each member contributes its caption and unique name, in that order, as one
                // allowed value.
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
   * Three phases in this order: read the outputs in one transaction, download them to local files
   * with no transaction callback running, then insert them in a second transaction. Returns every
   * temp file created so the caller can delete them.
   */
  private List<CompressedInfo> downloadAndStoreReportOutputs(final ReportExecutionRequestInfo aRerInfo,
                                                             final
                                                             AbstractCrnReportExecutionResponse aCrnReportExecutionResponse)
  {
    log.debug("downloading report for RER [" + aRerInfo.getRerId() + "]");
    TransactionTemplate transactionTemplate = getNewTransactionTemplate();
    // REQUIRED joins a surrounding transaction if one is active, otherwise each execute call
    // starts its own.
    transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
    // so we can iterate through the outputs...
    Set<ReportOutput> op = (Set<ReportOutput>) transactionTemplate.execute((TransactionStatus aStatus) -> {
      ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
      log.debug("saving report for RER [" + aRerInfo.getRerId() + "]");
      Set<ReportOutput> reportOutputs;
      // For these two types the outputs already exist on the stored instance.
      if (aCrnReportExecutionResponse instanceof CrnReportExecutionResponse || aCrnReportExecutionResponse instanceof RunSpecificationReportExecutionResponse)
      {
        // we handle these same...
        reportOutputs = reportInstance.getReportOutputs();
      }
      else if (aCrnReportExecutionResponse instanceof CrnReportExecutionBurstResponse)
      {
        CrnReportExecutionBurstResponse burstResponse = (CrnReportExecutionBurstResponse) aCrnReportExecutionResponse;
        List<ReportOutputReference> references = burstResponse.getOutputReferences();
        // One burst group per distinct burst key. Recipients are set on every pass, so the last
        // reference with a given key decides that group's recipients.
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
        // Throwing inside the callback rolls back this first transaction before any download
        // starts.
        throw new RuntimeException("response is of an unknown type : " + aCrnReportExecutionResponse.getClass().getName());
      }
      return reportOutputs;
    });

    // now that we have a list of the outputs we want, go get them and store them to the DB...
    // build some maps to keep track of the compressedInfo per reportOutputId
    final IterableMap outputInfoObjects = new Flat3Map();
    // Keyed by image match id alone, and storeReportOutputsInDb looks attachments up by that same
    // key.
    final IterableMap attachmentInfoObjects = new HashedMap();

    // Either the global setting or the request turns chart scanning on; both operands are
    // evaluated.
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
    List<CompressedInfo> filesToCleanup = new ArrayList(outputInfoObjects.size() + attachmentInfoObjects.size());
    filesToCleanup.addAll(outputInfoObjects.values());
    filesToCleanup.addAll(attachmentInfoObjects.values());
    return filesToCleanup;
  }

  /**
   * Expects at least one reference, since get(0) throws on an empty list. Only the first recipient
   * of the first reference decides the type for the whole instance; a reference with no recipients
   * leaves the type unchanged.
   */
  private void determineRecipientType(final ReportInstance aReportInstance,
                                      final List<ReportOutputReference> aReferences)
  {
    ReportOutputReference reference = aReferences.get(0);
    Iterator<String> itor = reference.getRecipients().iterator();
    if (itor.hasNext())
    {
      String firstRecipient = itor.next();
      // A recipient containing "CAMID(" counts as a directory entry; anything else counts as an
      // email address.
      aReportInstance.setRecipientType(StringUtils.contains(firstRecipient, "CAMID(")
                                       ? ReportInstance.RECIPIENT_TYPE.DIRECTORY : ReportInstance.RECIPIENT_TYPE.EMAIL);
    }
  }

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
    // A run-spec response that carries its bytes inline is read from memory. Otherwise it is
    // streamed over HTTP, whatever the streaming setting says.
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
    // Example: RER 42 and output 7 give "Rer-42-7"; chart image 3 of that output gets
    // "Rer-42-7-3".
    String uniqueId = "Rer-" + aRerInfo.getRerId() + "-" + reportOutputId;
    CompressedInfo compressedInfo =
        writeToTempCompressedFile(aRerInfo, uniqueId, rawOutputDataAsStream, reportOutputId,
                                  outputFormat, aHasCharts);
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
      // The iterator is taken before compressedInfo is reassigned, so it walks the output's image
      // matches, not an attachment's.
      Iterator imageMatchIterator = compressedInfo.getImageMatches().iterator();
      while (imageMatchIterator.hasNext())
      {
        ImageMatch imageMatch = (ImageMatch) imageMatchIterator.next();
        compressedInfo = writeToTempCompressedFile(uniqueId + "-" + imageMatch.getId(),
                                                   imageMatch,
                                                   aCrnReportExecutionResponse.getOutputReference(responseKey),
                                                   aCrnReportExecutionResponse.getCrnFacade(),
                                                   aRerInfo.getRerId());
        aAttachmentInfoObjects.put(new Long(imageMatch.getId()), compressedInfo);
      }
    }
  }

  private void storeReportOutputsInDb(final IterableMap aOutputInfoObjects,
                                      final IterableMap aAttachmentInfoObjects,
                                      ReportExecutionRequestInfo aRerInfo,
                                      final ReportInstance aReportInstance)
  {
    // Any failure is rethrown unchecked so that the surrounding transaction template rolls back
    // the inserts and updates.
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
      // The summary is updated only after all output and attachment data has been inserted.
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

  private void saveOutputToDb(final CompressedInfo aCompressedInfo, final Long aReportOutputId)
  {
    // The flag lets a second call with the same info skip a duplicate insert. It is set only after
    // the insert returns, so a failed insert leaves it false.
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
      // The stream is closed on every path, including a failed insert. The timer is stopped only
      // when its result is logged.
      IOUtils.closeQuietly(dataStream);
      if (log.isDebugEnabled())
      {
        timer.stop();
        log.debug("took [" + timer + "] to save reportOutput id [" + aReportOutputId + "] to DB");
      }
    }
  }

  private void saveAttachmentToDb(final CompressedInfo aCompressedInfo, final Long aReportOutputId,
                                  final ImageMatch aImageMatch)
  {
    // Same guard as for outputs: the flag skips a repeat insert of an attachment that is already
    // stored.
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
   * Neither the server-side cleanup nor any local file deletion is allowed to fail the execution;
   * every Throwable is logged and swallowed.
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
        // Stays null in the warning if resolving the canonical path is what failed.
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

  private int getGzipBufferSize()
  {
    // The setting is in kilobytes; 64 gives 65536 bytes. Settings above 2097151 overflow int.
    int size = RclEnvironment.getDownloadGzipBufferSizeInKb() * 1024;
    if (log.isDebugEnabled())
    {
      log.debug("Gzip Buffer Size [" + size + "]");
    }
    return size;
  }
}
