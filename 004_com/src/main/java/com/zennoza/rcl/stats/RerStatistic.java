package com.zennoza.rcl.stats;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.TransitionTimes;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Relational placeholder for the information describing a Report Execution Request.
 */
public class RerStatistic implements Serializable {

    /**
     * Unique identifier of this <code>RerStatistic</code>.
     * <p/>
     * Notice: Set to match the id of the originating RER.
     */
    private Long rerId;

    // Execution info:
    private String userLogon;
    private Long rclUserId;
    private String executionCredentialsNamesSpace;
    private String executionCredentialsUserName;
    private Long outputFromRerId;
    private int reUseHashCode;
    private Long drillSourceRerId;
    private Date expirationDate;
    private int numberOfErrors;
    private Long targetReportId;
    private String targetReportName;
    private String targetReportAdfPath;
    /**
     * The INTERACTIVE default survives only the no-arg constructor, because the RER constructor
     * always overwrites it.
     */
    private ReportExecutionTypeEnum executionType = ReportExecutionTypeEnum.INTERACTIVE;
    private String crnEndPoint;
    private String packagePath;
    private Long rerFolderId;
    private String origin;
    private Long clientId;
    /**
     * clientName, the three customerDefined fields, outputExpirationDays, outputLocale and
     * maxExecutionTime are not assigned by the RER constructor. They stay null unless the
     * extractor or a setter fills them.
     */
    private String clientName;
    private String customerDefined1;
    private String customerDefined2;
    private String customerDefined3;

    // Status info:
    private ReportExecutionStatusEnum rerStatus;
    /**
     * TransitionTimes and the collection elements are written out with this object, so
     * serialization succeeds only if they are Serializable as well.
     */
    private TransitionTimes transitionTimes;

    // Preferences:
    private Collection<RelationalReportParameter> parameters;
    private Collection<RelationalDataSourceQualifier> qualifiers;
    private Collection<RelationalOutputPreference> outputPreferences;
    private Collection<RelationalDeliveryPreference> deliveryPreferences;
    private Collection<RerCharacteristic> characteristics;
    private Long outputExpirationDays;
    private String outputLocale;
    private Integer maxExecutionTime;

    // RIS hints:
    private int numberOfTimesViewed;
    private Date lastViewedOn;

    private boolean htmlFormatAvail;
    private long htmlCompressedSize;
    private long htmlUncompressedSize;

    private boolean pdfFormatAvail;
    private long pdfCompressedSize;
    private long pdfUncompressedSize;

    private boolean xlsFormatAvail;
    private long xlsCompressedSize;
    private long xlsUncompressedSize;

    private boolean spreadsheetMlAvail;
    private long spreadsheetMlCompressedSize;
    private long spreadsheetMlUncompressedSize;

    private boolean excelWebArchiveAvail;
    private long excelWebArchiveCompressedSize;
    private long excelWebArchiveUncompressedSize;

    private boolean csvFormatAvail;
    private long csvCompressedSize;
    private long csvUncompressedSize;

    private boolean ldxFormatAvail;
    private long ldxCompressedSize;
    private long ldxUncompressedSize;

    private boolean xmlFormatAvail;
    private long xmlCompressedSize;
    private long xmlUncompressedSize;

    /**
     * Constructor.
     */
    public RerStatistic() {
    }

    /**
     * Constructor.
     *
     * @param anRer The ER object.
     * @param aReportInstanceSummary The RIS object.
     */
    public RerStatistic(final ReportExecutionRequest anRer, final ReportInstanceSummary aReportInstanceSummary) {
        // A null extractor leaves characteristics as an empty set.
        this(anRer, aReportInstanceSummary, null);
    }

