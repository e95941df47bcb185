package com.zennoza.rcl.service.impl;
import com.zennoza.ftl.util.Holder;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.CrnUtil;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.PagedCrnReportExecutionResponse;
import com.zennoza.rcl.crn.ReportOutputReference;
import com.zennoza.rcl.reportservice.ReportExecutionPagingStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.ReportOutput;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.service.IReportServiceInternal;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.exception.QueryMultipleDeserializationException;
import com.zalvaza.io.ImageMatch;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Closure;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.springframework.jms.core.JmsOperations;
import org.springframework.jms.core.MessagePostProcessor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

@Service
public class ReportService implements IReportServiceInternal {

	static final Log log = LogFactory.getLog(ReportService.class);

	/**
	 * This list is shared by every call and must stay empty.
	 */
	private static final ArrayList<CompressedInfo> EMPTY_COMPRESSED_INFO_LIST = new ArrayList<CompressedInfo>(0);

	private IReportExecutionRequestDao reportExecutionRequestDao;
	private IReportInstanceDao reportInstanceDao;
	private IReportInstanceSummaryDao reportInstanceSummaryDao;

	private JmsOperations executionQueue;
	private JmsOperations downloadQueue;
	private JmsOperations postExecutionQueue;

	private MessagePostProcessor rerMessagePostProcessor;

