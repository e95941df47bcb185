/*
 * Carries a serializable copy of one report execution request's details: ids, target type, inputs,
 * status with its transition times, user details, queue names and three processor chains. The
 * first constructor copies these from a ReportExecutionRequest and builds a CrnFacade from its
 * routing decision. The second takes the values directly, and the third leaves every field at its
 * default for setters to fill in. After construction the object is a mutable bean, and
 * setStatusAndTransitionTimes moves the status forward while recording the step in the shared
 * TransitionTimes. Equality and hashing are value based over every instance field, so any setter
 * call can change both results.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.TransitionTimes;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.util.Assert;

/**
 * Because the class is Serializable, writing an instance needs the runtime type of each non-null
 * instance field to be serializable too, including the CrnFacade, the inputs, the TransitionTimes
 * and the elements of the three processor lists; otherwise Java throws NotSerializableException.
 */
public class ReportExecutionRequestInfo implements Serializable {

    private static final long serialVersionUID = -1;
    private static final Log log = LogFactory.getLog( ReportExecutionRequestInfo.class );

    private Long rerId;
    private Long reUseRerId; // set when this request reuses the work of another RER
    /**
     * Copied from the request by the first constructor and otherwise only set through its setter;
     * it takes part in both equals and hashCode.
     */
    private int reUseHashCode;
    private Long targetReportId;
    private Long targetAnonymousReportId;
    /**
     * Holds the int value of a ReportExecutionRequestTargetTypeEnum constant rather than the enum
     * itself, so isTargetAnonymousReport and isTargetCompositeReport compare plain ints.
     */
    private int targetType;
    private String origin;
    private Long scheduledExecutionId;
    private Long clientId;
    private ContentStorePath modifiedReportPath;
    /**
     * A non-empty value makes isTargetSavedInContentStore return false; null or an empty string
     * makes it return true.
     */
    private String modifiedReportLocalPath;
    private ReportExecutionInputs reportExecutionInputs;
    private ReportExecutionStatusEnum status;
    private TransitionTimes transitionTimes;
    /**
     * None of the three processor lists is set by any constructor, so each stays null until its
     * setter is called, and callers must allow for that.
     */
    private List<RerProcessorChainLink> preExecutionProcessors;
    private List<RerProcessorChainLink> outputProcessors;
    private List<RerProcessorChainLink> postExecutionProcessors;
    /**
     * The first constructor builds this from the routing decision's settings and user credentials;
     * the second receives it ready made, and the no-argument constructor leaves it null.
     */
    private CrnFacade crnFacade;
    private Long userId;
    private String userLogon;
    private String packagePath;
    private String targetName;
    private String targetReportName;
    private int numberOfErrors;
    private boolean hasCharts;
    private boolean showColumnDefsInAppendix;
    /**
     * The first constructor reads this from the request's target report only when the target is
     * not anonymous, so it stays false for anonymous targets.
     */
    private boolean isWizardReport;
    /**
     * Only the first constructor fills the four queue names; the other two constructors leave them
     * null until the setters run.
     */
    private String preExecuteQueueName;
    private String executeQueueName;
    private String downloadQueueName;
    private String postExecuteQueueName;

    /**
     * Copies the request's state into this object. Anything the request does not supply here
     * (reUseRerId, both modified report paths, packagePath, the processor lists, numberOfErrors
     * and the chart and appendix flags) keeps its Java default until a setter assigns it.
     */
    public ReportExecutionRequestInfo( final ReportExecutionRequest aRer ) {
        rerId = aRer.getId();
        targetReportId = aRer.getTargetReportId();
        // Must run before the branch below, because isTargetAnonymousReport reads targetType; a
        // null target type from the request makes getValue throw NullPointerException.
        targetType = aRer.getTargetType().getValue();
        reUseHashCode = aRer.getReUseHashCode();
        origin = aRer.getOrigin();
        scheduledExecutionId = aRer.getScheduleExecutionId();
        clientId = aRer.getClientId();
        // Exactly one of targetAnonymousReportId and isWizardReport is taken from the request. An
        // anonymous target leaves the wizard flag false, and any other target leaves the anonymous
        // id null.
        if ( isTargetAnonymousReport() ) {
            targetAnonymousReportId = aRer.getTargetAnonymousReport().getId();
        } else {
            isWizardReport = aRer.getTarget().getTargetReport().isWizardReport();
        }
        reportExecutionInputs = aRer.getReportExecutionInputs();
        status = aRer.getStatus();
        transitionTimes = aRer.getTransitionTimes();
        ICognosRoutingDecision rd = aRer.getRoutingDecision();
        // Spring's Assert.notNull throws IllegalArgumentException when the routing decision is
        // missing, so construction stops here before the facade is built. Building the message
        // string calls the request's toString.
        Assert.notNull( rd, "There is no routing decision associated with this RER : " + aRer );
        crnFacade = new CrnFacade( rd.getCrnSettings(), aRer.getRoutingDecision().getUserCredentials() );
        userId = aRer.getUserId();
        userLogon = aRer.getUserLogon();
        targetName = aRer.getTargetName();
        targetReportName = aRer.getTargetReportName();
        preExecuteQueueName = aRer.getPreExecuteQueueName();
        executeQueueName = aRer.getExecuteQueueName();
        downloadQueueName = aRer.getDownloadQueueName();
        postExecuteQueueName = aRer.getPostExecuteQueueName();
    }

