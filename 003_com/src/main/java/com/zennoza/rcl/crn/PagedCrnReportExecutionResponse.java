/*
 * Execution response for paged report runs. It adds a total page count and a flag for whether
 * every page was fetched. The two failure constructors leave the count at 0 and the flag false.
 */
package com.zennoza.rcl.crn;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PagedCrnReportExecutionResponse extends AbstractCrnReportExecutionResponse {
	private static final Log log = LogFactory.getLog(PagedCrnReportExecutionResponse.class);
	private int totalPages;
	private boolean retrievedAllPages;

	public PagedCrnReportExecutionResponse(int aFailureCode,String aFailureReason,Throwable anException) {
		super(aFailureCode,aFailureReason,anException);
	}

	public PagedCrnReportExecutionResponse(int aFailureCode,String aFailureReason) {
		super(aFailureCode,aFailureReason);
	}

	public PagedCrnReportExecutionResponse(
		CrnReportExecutionRequest aRequest,
		CrnFacade aCrnFacade,
		int aTotalPages,
		boolean aRetrievedAllPages
	) {
		super(aRequest, null, null, aCrnFacade);
		this.totalPages = aTotalPages;
		this.retrievedAllPages = aRetrievedAllPages;
	}

	
	/**
	 * Collections.emptyList is immutable, so a caller that tries to add to the result gets
	 * UnsupportedOperationException.
	 */
	public List<ReportOutputReference> getOutputReferencesByFormat(OutputFormatEnum aOutputFormat) {
		// For paged reports, this is NOT supported, so an empty list is returned instead of throwing.
		return Collections.emptyList();
	}

	public int getTotalPages() { return totalPages; }
	public void setTotalPages(int aTotalPages) { totalPages = aTotalPages; }

	public boolean isRetrievedAllPages() { return retrievedAllPages; }
	public void setRetrievedAllPages(boolean aRetrievedAllPages) { retrievedAllPages = aRetrievedAllPages; }
}