	private void modifySpecificationReportName(ReportExecutionRequestInfo aRerInfo, String aReportName, RerPreExecutionContext aPreExecutionContext) {
		// The request id is appended to the name, so "Sales" with id 7 becomes "Sales7". Without a
		// /report/reportName node the spec stays unchanged.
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
		private ReportExecutionRequestInfo rerInfo;

		/**
		 * Page callbacks queue work here. It runs before each wait and again at finish.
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

		public boolean shouldCancel(CrnReportExecutionRequest aRequest) {
			TransactionTemplate transactionTemplate = ReportService.this.getNewTransactionTemplate();
			// The status read runs in a transaction of its own, apart from any transaction the
			// caller may hold.
			transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRES_NEW);
			transactionTemplate.setName("shouldCancel");
			log.debug("executing in tx template with this def : \n\n" + transactionTemplate.toString());

			Boolean result = (Boolean) transactionTemplate.execute(new TransactionCallback() {
				@Override
				public Object doInTransaction(TransactionStatus aTxStatus) {
					try {
						log.debug("retrieving RER [" + rerInfo.getRerId() + "] to see if we should cancel this request...");
						ReportExecutionStatusEnum rerStatus = reportExecutionRequestDao.getRERStatus(rerInfo.getRerId());
						return ReportExecutionStatusEnum.CANCELLED.equals(rerStatus) ? Boolean.TRUE : Boolean.FALSE;
					} catch (Exception e) {
						log.error("\n\n\n\n\n  GOT CCE : \n\n\n" + e + "\n\n\n...", e);
						// Any failure while reading the status is answered with TRUE, so a status
						// lookup that throws cancels the request.
						return Boolean.TRUE;
					}
				}
			});

			return result;
		}

		public void onBeforeWait(CrnReportExecutionRequest aRequest) {
			executeAnyPendingWork();
		}

		@Override
		public void onFinish(final CrnReportExecutionRequest aRequest, final AbstractCrnReportExecutionResponse aResponse) {
			super.onFinish(aRequest, aResponse);
			// Pending temp-file deletions run before the paging status and sizes are written.
			executeAnyPendingWork();

			if (aRequest.isPagedExecution()) {
				final PagedCrnReportExecutionResponse pagedResponse = (PagedCrnReportExecutionResponse) aResponse;

				TransactionTemplate txTemplate = ReportService.this.getNewTransactionTemplate();
				txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
				txTemplate.execute(new TransactionCallbackWithoutResult() {
					protected void doInTransactionWithoutResult(TransactionStatus status) {
						ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
						// A response that did not retrieve every page is marked REACHED_MAX_PAGES
						// rather than FINISHED.
						reportInstance.setPagingStatus(pagedResponse.isRetrievedAllPages() ? ReportExecutionPagingStatusEnum.FINISHED : ReportExecutionPagingStatusEnum.REACHED_MAX_PAGES);
						Long[] sizes = reportInstanceDao.selectTotalSizesForSingleOutputType(reportInstance.getId(), OutputFormatEnum.PAGED_HTML);
						// Index 0 is the compressed total and index 1 the uncompressed total. A
						// null result leaves the summary sizes as they were.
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
		 * Each closure gets this handler as input. The list is cleared afterwards, so a completed
		 * pass never runs the same work twice.
		 */
		public void executeAnyPendingWork() {
			if (waitLoopWork.size() > 0) {
				for (Closure eachUnitOfWork : waitLoopWork) {
					eachUnitOfWork.execute(this);
				}
				waitLoopWork.clear();
			}
		}

		public boolean onSinglePageFinished(final CrnReportExecutionRequest aRequest, final int aPageNum, final IAsynchDetailReportOutput aPageOutput) {
			log.debug("onSinglePageFinished, pageNum = [" + aPageNum + "]");

			final Holder<ReportOutput> committedReportOutput = new Holder<ReportOutput>();

			TransactionTemplate txTemplate = ReportService.this.getNewTransactionTemplate();
			txTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
			txTemplate.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
					ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
					ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(rerInfo.getRerId());

					ReportOutput output;
					// Page 0 reuses the PAGED_HTML output already on the instance and starts
					// paging. Later pages get a new output whose sizes are -1 until the compressed
					// file has been measured.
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

			// This is read after the first transaction has finished. Both the page content and the
			// chart attachments are saved against this id.
			final Long newReportOutputId = committedReportOutput.value.getId();

			// For RER 42 and page 3 this gives "Rer-42-p3". Chart files append "-" and the image
			// match id.
			final String uniqueKey = "Rer-" + rerInfo.getRerId() + "-p" + aPageNum;
			final CompressedInfo compressedInfo;
			{
				ByteArrayInputStream bais = null;
				try {
					// Only the first entry of the output pages is stored, encoded as UTF-8.
					bais = new ByteArrayInputStream(((String) aPageOutput.getOutputPages().get(0)).getBytes("UTF-8"));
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
					// Deletion waits until the next onBeforeWait or onFinish, when
					// executeAnyPendingWork runs the queued closures.
					compressedInfo.deleteFile();
				}
			});

			// save in db
			txTemplate.execute(new TransactionCallbackWithoutResult() {
				@Override
				protected void doInTransactionWithoutResult(TransactionStatus aStatus) {
					committedReportOutput.value.setCompressedSize(compressedInfo.getCompressedSize());
					committedReportOutput.value.setUncompressedSize(compressedInfo.getOriginalSize());
					saveOutputToDb(compressedInfo, newReportOutputId);

					// The summary is refreshed again for page 0 so that it picks up the sizes just
					// set.
					if (aPageNum == 0) {
						ReportInstance reportInstance = reportInstanceDao.selectByReportExecutionRequestId(rerInfo.getRerId());
						ReportInstanceSummary reportInstanceSummary = reportInstanceSummaryDao.selectByRerId(rerInfo.getRerId());
						reportInstanceSummary.updateFromReportInstance(reportInstance);
					}
				};
			});

			// Charts are fetched only when compression found image matches. Each attachment is
			// saved in a separate template call after its temp file is written.
			if (compressedInfo.getImageMatches().size() != 0) {
				final ReportOutputReference outputReference = new ReportOutputReference(((IBaseClass) aPageOutput.getOutputObjects().get(0)).getSearchPath(), OutputFormatEnum.PAGED_HTML);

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
				// Only the first stored page moves the request to OUTPUT_AVAILABLE.
				updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.OUTPUT_AVAILABLE);
			}