    /**
     * Constructor.
     *
     * @param anRer The ER object.
     * @param aReportInstanceSummary The RIS object.
     * @param anRerCharacteristicExtractor The Characteristic extractor.
     */
    public RerStatistic(final ReportExecutionRequest anRer, final ReportInstanceSummary aReportInstanceSummary,
                        IRerCharacteristicExtractor anRerCharacteristicExtractor) {

        // anRer must be non-null. Its id becomes this statistic's id, which equals and hashCode
        // both use.
        this.rerId = anRer.getId();

        this.userLogon = anRer.getUserLogon();
        this.rclUserId = anRer.getUserId();
        // The DAO comes from the static application context, which must be initialized before any
        // statistic is built from an RER.
        IRclUserDao userDao = (IRclUserDao) AbstractRclAppContext.getAppContext().getBean("userDao");
        IRclUser user = userDao.selectById(this.rclUserId);

        // The lookup result and its CRN credentials are dereferenced directly. The RER's user id
        // must therefore resolve to a stored user that has credentials, or construction ends with
        // an exception.
        this.executionCredentialsNamesSpace = user.getCrnCredentials().getNamespace();
        this.executionCredentialsUserName = user.getCrnCredentials().getUsername();

        this.outputFromRerId = anRer.getReUseRerId();
        this.reUseHashCode = anRer.getReUseHashCode();

        ReportExecutionRequest sourceRer = anRer.getSourceRer();
        // For a request that was not drilled from another one, drillSourceRerId stays null.
        if (sourceRer != null) {
            this.drillSourceRerId = sourceRer.getId();
        }

        this.expirationDate = anRer.getExpirationDate();

        this.numberOfErrors = anRer.getNumberOfErrors();
        this.targetReportId = anRer.getTargetReportId();
        this.targetReportName = anRer.getTargetReportName();
        // This replaces the INTERACTIVE default with whatever the RER holds, null included.
        this.executionType = anRer.getType();
        this.crnEndPoint = anRer.getDispatcherEndPoint();
        this.packagePath = anRer.getPackagePath();
        // The RER must have a parent folder, since its id is read without a check.
        this.rerFolderId = anRer.getParentFolder().getId();
        this.rerStatus = anRer.getStatus();

        this.origin = anRer.getOrigin();
        this.clientId = anRer.getClientId();

        this.transitionTimes = anRer.getTransitionTimes();

        // Each copy step builds its own fresh HashSet, so their order among themselves does not
        // matter. The containers returned by ReportExecutionInputs must be non-null, except the
        // data source qualifiers, which may be null.
        ReportExecutionInputs rei = anRer.getReportExecutionInputs();
        this.copyParameterValues(rei);
        this.copyQualifiers(rei);
        this.copyDeliveryPreferences(rei);
        this.copyPreferences(rei);

        // The extractor runs after parameters, qualifiers and both preference sets have been
        // copied, so it can read them from this object. It runs before the FINISHED block below,
        // so targetReportAdfPath, the view counters and every format flag and size are still at
        // their defaults when the extractor sees this object.
        this.extractRerCharacteristics(anRer, aReportInstanceSummary, anRerCharacteristicExtractor);

        // Report instance data is copied only for a FINISHED request. In any other status the
        // format flags stay false, the sizes and view count stay 0, and the path and last-viewed
        // date stay null. aReportInstanceSummary is dereferenced here and passed to the extractor,
        // so it must be non-null whenever the status is FINISHED.
        if (ReportExecutionStatusEnum.FINISHED.equals(anRer.getStatus())) {

            this.targetReportAdfPath = aReportInstanceSummary.getPath();
            this.numberOfTimesViewed = aReportInstanceSummary.getNumberOfTimesViewed();
            this.lastViewedOn = aReportInstanceSummary.getLastViewedOn();

            this.htmlFormatAvail = aReportInstanceSummary.isHtmlFormatAvailable();
            this.htmlCompressedSize = aReportInstanceSummary.getHtmlCompressedSize();
            this.htmlUncompressedSize = aReportInstanceSummary.getHtmlUncompressedSize();

            this.pdfFormatAvail = aReportInstanceSummary.isPdfFormatAvailable();
            this.pdfCompressedSize = aReportInstanceSummary.getPdfCompressedSize();
            this.pdfUncompressedSize = aReportInstanceSummary.getPdfUncompressedSize();

            this.xlsFormatAvail = aReportInstanceSummary.isXlsFormatAvailable();
            this.xlsCompressedSize = aReportInstanceSummary.getXlsCompressedSize();
            this.xlsUncompressedSize = aReportInstanceSummary.getXlsUncompressedSize();

            this.spreadsheetMlAvail = aReportInstanceSummary.isSpreadsheetMlFormatAvailable();
            this.spreadsheetMlCompressedSize = aReportInstanceSummary.getSpreadsheetMlCompressedSize();
            this.spreadsheetMlUncompressedSize = aReportInstanceSummary.getSpreadsheetMlUncompressedSize();

            this.excelWebArchiveAvail = aReportInstanceSummary.isExcelWebArchiveFormatAvailable();
            this.excelWebArchiveCompressedSize = aReportInstanceSummary.getExcelWebArchiveCompressedSize();
            this.excelWebArchiveUncompressedSize = aReportInstanceSummary.getExcelWebArchiveUncompressedSize();

            this.csvFormatAvail = aReportInstanceSummary.isCsvFormatAvailable();
            this.csvCompressedSize = aReportInstanceSummary.getCsvCompressedSize();
            this.csvUncompressedSize = aReportInstanceSummary.getCsvUncompressedSize();

            this.ldxFormatAvail = aReportInstanceSummary.isLdxFormatAvailable();
            this.ldxCompressedSize = aReportInstanceSummary.getLdxCompressedSize();
            this.ldxUncompressedSize = aReportInstanceSummary.getLdxUncompressedSize();

            this.xmlFormatAvail = aReportInstanceSummary.isXmlFormatAvailable();
            this.xmlCompressedSize = aReportInstanceSummary.getXmlCompressedSize();
            this.xmlUncompressedSize = aReportInstanceSummary.getXmlUncompressedSize();
        }
    }

    /**
     * @return This RER unique Identifier.
     */
    public Long getRerId() {
        return rerId;
    }

    /**
     * @param aRerId The RER unique Identifier.
     */
    public void setRerId(final Long aRerId) {
        this.rerId = aRerId;
    }

    /**
     * @return The logon of the RCL user that created this RER.
     */
    public String getUserLogon() {
        return userLogon;
    }

    /**
     * @param aUserLogon The logon of the RCL user that created this RER.
     */
    public void setUserLogon(final String aUserLogon) {
        this.userLogon = aUserLogon;
    }

    /**
     * @return The id of the RCL user that created this RER.
     */
    public Long getRclUserId() {
        return rclUserId;
    }

    /**
     * @param aRclUserId The id of the RCL user that created this RER.
     */
    public void setRclUserId(final Long aRclUserId) {
        this.rclUserId = aRclUserId;
    }

    /**
     * @return This RER user execution credentials namespace.
     */
    public String getExecutionCredentialsNamesSpace() {
        return executionCredentialsNamesSpace;
    }

    /**
     * @param aExecutionCredentialsNamesSpace This RER user execution credentials namespace.
     */
    public void setExecutionCredentialsNamesSpace(final String aExecutionCredentialsNamesSpace) {
        this.executionCredentialsNamesSpace = aExecutionCredentialsNamesSpace;
    }

    /**
     * @return This RER user execution credentials username.
     */
    public String getExecutionCredentialsUserName() {
        return executionCredentialsUserName;
    }

    /**
     * @param aExecutionCredentialsUserName This RER user execution credentials username.
     */
    public void setExecutionCredentialsUserName(final String aExecutionCredentialsUserName) {
        this.executionCredentialsUserName = aExecutionCredentialsUserName;
    }

    /**
     * @return Identifier of the RER at the origin of the swap.
     */
    public Long getOutputFromRerId() {
        return outputFromRerId;
    }

    /**
     * @param aOutputFromRerId Identifier of the RER at the origin of the swap.
     */
    public void setOutputFromRerId(final Long aOutputFromRerId) {
        this.outputFromRerId = aOutputFromRerId;
    }

    /**
     * @return The hashcode with which the swap was originally stored.
     */
    public int getReUseHashCode() {
        return reUseHashCode;
    }

    /**
     * @param aReUseHashCode The hashcode with which the swap was originally stored.
     */
    public void setReUseHashCode(final int aReUseHashCode) {
        this.reUseHashCode = aReUseHashCode;
    }

    /**
     * @return Identifier of the source RER from which this RER was drilled.
     */
    public Long getDrillSourceRerId() {
        return drillSourceRerId;
    }

    /**
     * @param aDrillSourceRerId The identifier of the source RER from which this RER was drilled.
     */
    public void setDrillSourceRerId(final Long aDrillSourceRerId) {
        this.drillSourceRerId = aDrillSourceRerId;
    }

    /**
     * @return The date on which this RER will be considered not viable.
     */
    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * @param aExpirationDate The date on which this RER will be considered not viable.
     */
    public void setExpirationDate(final Date aExpirationDate) {
        this.expirationDate = aExpirationDate;
    }

    /**
     * @return The number of errors detected during the processing of this request.
     */
    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    /**
     * @param aNumberOfErrors The number of errors detected during the processing of this request.
     */
    public void setNumberOfErrors(final int aNumberOfErrors) {
        this.numberOfErrors = aNumberOfErrors;
    }

    /**
     * @return The id of the target report.
     */
    public Long getTargetReportId() {
        return targetReportId;
    }