    /**
     * Sets only the listed values. Origin, scheduledExecutionId, clientId,
     * targetAnonymousReportId, the wizard flag and all queue names keep their defaults, and unlike
     * the first constructor nothing here checks aCrnFacade for null.
     */
    public ReportExecutionRequestInfo( final Long aRerId, final Long aTargetReportId, final int aTargetType,
                                       final int aReUseHashCode,
                                       final ReportExecutionInputs aReportExecutionInputs, final ReportExecutionStatusEnum aStatus,
                                       final TransitionTimes aTransitionTimes, final CrnFacade aCrnFacade, final Long aUserId,
                                       final String aUserLogon, final String aTargetName,
                                       final String aTargetReportName ) {
        rerId = aRerId;
        targetReportId = aTargetReportId;
        targetType = aTargetType;
        reUseHashCode = aReUseHashCode;
        reportExecutionInputs = aReportExecutionInputs;
        status = aStatus;
        transitionTimes = aTransitionTimes;
        crnFacade = aCrnFacade;
        userId = aUserId;
        userLogon = aUserLogon;
        targetName = aTargetName;
        targetReportName = aTargetReportName;
    }

    /**
     * Every field keeps its Java default, so transitionTimes is null and
     * setStatusAndTransitionTimes throws NullPointerException until setTransitionTimes has been
     * called.
     */
    public ReportExecutionRequestInfo() {

    }

    /**
     * Returns the same value as getRerId.
     */
    public Long getId() {
        return rerId;
    }

    public Long getRerId() {
        return rerId;
    }

    public ReportExecutionInputs getReportExecutionInputs() {
        return reportExecutionInputs;
    }

    public ReportExecutionStatusEnum getStatus() {
        return status;
    }

    public TransitionTimes getTransitionTimes() {
        return transitionTimes;
    }

    public void setRerId( final Long aRerId ) {
        rerId = aRerId;
    }

    public void setReportExecutionInputs( final ReportExecutionInputs aReportExecutionInputs ) {
        reportExecutionInputs = aReportExecutionInputs;
    }

    public void setStatus( final ReportExecutionStatusEnum aStatus ) {
        status = aStatus;
    }

    public void setTransitionTimes( final TransitionTimes aTransitionTimes ) {
        transitionTimes = aTransitionTimes;
    }

    /**
     * The transition must be recorded before status is overwritten. Swapping the two lines would
     * record a move from the new status to itself instead of from the old one. Both the status and
     * the TransitionTimes instance shared with this object change, and so does hashCode.
     */
    public void setStatusAndTransitionTimes( final ReportExecutionStatusEnum aNewRerStatus ) {
        transitionTimes.recordTransition( status, aNewRerStatus );
        status = aNewRerStatus;
    }

    public List<RerProcessorChainLink> getPreExecutionProcessors() {
        return preExecutionProcessors;
    }

    public void setPreExecutionProcessors( final List<RerProcessorChainLink> aPreExecutionProcessors ) {
        preExecutionProcessors = aPreExecutionProcessors;
    }

    public List<RerProcessorChainLink> getOutputProcessors() {
        return outputProcessors;
    }

    public void setOutputProcessors( final List<RerProcessorChainLink> aOutputProcessors ) {
        outputProcessors = aOutputProcessors;
    }

    public List<RerProcessorChainLink> getPostExecutionProcessors() {
        return postExecutionProcessors;
    }

    public void setPostExecutionProcessors( final List<RerProcessorChainLink> aPostExecutionProcessors ) {
        postExecutionProcessors = aPostExecutionProcessors;
    }

    public Long getTargetReportId() {
        return targetReportId;
    }