			int maxPages = rerInfo.getReportExecutionInputs().getMaxPages();
			// 0 means no page limit and never stops the paging. Pages count from 0, so with
			// maxPages 3, pages 0 and 1 return true and page 2 returns false.
			return maxPages == 0 || aPageNum + 1 < maxPages;
		}
	}

	/**
	 * Propagation NEVER makes this step fail if it is called inside an existing transaction. Each
	 * status change and save opens its own transaction.
	 */
	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doExecuteStep(ReportExecutionRequestMessage aRerMessage) {
		StopWatch timer = new StopWatch();
		timer.start();

		ReportExecutionRequestInfo rerInfo = aRerMessage.getRerInfo();

		try {
			log.debug("\n\n\t\t*** starting EXECUTE step for RER [" + rerInfo.getRerId() + "]" + "\n\n...");
			// When the update reports neither cancelled nor updated, the step does nothing more.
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
						// Paged pages were already stored during execution. The download statuses
						// are recorded on rerInfo, and the request then goes straight to
						// post-execution.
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
						// The response travels with the message so that the download step can read
						// its output references.
						aRerMessage.setCrnReportExecutionResponse(crnReportExecutionResponse); // keep track
						downloadQueue.convertAndSend(getDownloadDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
					}
				} else {
					// Only a cancelled response is handled here. Every other failure throws, and
					// the catch below marks the request failed.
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
			// Catching Throwable means any error in this step, including the "not implemented"
			// exception, ends with the request marked failed.
			handleRerFailed(rerInfo, e, "Exception during report execution");
		} finally {
			timer.stop();
			log.debug("*** done with execute step for RER [" + rerInfo.getRerId() + "], total time for step was [" + timer + "]");
		}
	}

	@Override
	@Transactional(propagation = Propagation.NEVER)
	public void doDownloadStep(ReportExecutionRequestMessage aRerMessage, AbstractCrnReportExecutionResponse aCrnReportExecutionResponse) {
		StopWatch stopwatch = new StopWatch();
		stopwatch.start();

		ReportExecutionRequestInfo rerInfo = aRerMessage.getRerInfo();
		Long rerId = aRerMessage.getRequestId();

		// This is the shared empty list, so the finally block always has something to pass to
		// cleanUpFiles. Nothing may ever be added to it.
		List<CompressedInfo> filesToCleanUp = EMPTY_COMPRESSED_INFO_LIST;

		try {
			log.debug("\n\n\t\t*** starting DOWNLOAD step for RER [" + rerId + "]" + "\n\n...");
			RERUpdateStatusResult result = updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.DOWNLOADING_OUTPUTS);

			if (result.isCancelled()) {
				handleRerCancelled(rerInfo);
			} else if (result.isUpdated()) {
				// Only a CrnReportExecutionResponse is validated. Any other response type counts
				// as expected.
				boolean expected = true;

				if (aCrnReportExecutionResponse instanceof CrnReportExecutionResponse) {
					expected = validateOutputAsExpected((CrnReportExecutionResponse) aCrnReportExecutionResponse);
				}

				if (expected) {
					filesToCleanUp = downloadAndStoreReportOutputs(rerInfo, aCrnReportExecutionResponse);
					updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_POST_EXECUTION);
					postExecutionQueue.convertAndSend(getPostExecutionDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
				} else {
					// When the outputs don't match, the request goes back to the execution queue
					// instead of failing.
					updateReportExecutionStatus(rerInfo, ReportExecutionStatusEnum.PENDING_EXECUTION);
					executionQueue.convertAndSend(getExecuteDestinationName(rerInfo), aRerMessage, rerMessagePostProcessor);
				}
			}
		} catch (Throwable e) {
			handleRerFailed(rerInfo, e, "Report Execution Failed during the download step");
		} finally {
			// Cleanup runs on every path. If the download never happened, it receives the empty
			// list.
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
			List<IQueryReply> queryReplies = aCrnReportExecutionResponse.getCrnFacade().getContentManagerService().queryMultiple(queryRequests);

			for (IQueryReply queryReply : queryReplies) {
				List<IBaseClass> queryResult = queryReply.getQueryResult();
				int numberOfOutputs = queryResult == null ? 0 : queryResult.size();
				// Each reference must resolve to exactly one output. Zero or several outputs stop
				// the loop, and any references not yet reached keep their old paths.
				if (numberOfOutputs != 1) {
					expected = false;
					log.warn("Output obects not as expected; request will be retried; number of outputs [" + numberOfOutputs + "]");
					break;
				}
				IOutput output = (IOutput) queryResult.get(0);
				OutputFormatEnum formatEnum = OutputFormatEnum.getEnum(output.getFormat());
				// The map is keyed by output format, so the matching reference is found through
				// the format of the returned output.
				ReportOutputReference reference = (ReportOutputReference) outputReferences.get(formatEnum);

				String searchPath = CrnUtil.defaultIfEmpty(output.getSearchPath());
				reference.setPath(new ContentStorePath(searchPath));
			}
		} catch (QueryMultipleDeserializationException e) {
			log.error(e.getMessage(), e);
			expected = false;
		}

		return expected;
	}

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
				// A false result marks the request failed with no cause attached.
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

}