    /**
     * @param aTargetReportId The id of the target report.
     */
    public void setTargetReportId(final Long aTargetReportId) {
        this.targetReportId = aTargetReportId;
    }

    /**
     * @return The name of the target report.
     */
    public String getTargetReportName() {
        return targetReportName;
    }

    /**
     * @param aTargetReportName The name of the target report.
     */
    public void setTargetReportName(final String aTargetReportName) {
        this.targetReportName = aTargetReportName;
    }

    /**
     * @return The type of this execution.
     */
    public ReportExecutionTypeEnum getExecutionType() {
        return executionType;
    }

    /**
     * @param aExecutionType The type of this execution.
     */
    public void setExecutionType(final ReportExecutionTypeEnum aExecutionType) {
        this.executionType = aExecutionType;
    }

    /**
     * @return The URL of the CRN SDK endpoint to use to perform this execution.
     */
    public String getCrnEndPoint() {
        return crnEndPoint;
    }

    /**
     * @param aCrnEndPoint The URL of the CRN SDK endpoint to use to perform this execution.
     */
    public void setCrnEndPoint(final String aCrnEndPoint) {
        this.crnEndPoint = aCrnEndPoint;
    }

    /**
     * @return The path of the CRN report package from which scheduling defaults are inherited for this RER.
     */
    public String getPackagePath() {
        return packagePath;
    }

    /**
     * @param aPackagePath The path of the CRN report package from which scheduling defaults are inherited for this RER.
     */
    public void setPackagePath(final String aPackagePath) {
        this.packagePath = aPackagePath;
    }

    /**
     * @return The id of the RER folder where this RER is stored.
     */
    public Long getRerFolderId() {
        return rerFolderId;
    }

    /**
     * @param aRerFolderId The id of the RER folder where this RER is stored.
     */
    public void setRerFolderId(final Long aRerFolderId) {
        this.rerFolderId = aRerFolderId;
    }

    /**
     * @return This RER status.
     */
    public ReportExecutionStatusEnum getRerStatus() {
        return rerStatus;
    }

    /**
     * @param aRerStatus This RER status.
     */
    public void setRerStatus(final ReportExecutionStatusEnum aRerStatus) {
        this.rerStatus = aRerStatus;
    }

    /**
     * @return This RER transitions time stamps.
     */
    public TransitionTimes getTransitionTimes() {
        return transitionTimes;
    }

    /**
     * @param aTransitionTimes This RER transitions time stamps.
     */
    public void setTransitionTimes(final TransitionTimes aTransitionTimes) {
        this.transitionTimes = aTransitionTimes;
    }

    /**
     * @return This RER total processing time.
     */
    public Long getTotalTimeInMillis() {
        // Total time runs from creation to the timestamp of the terminal state. That is the
        // final-state time for FINISHED, and the failed, cancelled or interrupted time for the
        // other three. Any other status, including null, yields null rather than a partial time.
        // The terminal timestamp matching the status is not null-checked, so it must be set.
        if (ReportExecutionStatusEnum.FINISHED.equals(this.rerStatus)) {
            return Util.getMilliSecondsBetween(transitionTimes.getFinalStateTime(), transitionTimes.getCreatedTime());
        } else if (ReportExecutionStatusEnum.FAILED.equals(this.rerStatus)) {
            return Util.getMilliSecondsBetween(transitionTimes.getFailedTime(), transitionTimes.getCreatedTime());
        } else if (ReportExecutionStatusEnum.CANCELLED.equals(this.rerStatus)) {
            return Util.getMilliSecondsBetween(transitionTimes.getCancelledTime(), transitionTimes.getCreatedTime());
        } else if (ReportExecutionStatusEnum.INTERRUPTED.equals(this.rerStatus)) {
            return Util.getMilliSecondsBetween(transitionTimes.getInterruptedTime(), transitionTimes.getCreatedTime());
        } else {
            return null;
        }
    }

    /**
     * A written value is discarded; reads always recompute from rerStatus and transitionTimes.
     */
    public void setTotalTimeInMillis(Long aValue) {
        // Derived value; nothing to set.
    }

