package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosFactory;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Handles the output of a run specification report execution. When no
 * output encapsulation is requested, the output data is taken directly
 * from the SDK response; otherwise a reference to the output object is
 * kept so the output can be retrieved later.
 */
public class RunSpecificationReportExecutionResponse extends AbstractCrnReportExecutionResponse {
	
	private static final Log log = LogFactory.getLog(RunSpecificationReportExecutionResponse.class);

	private byte[] outputData;
	private OutputFormatEnum	outputFormat;
	
	private static final int MEGA_BYTE=1048576;								// 1MB
	
	public RunSpecificationReportExecutionResponse(int aFailureCode, String aFailureReason, Throwable anException) {
		super(aFailureCode, aFailureReason, anException);
	}
	
	public RunSpecificationReportExecutionResponse(int aFailureCode, String aFailureReason) {
		super(aFailureCode, aFailureReason);
	}
	
	public RunSpecificationReportExecutionResponse(
			CrnReportExecutionRequest aRequest, CrnFacade aCrnFacade, IAsynchDetailReportOutput aOutputData) {
		super(aRequest, null, null, aCrnFacade);
		// Only the first requested format is used. A request with an empty format list throws
		// here.
		this.outputFormat = (OutputFormatEnum) aRequest.getRequestedFormats().get(0);
		ICognosFactory cogFactory = aCrnFacade.getCognosSession().getFactory();

		//use output encapsulation switch : if none is used, the aOutputData object send by cognos will contain the output
		// otherwise (that is, if output encapsulation is used) process the output objects for later query
		if (cogFactory.outputEncapsulationEnum().None().equals(aRequest.getOutputEncapsulation())) {
			// Output object has data
			try {
				log.debug("pulling raw output directly from SDK response");
				// Only the first output page is used. UTF-8 is a charset every Java runtime
				// supports, so the catch below is not reached through this call.
				byte[] cognosOutputBytes = aOutputData.getOutputPages().get(0).getBytes ("UTF-8");
				
				// The limit is 4 * 1048576 = 4194304 bytes. Larger output is still kept, and only
				// a warning is logged. The size is shown in MB, so 6291456 bytes logs 6.0.
				if (cognosOutputBytes.length > (4*MEGA_BYTE)) { // warn user if too much output data is being returned.
					log.warn("Warning - retrieving output data directly in the SDK response can make the application susceptible " +
							"to OutOfMemoryExceptions if this is done concurrently from too many threads, " +
							"size of current output is [" + (cognosOutputBytes.length/(1f*MEGA_BYTE)) + "] MB"
							);
				}
				//decode the data again if b64
				this.outputData = (outputFormat.isBase64EncodedForNonSavedOutput() ? Base64.decodeBase64(cognosOutputBytes) : cognosOutputBytes);
				// A reference is added only when exactly one output object came back. With none or
				// several, only the raw bytes are available.
				if (aOutputData.getOutputObjects() != null
						&& aOutputData.getOutputObjects().size () == 1) {
					super.addOutputReference(new ReportOutputReference(
						aOutputData.getOutputObjects().get(0).getSearchPath(), outputFormat));
				}
			} catch (UnsupportedEncodingException e) {
				// The failure is only logged, and outputData then stays null.
				log.error(e.getMessage(), e);
			}
		}
		else {
			// Output is encapsulated: keep a reference to the output object at its searchPath
			super.addOutputReference(new ReportOutputReference(
					aOutputData.getOutputObjects().get(0).getSearchPath(), outputFormat));
		}
	}
	
	/**
	 * The synchronous output does not have output references but is
	 * rather returned in the Output Objects of the Asynchronous Output
	 * object
	 */
	public List<ReportOutputReference> getOutputReferencesByFormat(
			OutputFormatEnum aOutputFormat) {
		// Always empty, whatever format is passed. Output is reached through getOutputData or the
		// URL methods instead.
		return Collections.emptyList();
	}

	public byte[] getOutputData() {
		return outputData;
	}

	public URL getUrlForOutputData() {
		// The key carries no burst key, only this response's single format.
		return (getUrlForOutputData(new ResponseKey(outputFormat)));
	}

	public URL getUrlForOutputData(final ResponseKey aKey) {
		return super.getOutputUrl(super.getOutputReference(aKey));
	}

	protected URL getUrlForRawOutputData(final ResponseKey	aKey)	{
		return (super.getOutputUrl(super.getOutputReference(aKey)));
	}
}
