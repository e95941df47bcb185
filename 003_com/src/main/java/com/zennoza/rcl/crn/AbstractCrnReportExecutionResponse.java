package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.io.HttpClientInputStreamWrapper;
import com.zennoza.rcl.RclHttpClient;
import com.zennoza.rcl.crn.config.ICognosInstance;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Report Execution Request analogue
 * 
 */
public abstract class AbstractCrnReportExecutionResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final Log log = LogFactory
			.getLog(AbstractCrnReportExecutionResponse.class);

	/**
	 * the view of the report that corresponds to the view that was executed. It
	 * can contain any parameter values specified during execution, unless they
	 * were overridden by the report definition.
	 */
	private ContentStorePath outputReportView;

	/**
	 * the version of the output report corresponding to the outputReportView.
	 */
	private ContentStorePath outputReportVersion;

	private CrnFacade crnFacade;

	private CrnReportExecutionRequest request;

	private boolean succeeded;

	private int failureCode;

	private String failureReason;

	public static class FailureCode {
		/**
		 * Values are assigned in declaration order: 100, 101, 102. Reordering or inserting a
		 * constant changes the numbers of those after it.
		 */
		private static int nextId = 100;
		public static final int CANCELLED_BY_OBSERVER = nextId++;
		public static final int CANCELLED_DUE_TO_TIMEOUT = nextId++;
		public static final int UPGRADE_FAILURE = nextId++;
	}

	/** list of reference to all generated output by format */
	protected Map<ResponseKey, ReportOutputReference> outputReferences = new HashMap<ResponseKey, ReportOutputReference>();

	/**
	 * add an output reference
	 * 
	 * @param anOutputReference
	 */
	public void addOutputReference(ReportOutputReference anOutputReference) {
		ResponseKey key = new ResponseKey(anOutputReference.getOutputFormat());
		if (anOutputReference.getBurstKey() != null) {
			key.setBurstKey(anOutputReference.getBurstKey());
		}
		outputReferences.put(key, anOutputReference);
	}

	protected void ensureSucceeded() {
		// Callers are expected to test succeeded() first; accessing success-only data on a failed
		// response throws IllegalStateException.
		if (!succeeded()) {
			throw new IllegalStateException(
					"this request did not succeed [" + failureReason
							+ "], please check use the succeeded() or failed() methods before accessing the "
							+ "response" + ", request : " + request);
		}
	}

	/**
	 * throws an exception if the request succeeded
	 */
	protected void ensureFailed() {
		if (succeeded()) {
			throw new IllegalStateException(
					"ensure failed was called for a request which succeeded : "
							+ request);
		}
	}

	/**
	 * was this request cancelled?
	 * 
	 * @return
	 */
	public boolean wasCancelled() {
		// failureCode matters only for failed responses. A successful response keeps the default
		// 0.
		return failed()
				&& (failureCode == FailureCode.CANCELLED_BY_OBSERVER || failureCode == FailureCode.CANCELLED_DUE_TO_TIMEOUT);
	}

	/**
	 * was this request cancelled by an observer?
	 * 
	 * @return
	 */
	public boolean wasCancelledByObserver() {
		return failed() && failureCode == FailureCode.CANCELLED_BY_OBSERVER;
	}

	/**
	 * was this request cancelled due to a timeout?
	 * 
	 * @return
	 */
	public boolean wasCancelledDueToTimeOut() {
		return failed()
				&& failureCode == FailureCode.CANCELLED_DUE_TO_TIMEOUT;
	}

	public boolean succeeded() {
		return this.succeeded;
	}

	public boolean failed() {
		return !succeeded();
	}

	public int getFailureCode() {
		return failureCode;
	}

	public String getFailureReason() {
		return failureReason;
	}

	void setFailureCode(int aFailureCode) {
		this.failureCode = aFailureCode;
	}

	void setFailureReason(String aFailureReason) {
		this.failureReason = aFailureReason;
	}

	/**
	 * initialize with a failure
	 * 
	 * @param aFailureCode
	 * @param aFailureReason
	 * @param anException
	 */
	protected AbstractCrnReportExecutionResponse(int aFailureCode,
			String aFailureReason, Throwable anException) {
		// On this path the request, facade and output paths stay null. Methods that read them are
		// only for responses built from an executed request.
		super();
		this.succeeded = false;
		this.failureCode = aFailureCode;
		this.failureReason = aFailureReason;
	}

	/**
	 * initialize with a failure
	 * 
	 * @param aFailureCode
	 * @param aFailureReason
	 */
	protected AbstractCrnReportExecutionResponse(int aFailureCode,
			String aFailureReason) {
		this(aFailureCode, aFailureReason, null);
	}

	/**
	 * this constructor is typically called as a result of the report being
	 * executed.
	 */
	public AbstractCrnReportExecutionResponse(
			CrnReportExecutionRequest aRequest,
			ContentStorePath aOutputReportView,
			ContentStorePath aOutputReportVersion, CrnFacade aCrnFacade) {
		super();
		this.succeeded = true;
		this.request = aRequest;
		this.outputReportView = aOutputReportView;
		this.outputReportVersion = aOutputReportVersion;
		this.crnFacade = aCrnFacade;
	}

	/**
	 * the interface to cognos which has been used by this object
	 * 
	 * @return
	 */
	public CrnFacade getCrnFacade() {
		return crnFacade;
	}

	/**
	 * the original request that this response refers to
	 * 
	 * @return
	 */
	public CrnReportExecutionRequest getRequest() {
		return request;
	}

	/**
	 * the view of the report that corresponds to the view that was executed.
	 * The view can contain any parameter values specified during generation of
	 * the response, unless these parameters values are overridden by the report
	 * definition.
	 * 
	 * @return
	 */
	public ContentStorePath getOutputReportView() {
		return outputReportView;
	}

	public ContentStorePath getOutputReportVersion() {
		return this.outputReportVersion;
	}

	public void setOutputReportVersion(ContentStorePath aOutputReportVersion) {
		this.outputReportVersion = aOutputReportVersion;
	}

	public void cleanupOutputs() {
		this.request.cleanUp();
	}

	/**
	 * all data source qualifiers used to generate this report.
	 * 
	 * @return
	 */
	public Map<String, CrnDataSourceQualifier> getDataSourceQualifiers() {

		// Never returns null. When the request has no qualifiers, a new empty map is returned that
		// is not linked to the request.
		Map<String, CrnDataSourceQualifier> qualifiers = request
				.getQualifiedDataSources();

		if (qualifiers == null) {
			qualifiers = new HashMap<String, CrnDataSourceQualifier>();
		}
		return qualifiers;
	}

	
	/**
	 * convenience method
	 * 
	 * @param aReportOutputReference
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper(
			ReportOutputReference aReportOutputReference) {
		String searchPath = aReportOutputReference.getPath().getValue();
		return new SdkCrnDataInputStream(searchPath, getCrnFacade());
	}

	@SuppressWarnings("deprecation")
	public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper(ResponseKey aResponseKey) {
		ReportOutputReference reference = getOutputReference(aResponseKey);
		return getRawOutputDataAsSdkStreamWrapper(reference);
	}
	
	@SuppressWarnings("deprecation")
	public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper(
			ReportOutputReference aReportOutputReference, final int aChunkSize) {
		String searchPath = aReportOutputReference.getPath().getValue();
		// Same as the single-argument form, but passes the chunk size through to the stream.
		return new SdkCrnDataInputStream(searchPath, aChunkSize,
				getCrnFacade());
	}

	/**
	 * URL that can be used to get the output.
	 * @param aReportOutputReference
	 * @return
	 */
	protected URL getOutputUrl(
			ReportOutputReference aReportOutputReference) {
		try {
			
			ICognosInstance instance = getCrnFacade()
					.getCrnSettings().getCognosInstanceRef().getResolvedObject();

			String searchPath;

			// XSS-encoded instances use the CrnUtil encoding. Otherwise the search path is
			// URL-encoded with the platform default charset.
			if (instance.isXSSEncoded()) {
				searchPath = CrnUtil.encodeXssUrl(aReportOutputReference);
			} else {
				searchPath = URLEncoder.encode(aReportOutputReference.getPath()
						.getValue());
			}

			// Example: dispatcher ".../dispatch" gives
			// ".../dispatch?b_action=xts.run&...&m_obj=<encoded path>". The passport id is
			// appended last so it can be masked in the log.
			String outputUrlWithoutPassport = getCrnFacade().getCrnSettings()
              .getDispatcherUrl().toExternalForm()
              + "?b_action=xts.run&m=portal/download.xts&method=view&objectClass=output&m_obj="
              + searchPath;
			String outputUrl = outputUrlWithoutPassport
              + "&m_passportID="
              + getCrnFacade().getCamPassportId();
			// the passport id is masked so that it does not end up in the log
			log.debug("output url is [" + outputUrlWithoutPassport + "&m_passportID=***]");
			return new URL(outputUrl);

		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}

	}

	protected byte[] retrieveOutput(ReportOutputReference aReportOutputReference) {
		// Loads the whole output into memory, unlike the stream-based accessors.
		return getCrnFacade().retrieveOutputData(aReportOutputReference);
	}

	/**
	 * get raw data as a HTTP stream from the intermediate URL
	 * 
	 * @param aIntermediateUrl
	 * @return
	 */
	public InputStream getRawOutputDataAsHttpStreamFromIntermediateUrl(
			URL aIntermediateUrl) {
		InputStream result = null;
		GetMethod getMethod = new GetMethod(
				aIntermediateUrl.toExternalForm());

		try {
			// Redirects are followed, and only a final status of 200 is accepted; any other status
			// throws.
			getMethod.setFollowRedirects(true);

			int resultCode = RclHttpClient.executeMethod(getMethod,
					getCrnFacade());
			if (resultCode != 200) {
				getMethod.releaseConnection();
				throw new RuntimeException(
						"failed to retrieve URL for rawOutputData, intermediate URL was ["
								+ aIntermediateUrl.toExternalForm()
								+ "], status code of HttpGet for that URL was ["
								+ resultCode + "]");
			}

			// we now create a dedicated inner class to wrap a HTTP client
			// instance
			// to ensure that the underling http connection is closed after the
			// InputStream is exhausted
			result = new HttpClientInputStreamWrapper(
					getMethod.getResponseBodyAsStream(), getMethod);

		} catch (IOException e) {
			getMethod.releaseConnection();
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}

		return result;

	}

	/**
	 * we must not return a reference to a byte array here as the data might be
	 * very big.
	 * 
	 * @return
	 */
	public InputStream getRawOutputDataAsHttpStream(ResponseKey aKey) {
		URL urlForRawData = getUrlForRawOutputData(aKey);
		return getRawOutputDataAsHttpStreamFromIntermediateUrl(urlForRawData);
	}

	/**
	 * get the url that can be used to access the generated output
	 * 
	 * @param aKey
	 * @return the url of the generated output
	 * 
	 */
	protected URL getUrlForRawOutputData(ResponseKey aKey) {

		return getUrlForOutputData(aKey);
	}

	public URL getUrlForOutputData(ResponseKey aKey) {

		return verifyAndGetOutputUrl(aKey);
	}

	private URL verifyAndGetOutputUrl(ResponseKey aKey) {
		try {
			// Presence is checked by output format through the subclass lookup. The URL is then
			// built from the entry for the full key, including any burst key.
			verifyOutputIsPresent(aKey);
			return getOutputUrl(outputReferences.get(aKey));

		} catch (Exception e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	private void verifyOutputIsPresent(ResponseKey aKey) {
		if (!isOutputTypePresent(aKey)) {
			throw new IllegalStateException("key [" + aKey
					+ "] was not generated for this request, "
					+ "the formats generated were ["
					+ new ArrayList<ResponseKey>(outputReferences.keySet())
							.toString() + "]");
		}
	}

	public boolean isOutputTypePresent(ResponseKey aKey) {
		return getOutputReferencesByFormat(aKey.getOutputFormat()) != null;
	}

	/**
	 * get a reference for all output generated for the provided responsekey
	 * 
	 * @param aResponseKey
	 * @return
	 */
	public ReportOutputReference getOutputReference(ResponseKey aResponseKey) {
		// Returns null when no output was recorded for this exact format and burst key.
		return outputReferences.get(aResponseKey);
	}

	/**
	 * get a reference for all output generated for the provided outputformat
	 * 
	 * @param aOutputFormat
	 * @return
	 */
	public abstract List<ReportOutputReference> getOutputReferencesByFormat(
			OutputFormatEnum aOutputFormat);

}