    /**
     * @return This RER pre-processing time.
     */
    public Long getPreExecutionTimeInMillis() {
        // Only the end time is tested, so the start time must be set whenever the end time is.
        // transitionTimes must be non-null here and in every other duration getter. A statistic
        // built with the no-arg constructor needs setTransitionTimes before any of them is called.
        if (this.transitionTimes.getPreExecutionEndTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getPreExecutionEndTime(),
                    transitionTimes.getPreExecutionStartTime());
        } else {
            return null;
        }
    }

    public void setPreExecutionTimeInMillis(Long aValue) {
        // Derived value; nothing to set.
    }

    /**
     * @return This RER processing time at the CRN.
     */
    public Long getExecutionTimeInMillis() {
        // Null while execution at the CRN has not ended.
        if (this.transitionTimes.getExecutionEndTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getExecutionEndTime(),
                    transitionTimes.getExecutionStartTime());
        } else {
            return null;
        }
    }

    public void setExecutionTimeInMillis(Long aValue) {
        // Derived value; nothing to set.
    }

    /**
     * @return This RER result download time.
     */
    public Long getDownloadTimeInMillis() {
        // Null while the result download has not ended.
        if (this.transitionTimes.getDownloadEndTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getDownloadEndTime(),
                    transitionTimes.getDownloadStartTime());
        } else {
            return null;
        }
    }

    public void setDownloadTimeInMillis(Long aValue){
        // Derived value; nothing to set.
    }

    /**
     * @return This RER post-processing time.
     */
    public Long getPostExecutionTimeInMillis() {
        // Null while post-processing has not ended.
        if (this.transitionTimes.getPostExecutionEndTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getPostExecutionEndTime(),
                    transitionTimes.getPostExecutionStartTime());
        } else {
            return null;
        }
    }

    public void setPostExecutionTimeInMillis(Long aValue){
        // Derived value; nothing to set.
    }

    /**
     * @return This RER time spend blocked before its pre-processing stage.
     */
    public Long getPreExecutionBlockedMillis() {
        // The blocked spans fill the gaps between phases: enqueued to pre-execution start,
        // pre-execution end to execution start, execution end to download start, and download end
        // to post-execution start. Together with the phase spans they cover the request from
        // enqueuing to the end of post-processing. Example: enqueued at 0 ms, pre-execution from
        // 200 to 500 ms and execution from 650 to 4650 ms give 200 ms blocked, 300 ms
        // pre-processing, 150 ms blocked and 4000 ms execution.
        if (this.transitionTimes.getPreExecutionStartTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getPreExecutionStartTime(),
                    transitionTimes.getEnquedTime());
        } else {
            return null;
        }
    }

    public void setPreExecutionBlockedMillis(Long aValue){
        // Derived value; nothing to set.
    }

    /**
     * @return This RER time spend blocked before processing at the CRN.
     */
    public Long getExecutionBlockedMillis() {
        // Measured from the end of pre-processing, so the pre-execution end time must be set once
        // execution has started.
        if (this.transitionTimes.getExecutionStartTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getExecutionStartTime(),
                    transitionTimes.getPreExecutionEndTime());
        } else {
            return null;
        }
    }

    public void setExecutionBlockedMillis(Long aValue){
        // Derived value; nothing to set.
    }

    /**
     * @return This RER time spend blocked before its download.
     */
    public Long getDownloadBlockedMillis() {
        // Measured from the end of execution, so the execution end time must be set once the
        // download has started.
        if (this.transitionTimes.getDownloadStartTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getDownloadStartTime(),
                    transitionTimes.getExecutionEndTime());
        } else {
            return null;
        }
    }

    public void setDownloadBlockedMillis(Long aValue){
        // Derived value; nothing to set.
    }

    /**
     * @return This RER time spend blocked before its post-processing.
     */
    public Long getPostExecutionBlockedMillis() {
        // Measured from the end of the download, so the download end time must be set once
        // post-processing has started.
        if (this.transitionTimes.getPostExecutionStartTime() != null) {
            return Util.getMilliSecondsBetween(transitionTimes.getPostExecutionStartTime(),
                    transitionTimes.getDownloadEndTime());
        } else {
            return null;
        }
    }

    public void setPostExecutionBlockedMillis(Long aValue){
        // Derived value; nothing to set.
    }    

    /**
     * @return The set of parameters and corresponding values for this RER.
     */
    public Collection<RelationalReportParameter> getParameters() {
        return parameters;
    }

    /**
     * @param aParameters The set of parameters and corresponding values for this RER.
     */
    public void setParameters(final Collection<RelationalReportParameter> aParameters) {
        this.parameters = aParameters;
    }

    /**
     * @return The set of data source qualifiers specified for this RER.
     */
    public Collection<RelationalDataSourceQualifier> getQualifiers() {
        return qualifiers;
    }

    /**
     * @param aQualifiers The set of data source qualifiers specified for this RER.
     */
    public void setQualifiers(final Collection<RelationalDataSourceQualifier> aQualifiers) {
        this.qualifiers = aQualifiers;
    }

    /**
     * @return The set of output formats for which this RER result is requested.
     */
    public Collection<RelationalOutputPreference> getOutputPreferences() {
        return outputPreferences;
    }

    /**
     * @param aOutputPreferences The set of output formats for which this RER result is requested.
     */
    public void setOutputPreferences(final Collection<RelationalOutputPreference> aOutputPreferences) {
        this.outputPreferences = aOutputPreferences;
    }

    /**
     * @return The set of delivery preferences associated with this RER.
     */
    public Collection<RelationalDeliveryPreference> getDeliveryPreferences() {
        return deliveryPreferences;
    }

    /**
     * @param aDeliveryPreferences The set of delivery preferences associated with this RER.
     */
    public void setDeliveryPreferences(final Collection<RelationalDeliveryPreference> aDeliveryPreferences) {
        this.deliveryPreferences = aDeliveryPreferences;
    }

    /**
     * @return The set of RER Characteristics associated with this RER.
     */
    public Collection<RerCharacteristic> getCharacteristics() {
        return characteristics;
    }

    /**
     * @param aCharacteristics The set of RER Characteristics associated with this RER.
     */
    public void setCharacteristics(final Collection<RerCharacteristic> aCharacteristics) {
        this.characteristics = aCharacteristics;
    }

    /**
     * @return The maximum number of days this RER result will be stored on the CRN.
     */
    public Long getOutputExpirationDays() {
        return outputExpirationDays;
    }

    /**
     * @param aOutputExpirationDays The maximum number of days this RER result will be stored on the CRN.
     */
    public void setOutputExpirationDays(final Long aOutputExpirationDays) {
        this.outputExpirationDays = aOutputExpirationDays;
    }

    /**
     * @return The locale in which this RER result will be publish on the CRN and delivered to the destinations.
     */
    public String getOutputLocale() {
        return outputLocale;
    }

    /**
     * @param aOutputLocale The locale in which this RER result will be publish on the CRN and delivered to the destinations..
     */
    public void setOutputLocale(final String aOutputLocale) {
        this.outputLocale = aOutputLocale;
    }

    /**
     * @return The maximum time this RER can run on the CRN.
     */
    public Integer getMaxExecutionTime() {
        return maxExecutionTime;
    }

    /**
     * @param aMaxExecutionTime The maximum time this RER can run on the CRN.
     */
    public void setMaxExecutionTime(final Integer aMaxExecutionTime) {
        this.maxExecutionTime = aMaxExecutionTime;
    }

    /**
     * @return The target report document ADF path in the CMS.
     */
    public String getTargetReportAdfPath() {
        return targetReportAdfPath;
    }

    /**
     * @param aTargetReportAdfPath The target report document ADF path in the CMS.
     */
    public void setTargetReportAdfPath(final String aTargetReportAdfPath) {
        this.targetReportAdfPath = aTargetReportAdfPath;
    }

    /**
     * @return The time when this report was last viewed or NULL if never.
     */
    public Date getLastViewedOn() {
        return this.lastViewedOn;
    }

    /**
     * @param aLastViewedOn The time when this report was last viewed or NULL if never.
     */
    public void setLastViewedOn(final Date aLastViewedOn) {
        this.lastViewedOn = aLastViewedOn;
    }

    /**
     * @return The number of times this report result has been viewed.
     */
    public int getNumberOfTimesViewed() {
        return numberOfTimesViewed;
    }

    /**
     * @param aNumberOfTimesViewed The number of times this report result has been viewed.
     */
    public void setNumberOfTimesViewed(final int aNumberOfTimesViewed) {
        this.numberOfTimesViewed = aNumberOfTimesViewed;
    }

    /**
     * @return Is the HTML Format available?
     */
    public boolean isHtmlFormatAvail() {
        return htmlFormatAvail;
    }

    /**
     * @param aHtmlFormatAvail Is the HTML Format available?
     */
    public void setHtmlFormatAvail(final boolean aHtmlFormatAvail) {
        this.htmlFormatAvail = aHtmlFormatAvail;
    }

    /**
     * @return Compressed size of the HTML Format result.
     */
    public long getHtmlCompressedSize() {
        return htmlCompressedSize;
    }

    /**
     * @param aHtmlCompressedSize Compressed size of the HTML Format result.
     */
    public void setHtmlCompressedSize(final long aHtmlCompressedSize) {
        this.htmlCompressedSize = aHtmlCompressedSize;
    }

    /**
     * @return Uncompressed size of the HTML Format result.
     */
    public long getHtmlUncompressedSize() {
        return htmlUncompressedSize;
    }

    /**
     * @param aHtmlUncompressedSize Uncompressed size of the HTML Format result.
     */
    public void setHtmlUncompressedSize(final long aHtmlUncompressedSize) {
        this.htmlUncompressedSize = aHtmlUncompressedSize;
    }

    /**
     * @return Is the PDF Format available?
     */
    public boolean isPdfFormatAvail() {
        return pdfFormatAvail;
    }

    /**
     * @param aPdfFormatAvail Is the PDF Format available?
     */
    public void setPdfFormatAvail(final boolean aPdfFormatAvail) {
        this.pdfFormatAvail = aPdfFormatAvail;
    }

    /**
     * @return Compressed size of the PDF Format result.
     */
    public long getPdfCompressedSize() {
        return pdfCompressedSize;
    }

    /**
     * @param aPdfCompressedSize Compressed size of the PDF Format result.
     */
    public void setPdfCompressedSize(final long aPdfCompressedSize) {
        this.pdfCompressedSize = aPdfCompressedSize;
    }

    /**
     * @return Uncompressed size of the PDF Format result.
     */
    public long getPdfUncompressedSize() {
        return pdfUncompressedSize;
    }

    /**
     * @param aPdfUncompressedSize Uncompressed size of the PDF Format result.
     */
    public void setPdfUncompressedSize(final long aPdfUncompressedSize) {
        this.pdfUncompressedSize = aPdfUncompressedSize;
    }

    /**
     * @return Is the MS-XLS Format available?
     */
    public boolean isXlsFormatAvail() {
        return xlsFormatAvail;
    }

    /**
     * @param aXlsFormatAvail Is the MS-XLS Format available?
     */
    public void setXlsFormatAvail(final boolean aXlsFormatAvail) {
        this.xlsFormatAvail = aXlsFormatAvail;
    }

    /**
     * @return Compressed size of the MS-XLS Format result.
     */
    public long getXlsCompressedSize() {
        return xlsCompressedSize;
    }

    /**
     * @param aXlsCompressedSize Compressed size of the MS-XLS Format result.
     */
    public void setXlsCompressedSize(final long aXlsCompressedSize) {
        this.xlsCompressedSize = aXlsCompressedSize;
    }

    /**
     * @return Uncompressed size of the MS-XLS Format result.
     */
    public long getXlsUncompressedSize() {
        return xlsUncompressedSize;
    }

    /**
     * @param aXlsUncompressedSize Uncompressed size of the MS-XLS Format result.
     */
    public void setXlsUncompressedSize(final long aXlsUncompressedSize) {
        this.xlsUncompressedSize = aXlsUncompressedSize;
    }

    /**
     * @return Is the MS-Spreadsheet Format available?
     */
    public boolean isSpreadsheetMlAvail() {
        return spreadsheetMlAvail;
    }

    /**
     * @param aSpreadsheetMlAvail Is the MS-Spreadsheet Format available?
     */
    public void setSpreadsheetMlAvail(final boolean aSpreadsheetMlAvail) {
        this.spreadsheetMlAvail = aSpreadsheetMlAvail;
    }

    /**
     * @return Compressed size of the MS-Spreadsheet Format result.
     */
    public long getSpreadsheetMlCompressedSize() {
        return spreadsheetMlCompressedSize;
    }

    /**
     * @param aSpreadsheetMlCompressedSize Compressed size of the MS-Spreadsheet Format result.
     */
    public void setSpreadsheetMlCompressedSize(final long aSpreadsheetMlCompressedSize) {
        this.spreadsheetMlCompressedSize = aSpreadsheetMlCompressedSize;
    }

    /**
     * @return Uncompressed size of the MS-Spreadsheet Format result.
     */
    public long getSpreadsheetMlUncompressedSize() {
        return spreadsheetMlUncompressedSize;
    }

    /**
     * @param aSpreadsheetMlUncompressedSize Uncompressed size of the MS-Spreadsheet Format result.
     */
    public void setSpreadsheetMlUncompressedSize(final long aSpreadsheetMlUncompressedSize) {
        this.spreadsheetMlUncompressedSize = aSpreadsheetMlUncompressedSize;
    }

    /**
     * @return Is the Excel web archive result available?
     */
    public boolean isExcelWebArchiveAvail() {
        return excelWebArchiveAvail;
    }

    /**
     * @param aExcelWebArchiveAvail Is the Excel web archive result available?
     */
    public void setExcelWebArchiveAvail(final boolean aExcelWebArchiveAvail) {
        this.excelWebArchiveAvail = aExcelWebArchiveAvail;
    }

    /**
     * @return Compressed size of the Excel web archive result.
     */
    public long getExcelWebArchiveCompressedSize() {
        return excelWebArchiveCompressedSize;
    }

    /**
     * @param aExcelWebArchiveCompressedSize Compressed size of the Excel web archive result.
     */
    public void setExcelWebArchiveCompressedSize(final long aExcelWebArchiveCompressedSize) {
        this.excelWebArchiveCompressedSize = aExcelWebArchiveCompressedSize;
    }

    /**
     * @return Uncompressed size of the Excel web archive result.
     */
    public long getExcelWebArchiveUncompressedSize() {
        return excelWebArchiveUncompressedSize;
    }

    /**
     * @param aExcelWebArchiveUncompressedSize Uncompressed size of the Excel web archive result.
     */
    public void setExcelWebArchiveUncompressedSize(final long aExcelWebArchiveUncompressedSize) {
        this.excelWebArchiveUncompressedSize = aExcelWebArchiveUncompressedSize;
    }

    /**
     * @return Is the CSV result available?
     */
    public boolean isCsvFormatAvail() {
        return csvFormatAvail;
    }

    /**
     * @param aCsvFormatAvail Is the CSV result available?
     */
    public void setCsvFormatAvail(final boolean aCsvFormatAvail) {
        this.csvFormatAvail = aCsvFormatAvail;
    }

    /**
     * @return Compressed size of the CSV result.
     */
    public long getCsvCompressedSize() {
        return csvCompressedSize;
    }

    /**
     * @param aCsvCompressedSize Compressed size of the CSV result.
     */
    public void setCsvCompressedSize(final long aCsvCompressedSize) {
        this.csvCompressedSize = aCsvCompressedSize;
    }

    /**
     * @return Uncompressed size of the CSV result.
     */
    public long getCsvUncompressedSize() {
        return csvUncompressedSize;
    }

    /**
     * @param aCsvUncompressedSize Uncompressed size of the CSV result.
     */
    public void setCsvUncompressedSize(final long aCsvUncompressedSize) {
        this.csvUncompressedSize = aCsvUncompressedSize;
    }

    /**
     * @return Is the LDX result available?
     */
    public boolean isLdxFormatAvail() {
        return ldxFormatAvail;
    }

    /**
     * @param aLdxFormatAvail Is the LDX result available?
     */
    public void setLdxFormatAvail(final boolean aLdxFormatAvail) {
        this.ldxFormatAvail = aLdxFormatAvail;
    }

    /**
     * @return Compressed size of the LDX result.
     */
    public long getLdxCompressedSize() {
        return ldxCompressedSize;
    }

    /**
     * @param aLdxCompressedSize Compressed size of the LDX result.
     */
    public void setLdxCompressedSize(final long aLdxCompressedSize) {
        this.ldxCompressedSize = aLdxCompressedSize;
    }

    /**
     * @return Uncompressed size of the LDX result.
     */
    public long getLdxUncompressedSize() {
        return ldxUncompressedSize;
    }

    /**
     * @param aLdxUncompressedSize Uncompressed size of the LDX result.
     */
    public void setLdxUncompressedSize(final long aLdxUncompressedSize) {
        this.ldxUncompressedSize = aLdxUncompressedSize;
    }

    /**
     * @return Is the XML result available?
     */
    public boolean isXmlFormatAvail() {
        return xmlFormatAvail;
    }

    /**
     * @param aXmlFormatAvail Is the XML result available?
     */
    public void setXmlFormatAvail(final boolean aXmlFormatAvail) {
        this.xmlFormatAvail = aXmlFormatAvail;
    }

    /**
     * @return Compressed size of the XML result.
     */
    public long getXmlCompressedSize() {
        return xmlCompressedSize;
    }

    /**
     * @param aXmlCompressedSize Compressed size of the XML result.
     */
    public void setXmlCompressedSize(final long aXmlCompressedSize) {
        this.xmlCompressedSize = aXmlCompressedSize;
    }

    /**
     * @return Uncompressed size of the XML result.
     */
    public long getXmlUncompressedSize() {
        return xmlUncompressedSize;
    }

    /**
     * @param aXmlUncompressedSize Uncompressed size of the XML result.
     */
    public void setXmlUncompressedSize(final long aXmlUncompressedSize) {
        this.xmlUncompressedSize = aXmlUncompressedSize;
    }

    /**
     * @return The origin of the RER.
     */
    public String getOrigin() {
        return origin;
    }

    /**
     * @param aOrigin The origin of the RER.
     */
    public void setOrigin(final String aOrigin) {
        this.origin = aOrigin;
    }

    /**
     * @return The id of the client as defined in the current external system.
     */
    public Long getClientId() {
        return clientId;
    }

    /**
     * @param aClientId The id of the client as defined in the current external system.
     */
    public void setClientId(final Long aClientId) {
        this.clientId = aClientId;
    }

    /**
     * @return The name of the client as looked up in the current extermal system.
     */
    public String getClientName() {
        return clientName;
    }

    /**
     * @param aClientName The name of the client as looked up in the current extermal system.
     */
    public void setClientName(final String aClientName) {
        this.clientName = aClientName;
    }

    /**
     * @return The customer defined 1 (lookup value).
     */
    public String getCustomerDefined1() {
        return customerDefined1;
    }

    /**
     * @param aCustomerDefined1 The customer defined 1 (lookup value).
     */
    public void setCustomerDefined1(final String aCustomerDefined1) {
        this.customerDefined1 = aCustomerDefined1;
    }

    /**
     * @return The customer defined 2 (lookup value).
     */
    public String getCustomerDefined2() {
        return customerDefined2;
    }

    /**
     * @param aCustomerDefined2 The customer defined 2 (lookup value).
     */
    public void setCustomerDefined2(final String aCustomerDefined2) {
        this.customerDefined2 = aCustomerDefined2;
    }

    /**
     * @return The customer defined 3 (lookup value).
     */
    public String getCustomerDefined3() {
        return customerDefined3;
    }

    /**
     * @param aCustomerDefined3 The customer defined 3 (lookup value).
     */
    public void setCustomerDefined3(final String aCustomerDefined3) {
        this.customerDefined3 = aCustomerDefined3;
    }

    /**
     * @param aRei The RER Preferences object from which to copy preferences.
     */
    private void copyPreferences(final ReportExecutionInputs aRei) {

        this.outputPreferences = new HashSet<>();

        // Only enabled output preferences are recorded; disabled ones leave no entry. Each element
        // is cast, so the collection must hold only OutputPreference instances.
        for (Object o : aRei.getOutputPreferences().getEnabledOutputPreferences()) {
            OutputPreference preference = (OutputPreference) o;

            // The HashSet collapses entries that RelationalOutputPreference considers equal, so
            // duplicates are stored once.
            this.outputPreferences.add(new RelationalOutputPreference(preference));
        }
    }

    /**
     * @param aRei The RER Preferences object from which to copy delivery preferences.
     */
    private void copyDeliveryPreferences(final ReportExecutionInputs aRei) {

        this.deliveryPreferences = new HashSet<>();

        for (Object o : aRei.getDeliveryPreferences().getDeliveryPreferences()) {
            IDeliveryPreference deliveryPreference = (IDeliveryPreference) o;

            List<OutputFormatEnum> formats = deliveryPreference.getOutputReferences();
            // One entry is added per delivery preference and output format. A preference targeting
            // PDF and HTML adds two entries; one with no formats adds none.
            for (OutputFormatEnum format : formats) {
                this.deliveryPreferences.add(new RelationalDeliveryPreference(deliveryPreference, format.getDisplayValue()));
            }
        }
    }

    /**
     * @param aRei The RER Preferences object from which to copy qualifier values.
     */
    private void copyQualifiers(final ReportExecutionInputs aRei) {

        // The set is created before the null check, so qualifiers ends up empty rather than null
        // when the report has no qualifiers.
        this.qualifiers = new HashSet<>();

        if (aRei.getDataSourceQualifiers() != null) {
            // If no Qualifiers were defined for this report, then copy nothing.
            for (Object o : aRei.getDataSourceQualifiers().getQualifiers()) {
                DataSourceQualifier rawQualifier = (DataSourceQualifier) o;

                this.qualifiers.add(new RelationalDataSourceQualifier(rawQualifier));
            }
        }

    }

    /**
     * @param aRei The RER Preferences object from which to copy parameter values.
     */
    private void copyParameterValues(final ReportExecutionInputs aRei) {

        this.parameters = new HashSet<>();

        // getParameterSet() must be non-null; unlike the qualifiers it is not checked.
        for (Object o : aRei.getParameterSet().getParameters()) {
            IReportParameter parameter = (IReportParameter) o;

            List<IReportParameterValue> values = parameter.getValues();
            // One entry is added per parameter value. A parameter with three values adds three
            // entries, and a parameter with no values adds none.
            for (IReportParameterValue value : values) {
                this.parameters.add(new RelationalReportParameter(parameter, value));
            }
        }
    }

    /**
     * @param anRer                     The ER object.
     * @param aReportInstanceSummary    The RIS object.
     * @param anRerCharacteristicExtractor The Characteristic extractor. May be NULL.
     */
    private void extractRerCharacteristics(final ReportExecutionRequest anRer, final ReportInstanceSummary aReportInstanceSummary, IRerCharacteristicExtractor anRerCharacteristicExtractor) {
        // The set is replaced with an empty one before the extractor is called. As a result,
        // characteristics is never null after construction, and with no extractor it stays empty.
        this.characteristics = new HashSet<>();

        if(anRerCharacteristicExtractor != null) {
            anRerCharacteristicExtractor.extractCharacteristics(this, anRer, aReportInstanceSummary);
        }
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        // instanceof also yields false for a null argument, and lets subclass instances compare
        // equal to this class.
        if (o instanceof RerStatistic == false) return false;

        final RerStatistic that = (RerStatistic) o;

        // Every field takes part, including the mutable collections and transitionTimes. The
        // derived durations are therefore covered through rerStatus and transitionTimes rather
        // than compared directly.
        if (csvCompressedSize != that.csvCompressedSize) return false;
        if (csvFormatAvail != that.csvFormatAvail) return false;
        if (csvUncompressedSize != that.csvUncompressedSize) return false;
        if (ldxCompressedSize != that.ldxCompressedSize) return false;
        if (ldxFormatAvail != that.ldxFormatAvail) return false;
        if (ldxUncompressedSize != that.ldxUncompressedSize) return false;
        if (excelWebArchiveAvail != that.excelWebArchiveAvail) return false;
        if (excelWebArchiveCompressedSize != that.excelWebArchiveCompressedSize) return false;
        if (excelWebArchiveUncompressedSize != that.excelWebArchiveUncompressedSize) return false;
        if (htmlCompressedSize != that.htmlCompressedSize) return false;
        if (htmlFormatAvail != that.htmlFormatAvail) return false;
        if (htmlUncompressedSize != that.htmlUncompressedSize) return false;
        if (numberOfErrors != that.numberOfErrors) return false;
        if (numberOfTimesViewed != that.numberOfTimesViewed) return false;
        if (pdfCompressedSize != that.pdfCompressedSize) return false;
        if (pdfFormatAvail != that.pdfFormatAvail) return false;
        if (pdfUncompressedSize != that.pdfUncompressedSize) return false;
        if (reUseHashCode != that.reUseHashCode) return false;
        if (spreadsheetMlAvail != that.spreadsheetMlAvail) return false;
        if (spreadsheetMlCompressedSize != that.spreadsheetMlCompressedSize) return false;
        if (spreadsheetMlUncompressedSize != that.spreadsheetMlUncompressedSize) return false;
        if (xlsCompressedSize != that.xlsCompressedSize) return false;
        if (xlsFormatAvail != that.xlsFormatAvail) return false;
        if (xlsUncompressedSize != that.xlsUncompressedSize) return false;
        if (xmlCompressedSize != that.xmlCompressedSize) return false;
        if (xmlFormatAvail != that.xmlFormatAvail) return false;
        if (xmlUncompressedSize != that.xmlUncompressedSize) return false;
        // Collections compare by content, so two statistics holding equal elements are equal
        // whatever the iteration order of their sets.
        if (characteristics != null ? !characteristics.equals(that.characteristics) : that.characteristics != null)
            return false;
        if (clientId != null ? !clientId.equals(that.clientId) : that.clientId != null) return false;
        if (clientName != null ? !clientName.equals(that.clientName) : that.clientName != null) return false;
        if (crnEndPoint != null ? !crnEndPoint.equals(that.crnEndPoint) : that.crnEndPoint != null) return false;
        if (customerDefined1 != null ? !customerDefined1.equals(that.customerDefined1) : that.customerDefined1 != null)
            return false;
        if (customerDefined2 != null ? !customerDefined2.equals(that.customerDefined2) : that.customerDefined2 != null)
            return false;
        if (customerDefined3 != null ? !customerDefined3.equals(that.customerDefined3) : that.customerDefined3 != null)
            return false;
        if (deliveryPreferences != null ? !deliveryPreferences.equals(that.deliveryPreferences) : that.deliveryPreferences != null)
            return false;
        if (drillSourceRerId != null ? !drillSourceRerId.equals(that.drillSourceRerId) : that.drillSourceRerId != null)
            return false;
        if (executionCredentialsNamesSpace != null ? !executionCredentialsNamesSpace.equals(that.executionCredentialsNamesSpace) : that.executionCredentialsNamesSpace != null)
            return false;
        if (executionCredentialsUserName != null ? !executionCredentialsUserName.equals(that.executionCredentialsUserName) : that.executionCredentialsUserName != null)
            return false;
        if (executionType != null ? !executionType.equals(that.executionType) : that.executionType != null)
            return false;
        if (expirationDate != null ? !expirationDate.equals(that.expirationDate) : that.expirationDate != null)
            return false;
        if (lastViewedOn != null ? !lastViewedOn.equals(that.lastViewedOn) : that.lastViewedOn != null) return false;
        if (maxExecutionTime != null ? !maxExecutionTime.equals(that.maxExecutionTime) : that.maxExecutionTime != null)
            return false;
        if (origin != null ? !origin.equals(that.origin) : that.origin != null) return false;
        if (outputExpirationDays != null ? !outputExpirationDays.equals(that.outputExpirationDays) : that.outputExpirationDays != null)
            return false;
        if (outputFromRerId != null ? !outputFromRerId.equals(that.outputFromRerId) : that.outputFromRerId != null)
            return false;
        if (outputLocale != null ? !outputLocale.equals(that.outputLocale) : that.outputLocale != null) return false;
        if (outputPreferences != null ? !outputPreferences.equals(that.outputPreferences) : that.outputPreferences != null)
            return false;
        if (packagePath != null ? !packagePath.equals(that.packagePath) : that.packagePath != null) return false;
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) return false;
        if (qualifiers != null ? !qualifiers.equals(that.qualifiers) : that.qualifiers != null) return false;
        if (rclUserId != null ? !rclUserId.equals(that.rclUserId) : that.rclUserId != null) return false;
        if (rerFolderId != null ? !rerFolderId.equals(that.rerFolderId) : that.rerFolderId != null) return false;
        if (rerId != null ? !rerId.equals(that.rerId) : that.rerId != null) return false;
        if (rerStatus != null ? !rerStatus.equals(that.rerStatus) : that.rerStatus != null) return false;
        if (targetReportAdfPath != null ? !targetReportAdfPath.equals(that.targetReportAdfPath) : that.targetReportAdfPath != null)
            return false;
        if (targetReportId != null ? !targetReportId.equals(that.targetReportId) : that.targetReportId != null)
            return false;
        if (targetReportName != null ? !targetReportName.equals(that.targetReportName) : that.targetReportName != null)
            return false;
        if (transitionTimes != null ? !transitionTimes.equals(that.transitionTimes) : that.transitionTimes != null)
            return false;
        if (userLogon != null ? !userLogon.equals(that.userLogon) : that.userLogon != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // This uses the same fields as equals, so equal statistics hash alike. The value changes
        // when any field or any collection's content changes. A statistic must not be modified
        // while it is a key in a hash-based set or map, or it can no longer be found there.
        int result = rerId != null ? rerId.hashCode() : 0;
        result = 31 * result + (userLogon != null ? userLogon.hashCode() : 0);
        result = 31 * result + (rclUserId != null ? rclUserId.hashCode() : 0);
        result = 31 * result + (executionCredentialsNamesSpace != null ? executionCredentialsNamesSpace.hashCode() : 0);
        result = 31 * result + (executionCredentialsUserName != null ? executionCredentialsUserName.hashCode() : 0);
        result = 31 * result + (outputFromRerId != null ? outputFromRerId.hashCode() : 0);
        // int fields are mixed in unchanged.
        result = 31 * result + reUseHashCode;
        result = 31 * result + (drillSourceRerId != null ? drillSourceRerId.hashCode() : 0);
        result = 31 * result + (expirationDate != null ? expirationDate.hashCode() : 0);
        result = 31 * result + numberOfErrors;
        result = 31 * result + (targetReportId != null ? targetReportId.hashCode() : 0);
        result = 31 * result + (targetReportName != null ? targetReportName.hashCode() : 0);
        result = 31 * result + (targetReportAdfPath != null ? targetReportAdfPath.hashCode() : 0);
        result = 31 * result + (executionType != null ? executionType.hashCode() : 0);
        result = 31 * result + (crnEndPoint != null ? crnEndPoint.hashCode() : 0);
        result = 31 * result + (packagePath != null ? packagePath.hashCode() : 0);
        result = 31 * result + (rerFolderId != null ? rerFolderId.hashCode() : 0);
        result = 31 * result + (origin != null ? origin.hashCode() : 0);
        result = 31 * result + (clientId != null ? clientId.hashCode() : 0);
        result = 31 * result + (clientName != null ? clientName.hashCode() : 0);
        result = 31 * result + (customerDefined1 != null ? customerDefined1.hashCode() : 0);
        result = 31 * result + (customerDefined2 != null ? customerDefined2.hashCode() : 0);
        result = 31 * result + (customerDefined3 != null ? customerDefined3.hashCode() : 0);
        result = 31 * result + (rerStatus != null ? rerStatus.hashCode() : 0);
        result = 31 * result + (transitionTimes != null ? transitionTimes.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (qualifiers != null ? qualifiers.hashCode() : 0);
        result = 31 * result + (outputPreferences != null ? outputPreferences.hashCode() : 0);
        result = 31 * result + (deliveryPreferences != null ? deliveryPreferences.hashCode() : 0);
        result = 31 * result + (characteristics != null ? characteristics.hashCode() : 0);
        result = 31 * result + (outputExpirationDays != null ? outputExpirationDays.hashCode() : 0);
        result = 31 * result + (outputLocale != null ? outputLocale.hashCode() : 0);
        result = 31 * result + (maxExecutionTime != null ? maxExecutionTime.hashCode() : 0);
        result = 31 * result + numberOfTimesViewed;
        result = 31 * result + (lastViewedOn != null ? lastViewedOn.hashCode() : 0);
        // A boolean contributes 1 when true and 0 when false.
        result = 31 * result + (htmlFormatAvail ? 1 : 0);
        // Folds a long into an int the way Long.hashCode does: 5 gives 5, 2^32 gives 1, and -1
        // gives 0.
        result = 31 * result + (int) (htmlCompressedSize ^ (htmlCompressedSize >>> 32));
        result = 31 * result + (int) (htmlUncompressedSize ^ (htmlUncompressedSize >>> 32));
        result = 31 * result + (pdfFormatAvail ? 1 : 0);
        result = 31 * result + (int) (pdfCompressedSize ^ (pdfCompressedSize >>> 32));
        result = 31 * result + (int) (pdfUncompressedSize ^ (pdfUncompressedSize >>> 32));
        result = 31 * result + (xlsFormatAvail ? 1 : 0);
        result = 31 * result + (int) (xlsCompressedSize ^ (xlsCompressedSize >>> 32));
        result = 31 * result + (int) (xlsUncompressedSize ^ (xlsUncompressedSize >>> 32));
        result = 31 * result + (spreadsheetMlAvail ? 1 : 0);
        result = 31 * result + (int) (spreadsheetMlCompressedSize ^ (spreadsheetMlCompressedSize >>> 32));
        result = 31 * result + (int) (spreadsheetMlUncompressedSize ^ (spreadsheetMlUncompressedSize >>> 32));
        result = 31 * result + (excelWebArchiveAvail ? 1 : 0);
        result = 31 * result + (int) (excelWebArchiveCompressedSize ^ (excelWebArchiveCompressedSize >>> 32));
        result = 31 * result + (int) (excelWebArchiveUncompressedSize ^ (excelWebArchiveUncompressedSize >>> 32));
        result = 31 * result + (csvFormatAvail ? 1 : 0);
        result = 31 * result + (int) (csvCompressedSize ^ (csvCompressedSize >>> 32));
        result = 31 * result + (int) (csvUncompressedSize ^ (csvUncompressedSize >>> 32));
        result = 31 * result + (ldxFormatAvail ? 1 : 0);
        result = 31 * result + (int) (ldxCompressedSize ^ (ldxCompressedSize >>> 32));
        result = 31 * result + (int) (ldxUncompressedSize ^ (ldxUncompressedSize >>> 32));
        result = 31 * result + (xmlFormatAvail ? 1 : 0);
        result = 31 * result + (int) (xmlCompressedSize ^ (xmlCompressedSize >>> 32));
        result = 31 * result + (int) (xmlUncompressedSize ^ (xmlUncompressedSize >>> 32));
        return result;
    }
}
