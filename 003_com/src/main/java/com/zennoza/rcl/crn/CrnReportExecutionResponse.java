/*
 * Holds the outcome of one report execution, whose inherited outputReferences map ties a
 * ResponseKey built from an output format to a ReportOutputReference. Most accessors look up the
 * reference for a format and then either fetch its bytes through the superclass's retrieveOutput,
 * resolve its URL through getOutputUrl, or open a stream on it. The byte and URL paths first
 * confirm the format was generated and fail otherwise. The SDK stream wrappers skip that check and
 * pass the lookup result straight to the superclass.
 */
package com.zennoza.rcl.crn;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Utility class for dealing with the data returned by executing a report through 
 * the ReportService
 *
 */
public class CrnReportExecutionResponse extends AbstractCrnReportExecutionResponse {

    private static final Log log = LogFactory.getLog(CrnReportExecutionResponse.class);


    /**
     * Failure constructors take no request, output paths or facade, only the code, the reason and
     * optionally a cause, which go to the superclass.
     */
    public CrnReportExecutionResponse(int aFailureCode, String aFailureReason, Throwable anException) {
        super(aFailureCode, aFailureReason, anException);
    }

    public CrnReportExecutionResponse(int aFailureCode, String aFailureReason) {
        super(aFailureCode, aFailureReason);
    }

    /**
     * Success constructor: carries the request plus the content store paths of the output view and
     * version, and the facade used later to fetch output.
     */
    public CrnReportExecutionResponse(CrnReportExecutionRequest aRequest, ContentStorePath aOutputReportView, ContentStorePath aOutputReportVersion, CrnFacade aCrnFacade) {
        super(aRequest, aOutputReportView, aOutputReportVersion, aCrnFacade);
    }
    
    /**
     * Returns the inherited map itself, so any change a caller makes alters every later lookup and
     * presence check here.
     */
    public Map getOutputReferences() {
        return outputReferences;
    }
    
    /**
     * Builds a fresh key from the format alone and relies on ResponseKey equality matching the
     * stored keys; a missing format yields null, which isOutputTypePresent turns into false.
     */
    public ReportOutputReference getOutputReferenceByFormat(OutputFormatEnum aFormat) {
        ResponseKey key = new ResponseKey(aFormat);
        return outputReferences.get(key);
    }
    