    public void setTargetReportId( final Long aTargetReportId ) {
        targetReportId = aTargetReportId;
    }

    public int getTargetType() {
        return targetType;
    }

    public void setTargetType( final int aTargetType ) {
        targetType = aTargetType;
    }

    public Long getTargetAnonymousReportId() {
        return targetAnonymousReportId;
    }

    public void setTargetAnonymousReportId( final Long aTargetAnonymousReportId ) {
        targetAnonymousReportId = aTargetAnonymousReportId;
    }

    public ContentStorePath getModifiedReportPath() {
        return modifiedReportPath;
    }

    public void setModifiedReportPath( final ContentStorePath aModifiedReportPath ) {
        modifiedReportPath = aModifiedReportPath;
    }

    /**
     * Compares the stored int with the enum constant's value, so this check is only as correct as
     * the code stored in targetType by a constructor or setTargetType.
     */
    public boolean isTargetAnonymousReport() {
        return ReportExecutionRequestTargetTypeEnum.ANONYMOUS_REPORT.getValue() == targetType;
    }

    /**
     * Works like isTargetAnonymousReport but against the composite report constant; both checks
     * can be false at once for other target types.
     */
    public boolean isTargetCompositeReport() {
        return ReportExecutionRequestTargetTypeEnum.COMPOSITE_REPORT__TARGET_TYPE.getValue() == targetType;
    }

    public CrnFacade getCrnFacade() {
        return crnFacade;
    }