    /**
     * Decodes the XML bytes as UTF-8. If XML was not generated, the IllegalStateException from the
     * presence check propagates unwrapped; the checked encoding exception is logged and rethrown
     * unchecked.
     */
    public String getXmlOutputData() {
        try {
            return new String(verifyAndRetrieveOutput(OutputFormatEnum.XML), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    public URL getUrlForXmlOutputData() {
        return verifyAndGetOutputUrl(OutputFormatEnum.XML);
    }
    
    public byte[] getPdfOutputData() {
        return verifyAndRetrieveOutput(OutputFormatEnum.PDF);
    }
    
    public URL getUrlForPdfOutputData() {
        return verifyAndGetOutputUrl(OutputFormatEnum.PDF);
    }

    /**
     * The raw URL getters go through getUrlForRawOutputData to getUrlForOutputData, so they
     * resolve the same checked URL as the non-raw getters for that format.
     */
    public URL getUrlForRawPdfOutputData()  {
        return getUrlForRawOutputData(OutputFormatEnum.PDF);
    }

    public URL getUrlForRawXlsOutputData()  {
        return getUrlForRawOutputData(OutputFormatEnum.singleXLS);
    }

    public URL getUrlForRawCsvOutputData()  {
        return getUrlForRawOutputData(OutputFormatEnum.CSV);
    }

    public URL getUrlForRawHtmlOutputData()  {
        return getUrlForRawOutputData(OutputFormatEnum.HTML);
    }

    /**
     * Protected hook: every getRaw...AsHttpStream method takes its URL from here, so a subclass
     * overriding it redirects all of them.
     */
    protected URL getUrlForRawOutputData(OutputFormatEnum aFormat)  {
        return getUrlForOutputData(aFormat);
    }

    /**
     * No presence check here: for an absent format, a null reference is handed to the superclass.
     */
    public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper(OutputFormatEnum aOutputFormatEnum) {
        return super.getRawOutputDataAsSdkStreamWrapper(getOutputReferenceByFormat(aOutputFormatEnum));
    }


    /**
     * Same as above, with the chunk size forwarded unchanged to the superclass.
     */
    public SdkCrnDataInputStream getRawOutputDataAsSdkStreamWrapper(OutputFormatEnum aOutputFormatEnum,int aChunkSize) {
        return super.getRawOutputDataAsSdkStreamWrapper(getOutputReferenceByFormat(aOutputFormatEnum), aChunkSize);
    }

    /**
     * The URL is resolved first, so an absent format fails with a RuntimeException before any
     * stream is opened.
     */
    public InputStream getRawOutputDataAsHttpStream(OutputFormatEnum aOutputFormatEnum) {
        URL urlForRawData = getUrlForRawOutputData(aOutputFormatEnum);
        return super.getRawOutputDataAsHttpStreamFromIntermediateUrl(urlForRawData);
    }

    public InputStream getRawPdfOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.PDF);
    }

    public InputStream getRawHtmlOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.HTML);
    }

    public InputStream getRawXmlOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.XML);
    }

    public InputStream getRawXlsOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.singleXLS);
    }

    /**
     * XLWA is also available as bytes from getXLWAOutputData and as UTF-8 text from
     * getExcelWebArchiveOutputData; this variant streams it over HTTP instead.
     */
    public InputStream getRawXLWAOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.XLWA);
    }

    public InputStream getRawCsvOutputDataAsHttpStream() {
        return getRawOutputDataAsHttpStream(OutputFormatEnum.CSV);
    }
    

    /*
    * HTML-related methods
    * ====================
    */
    /**
     * Gets the Full HTML version of the data contained in the report. 
     */
    public String getHtmlOutputData() {
        try {
            return new String(verifyAndRetrieveOutput(OutputFormatEnum.HTML), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the HTMLForReport Fragment version of the data contained in the report.
     */
    public String getHtmlFragmentOutputData() {
        try {
            return new String(verifyAndRetrieveOutput(OutputFormatEnum.HTMLFragment), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the Excel Web Archive version of the data contained in the report. 
     */
    public String getExcelWebArchiveOutputData() {
        try {
            return new String(verifyAndRetrieveOutput(OutputFormatEnum.XLWA), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the URL for the Full HTML version of the data contained in the report.
     */
    public URL getUrlForHtmlOutputData() {
        return verifyAndGetOutputUrl(OutputFormatEnum.HTML);
    }
    

    /*
    * CSV-related methods
    * ===================
    */
    public byte[] getCsvOutputData() {
        return verifyAndRetrieveOutput(OutputFormatEnum.CSV);
    }
    
    public URL getUrlForCsvOutputData() {
        return verifyAndGetOutputUrl(OutputFormatEnum.CSV);
    }
    

    /*
    * Excel-related methods
    * =====================
    */
    public byte[] getXlsOutputData() {
        return verifyAndRetrieveOutput(OutputFormatEnum.singleXLS);
    }

    /**
     * Returns the same bytes that getExcelWebArchiveOutputData decodes into a string.
     */
    public byte[] getXLWAOutputData() {
        return verifyAndRetrieveOutput(OutputFormatEnum.XLWA);
    }

    public URL getUrlForXlsOutputData() {
        return verifyAndGetOutputUrl(OutputFormatEnum.singleXLS);
    }

    /**
     * Generic method returning the raw bytes of the output in the given format.
     * @param aFormat
     */
    public byte[] getOutputData(OutputFormatEnum aFormat) {
        // Throws IllegalStateException if the format is absent, before any retrieval is attempted.
        return verifyAndRetrieveOutput(aFormat);
    }

    /**
     * Generic method returning the output in the given format as a UTF-8 string.
     * @param aFormat
     */
    public String getOutputDataAsString(OutputFormatEnum aFormat) {
        try {
            return new String(verifyAndRetrieveOutput(aFormat), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error(e);
            throw new RuntimeException(e);
        }
    }
    
    public URL getUrlForOutputData(OutputFormatEnum aFormat) {
        return verifyAndGetOutputUrl(aFormat);
    }
    
    /**
     * Every failure, including the IllegalStateException from the presence check, is logged and
     * wrapped in a RuntimeException. URL callers therefore see a different exception type than
     * byte callers, with the original kept as the cause.
     */
    private URL verifyAndGetOutputUrl(OutputFormatEnum aFormat) {
        try {
            verifyOutputIsPresent(aFormat);
            return getOutputUrl(getOutputReferenceByFormat(aFormat));
        } catch(Exception e) {
            log.error("exception occurred ["+e.getMessage() +"]", e);
            throw new RuntimeException(e);
        } 
    }

    public OutputFormatEnum[] getOutputFormatsAvailable() {
        // A HashSet collapses duplicates, so a format stored under several keys is reported once;
        // the array order is not defined. An empty map gives a zero-length array.
        Collection distinctTypes = new HashSet();

        CollectionUtils.collect(outputReferences.keySet(), new Transformer() {
                    public Object transform(Object input) {
                        ResponseKey key = (ResponseKey) input;
                        return key.getOutputFormat();
                    }
                }, distinctTypes);

        return (OutputFormatEnum[]) distinctTypes.toArray(new OutputFormatEnum[distinctTypes.size()]);
    }

    private byte[] verifyAndRetrieveOutput(OutputFormatEnum aFormat) {
        // Checking first means this path never hands a null reference to retrieveOutput.
        verifyOutputIsPresent(aFormat);
        return super.retrieveOutput(getOutputReferenceByFormat(aFormat));
    }
    
    public boolean isOutputTypePresent(OutputFormatEnum aFormat) {
        return getOutputReferenceByFormat(aFormat) != null;
    }
    
    private void verifyOutputIsPresent(OutputFormatEnum aFormat) {
        if (!isOutputTypePresent(aFormat)) {
            // The message lists the stored keys through their toString, not bare formats. For
            // example, asking for XML after only PDF and CSV were generated names XML and both
            // keys.
            throw new IllegalStateException("format ["+aFormat+"] was not generated for this request, " +
                    "the formats generated were ["+ new ArrayList(outputReferences.keySet()).toString() +"]");
        }
    }

    /**
     * This returns a one-element list. When the format is absent, the list is empty.
     */
    @Override
    public List<ReportOutputReference> getOutputReferencesByFormat(OutputFormatEnum aOutputFormat) {

        // A lookup by a single key can match at most one reference, so the list holds zero or one
        // element and is never null.
        List<ReportOutputReference>  references = new ArrayList<>();

        ReportOutputReference reference = getOutputReferenceByFormat(aOutputFormat);
        if (reference != null) {
            references.add(reference);
        }

        return references;
    }

    @Override
    public String toString() {
        // The map is printed through its own toString, so every output reference appears alongside
        // the view, version and request.
        return "CrnReportExecutionResponse{" +
                "outputReferences=" + outputReferences +
                ", outputReportView=" + getOutputReportView() +
                ", outputReportVersion=" + getOutputReportVersion() +
                ", request=" + getRequest() +
                '}';
    }
}