    public void setCrnFacade( final CrnFacade aCrnFacade ) {
        crnFacade = aCrnFacade;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId( final Long aUserId ) {
        userId = aUserId;
    }

    public String getUserLogon() {
        return userLogon;
    }

    public void setUserLogon( final String aUserLogon ) {
        userLogon = aUserLogon;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName( final String aTargetName ) {
        targetName = aTargetName;
    }

    public String getTargetReportName() {
        return targetReportName;
    }

    public void setTargetReportName( final String aTargetReportName ) {
        targetReportName = aTargetReportName;
    }

    public Long getReUseRerId() {
        return reUseRerId;
    }

    public void setReUseRerId( final Long aReUseRerId ) {
        reUseRerId = aReUseRerId;
    }

    /**
     * Returns true exactly when reUseRerId is non-null, whatever its value, so setting it to any
     * id, including zero, makes this true.
     */
    public boolean wasWinkedFromOtherRer() {
        return reUseRerId != null;
    }

    public int getNumberOfErrors() {
        return numberOfErrors;
    }

    public void setNumberOfErrors( final int aNumberOfErrors ) {
        numberOfErrors = aNumberOfErrors;
    }

    public boolean getHasCharts() {
        return hasCharts;
    }

    public void setHasCharts( final boolean aHasCharts ) {
        hasCharts = aHasCharts;
    }

    public boolean getShowColumnDefsInAppendix() {
        return showColumnDefsInAppendix;
    }

    public void setShowColumnDefsInAppendix( final boolean aShowColumnDefsInAppendix ) {
        showColumnDefsInAppendix = aShowColumnDefsInAppendix;
    }

    /**
     * Reads the same field as isWizardReport, so both methods always agree.
     */
    public boolean isTargetWizardReport() {
        return isWizardReport;
    }

    public int getReUseHashCode() {
        return reUseHashCode;
    }

    public void setReUseHashCode( final int aReUseHashCode ) {
        reUseHashCode = aReUseHashCode;
    }

    public String getPackagePath() {
        return packagePath;
    }

    public void setPackagePath( final String aPackagePath ) {
        packagePath = aPackagePath;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin( final String aOrigin ) {
        origin = aOrigin;
    }

    public Long getClientId() {
        return clientId;
    }

    public void setClientId( final Long aClientId ) {
        clientId = aClientId;
    }

    public Long getScheduledExecutionId() {
        return scheduledExecutionId;
    }

    public void setScheduledExecutionId( final Long aScheduledExecutionId ) {
        scheduledExecutionId = aScheduledExecutionId;
    }

    public boolean isWizardReport() {
        return isWizardReport;
    }

    public void setWizardReport( final boolean aWizardReport ) {
        isWizardReport = aWizardReport;
    }

    public String getPreExecuteQueueName() {
        return preExecuteQueueName;
    }

    public void setPreExecuteQueueName( final String aPreExecuteQueueName ) {
        preExecuteQueueName = aPreExecuteQueueName;
    }

    public String getExecuteQueueName() {
        return executeQueueName;
    }

    public void setExecuteQueueName( final String aExecuteQueueName ) {
        executeQueueName = aExecuteQueueName;
    }

    public String getDownloadQueueName() {
        return downloadQueueName;
    }

    public void setDownloadQueueName( final String aDownloadQueueName ) {
        downloadQueueName = aDownloadQueueName;
    }

    public String getPostExecuteQueueName() {
        return postExecuteQueueName;
    }

    public void setPostExecuteQueueName( final String aPostExecuteQueueName ) {
        postExecuteQueueName = aPostExecuteQueueName;
    }

    public String getModifiedReportLocalPath() {
        return modifiedReportLocalPath;
    }

    public void setModifiedReportLocalPath( final String aModifiedReportLocalPath ) {
        modifiedReportLocalPath = aModifiedReportLocalPath;
    }

    /**
     * Uses commons-lang isEmpty, which is true for null and for an empty string but not for
     * whitespace. A local path of " " therefore makes this return false, while null or an empty
     * string makes it return true.
     */
    public boolean isTargetSavedInContentStore() {
        return StringUtils.isEmpty( modifiedReportLocalPath );
    }

    /**
     * Compares all 31 instance fields, each nullable reference by its own equals method and
     * treating two nulls as equal. The processor lists compare element by element in order, so the
     * same links in a different order are not equal.
     */
    @Override
    public boolean equals( Object o ) {
        if ( this == o ) return true;
        // The instanceof check also lets instances of subclasses compare as equal when their
        // fields match.
        if ( !( o instanceof ReportExecutionRequestInfo ) ) return false;

        ReportExecutionRequestInfo that = ( ReportExecutionRequestInfo ) o;

        // The primitive fields are checked first because they are cheap; the order of checks does
        // not change the result.
        if ( hasCharts != that.hasCharts ) return false;
        if ( isWizardReport != that.isWizardReport ) return false;
        if ( numberOfErrors != that.numberOfErrors ) return false;
        if ( reUseHashCode != that.reUseHashCode ) return false;
        if ( showColumnDefsInAppendix != that.showColumnDefsInAppendix ) return false;
        if ( targetType != that.targetType ) return false;
        if ( clientId != null ? !clientId.equals( that.clientId ) : that.clientId != null ) return false;
        if ( crnFacade != null ? !crnFacade.equals( that.crnFacade ) : that.crnFacade != null ) return false;
        if ( modifiedReportPath != null ? !modifiedReportPath.equals( that.modifiedReportPath ) :
                that.modifiedReportPath != null )
            return false;
        if ( modifiedReportLocalPath != null ? !modifiedReportLocalPath.equals( that.modifiedReportLocalPath ) :
                that.modifiedReportLocalPath != null )
            return false;
        if ( downloadQueueName != null ? !downloadQueueName.equals( that.downloadQueueName ) :
                that.downloadQueueName != null )
            return false;
        if ( executeQueueName != null ? !executeQueueName.equals( that.executeQueueName ) :
                that.executeQueueName != null )
            return false;
        if ( origin != null ? !origin.equals( that.origin ) : that.origin != null ) return false;
        if ( outputProcessors != null ? !outputProcessors.equals( that.outputProcessors ) : that.outputProcessors != null )
            return false;
        if ( packagePath != null ? !packagePath.equals( that.packagePath ) : that.packagePath != null )
            return false;
        if ( postExecuteQueueName != null ? !postExecuteQueueName.equals( that.postExecuteQueueName ) :
                that.postExecuteQueueName != null )
            return false;
        if ( postExecutionProcessors != null ? !postExecutionProcessors.equals( that.postExecutionProcessors ) :
                that.postExecutionProcessors != null )
            return false;
        if ( preExecuteQueueName != null ? !preExecuteQueueName.equals( that.preExecuteQueueName ) :
                that.preExecuteQueueName != null )
            return false;
        if ( preExecutionProcessors != null ? !preExecutionProcessors.equals( that.preExecutionProcessors ) :
                that.preExecutionProcessors != null )
            return false;
        if ( reUseRerId != null ? !reUseRerId.equals( that.reUseRerId ) : that.reUseRerId != null )
            return false;
        if ( reportExecutionInputs != null ? !reportExecutionInputs.equals( that.reportExecutionInputs ) :
                that.reportExecutionInputs != null )
            return false;
        if ( rerId != null ? !rerId.equals( that.rerId ) : that.rerId != null ) return false;
        if ( scheduledExecutionId != null ? !scheduledExecutionId.equals( that.scheduledExecutionId ) :
                that.scheduledExecutionId != null )
            return false;
        if ( status != null ? !status.equals( that.status ) : that.status != null ) return false;
        if ( targetAnonymousReportId != null ? !targetAnonymousReportId.equals( that.targetAnonymousReportId ) :
                that.targetAnonymousReportId != null )
            return false;
        if ( targetName != null ? !targetName.equals( that.targetName ) : that.targetName != null ) return false;
        if ( targetReportId != null ? !targetReportId.equals( that.targetReportId ) : that.targetReportId != null )
            return false;
        if ( targetReportName != null
                ? !targetReportName.equals( that.targetReportName )
                : that.targetReportName != null )
            return false;
        if ( transitionTimes != null ? !transitionTimes.equals( that.transitionTimes ) :
                that.transitionTimes != null )
            return false;
        if ( userId != null ? !userId.equals( that.userId ) : that.userId != null ) return false;
        if ( userLogon != null ? !userLogon.equals( that.userLogon ) : that.userLogon != null ) return false;

        return true;
    }

    /**
     * Combines the same 31 fields that equals compares, so two equal objects always get the same
     * hash. Because the fields are mutable, an instance used as a HashMap key or HashSet element
     * can no longer be found once a setter changes any of them.
     */
    @Override
    public int hashCode() {
        // A null field counts as 0 and a true flag as 1. For example, with rerId 3 and reUseRerId
        // null, the result is 3 after this line and 93 after the next one.
        int result = rerId != null ? rerId.hashCode() : 0;
        result = 31 * result + ( reUseRerId != null ? reUseRerId.hashCode() : 0 );
        // The int fields are added unchanged. With result 93 and reUseHashCode 7, this line gives
        // 31 * 93 + 7 = 2890.
        result = 31 * result + reUseHashCode;
        result = 31 * result + ( targetReportId != null ? targetReportId.hashCode() : 0 );
        result = 31 * result + ( targetAnonymousReportId != null ? targetAnonymousReportId.hashCode() : 0 );
        result = 31 * result + targetType;
        result = 31 * result + ( origin != null ? origin.hashCode() : 0 );
        result = 31 * result + ( scheduledExecutionId != null ? scheduledExecutionId.hashCode() : 0 );
        result = 31 * result + ( clientId != null ? clientId.hashCode() : 0 );
        result = 31 * result + ( modifiedReportPath != null ? modifiedReportPath.hashCode() : 0 );
        result = 31 * result + ( modifiedReportLocalPath != null ? modifiedReportLocalPath.hashCode() : 0 );
        result = 31 * result + ( reportExecutionInputs != null ? reportExecutionInputs.hashCode() : 0 );
        result = 31 * result + ( status != null ? status.hashCode() : 0 );
        result = 31 * result + ( transitionTimes != null ? transitionTimes.hashCode() : 0 );
        result = 31 * result + ( preExecutionProcessors != null ? preExecutionProcessors.hashCode() : 0 );
        result = 31 * result + ( outputProcessors != null ? outputProcessors.hashCode() : 0 );
        result = 31 * result + ( postExecutionProcessors != null ? postExecutionProcessors.hashCode() : 0 );
        result = 31 * result + ( crnFacade != null ? crnFacade.hashCode() : 0 );
        result = 31 * result + ( userId != null ? userId.hashCode() : 0 );
        result = 31 * result + ( userLogon != null ? userLogon.hashCode() : 0 );
        result = 31 * result + ( packagePath != null ? packagePath.hashCode() : 0 );
        result = 31 * result + ( targetName != null ? targetName.hashCode() : 0 );
        result = 31 * result + ( targetReportName != null ? targetReportName.hashCode() : 0 );
        result = 31 * result + numberOfErrors;
        result = 31 * result + ( hasCharts ? 1 : 0 );
        result = 31 * result + ( showColumnDefsInAppendix ? 1 : 0 );
        result = 31 * result + ( isWizardReport ? 1 : 0 );
        result = 31 * result + ( preExecuteQueueName != null ? preExecuteQueueName.hashCode() : 0 );
        result = 31 * result + ( executeQueueName != null ? executeQueueName.hashCode() : 0 );
        result = 31 * result + ( downloadQueueName != null ? downloadQueueName.hashCode() : 0 );
        result = 31 * result + ( postExecuteQueueName != null ? postExecuteQueueName.hashCode() : 0 );
        // The repeated multiplication by 31 overflows int on purpose; Java wraps the value
        // silently, so a negative result is normal and not an error.
        return result;
    }
}
