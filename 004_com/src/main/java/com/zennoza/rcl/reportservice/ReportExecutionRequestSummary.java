/*
 * Lightweight view of a report execution request holding its status, execution type, transition
 * timestamps, folder references, error count and logical-delete state. The status decides which
 * transition timestamp counts as the end time. The locale-aware formatting methods turn the
 * created and end timestamps into display strings, with "-" standing in for a missing or
 * unformattable end time. Status and type reach JAXB as name strings parsed back through each
 * enum's parseFromName, and delete calls are forwarded to a held DefaultLogicalDeleteSupport.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.base.DefaultLogicalDeleteSupport;
import com.zennoza.rcl.base.ILogicalDeleteSupport;
import com.zennoza.rcl.core.RclLocale;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Brief representation of a <code>ReportExecutionRequest</code>
 */
public class ReportExecutionRequestSummary extends AbstractReportInstanceSummary implements Serializable,
    ILogicalDeleteSupport {

  /** Commons logging hook. */
  private static final Log log = LogFactory.getLog( ReportExecutionRequestSummary.class );

  private static final long serialVersionUID = 1L;

  public static final String SORT_BY_RER_ID = "id"; //$NON-NLS-1$

  public static final String SORT_BY_NAME_ID = "hibernateReportProfileName"; //$NON-NLS-1$

  public static final String SORT_BY_STATUS_ID = "status"; //$NON-NLS-1$

  /**
   * SORT_BY_TIME_ID is a dotted property path into transitionTimes, reaching the created time that
   * getStartTime returns.
   */
  public static final String SORT_BY_TIME_ID = "transitionTimes.createdTime"; //$NON-NLS-1$

  public static final String SORT_BY_USER_ID = "userLogon"; //$NON-NLS-1$

  /**
   * Starts as an empty TransitionTimes so a freshly built summary can be read; setting it to null
   * makes getStartTime throw a NullPointerException, and getEndTime too once the status is
   * terminal.
   */
  private TransitionTimes transitionTimes = new TransitionTimes();

  /**
   * Defaults to INITIAL, which is not one of the terminal statuses getEndTime checks, so a new
   * summary has no end time and getFormattedEndTime shows "-".
   */
  private ReportExecutionStatusEnum status = ReportExecutionStatusEnum.INITIAL;

  private ReportExecutionTypeEnum type = ReportExecutionTypeEnum.INTERACTIVE;

  private Long parentFolderId;

  private Long executedFromFolderId;
  private String executedFromFolderName;

  private String formattedStartTime;

  private String formattedEndTime;

  private Integer numberOfErrors;

  /**
   * Holds the deleted flag, user and date; the delete methods below all forward to it, so it must
   * not be null when they are called.
   */
  private DefaultLogicalDeleteSupport logicalDeleteSupport = new DefaultLogicalDeleteSupport();

  // Default Constructor
  public ReportExecutionRequestSummary() {

  }

  /**
   * Constructor taking an id
   *
   * @param aRerId
   */
  public ReportExecutionRequestSummary( Long aRerId ) {
    super( aRerId );
  }

  public Long getReportExecutionRequestId() {
    return super.getReportExecutionRequestId();
  }

  public DefaultLogicalDeleteSupport getLogicalDeleteSupport() {

    return logicalDeleteSupport;

  }

  public void setLogicalDeleteSupport( DefaultLogicalDeleteSupport aLogicalDeleteSupport ) {

    logicalDeleteSupport = aLogicalDeleteSupport;

  }

  /**
   * Transient for JAXB so the enum object itself is not written; the status travels instead
   * through the getStatusAsString/setStatusAsString attribute pair.
   */
  @XmlTransient
  public ReportExecutionStatusEnum getStatus() {
    return status;
  }

  public void setStatus( ReportExecutionStatusEnum aStatus ) {
    status = aStatus;
  }

  @XmlAttribute
  public String getStatusAsString() {
    // Calls toString on status directly, so status must be non-null here.
    return status.toString();
  }

  public void setStatusAsString( String aStatus ) {

    status = ReportExecutionStatusEnum.parseFromName( aStatus );

  }

  @XmlTransient
  public ReportExecutionTypeEnum getType() {
    return type;
  }

  public void setType( ReportExecutionTypeEnum aType ) {
    type = aType;
  }

  /**
   * Same JAXB pattern as the status: the enum getter is transient and the type is written as this
   * string attribute, which needs a non-null type.
   */
  @XmlAttribute
  public String getTypeAsString() {
    return type.toString();
  }

  public void setTypeAsString( String aType ) {
    type = ReportExecutionTypeEnum.parseFromName( aType );
  }


  public TransitionTimes getTransitionTimes() {

    return transitionTimes;

  }

  public void setTransitionTimes( TransitionTimes aTransitionTimes ) {

    transitionTimes = aTransitionTimes;

  }

  public void setFormattedEndTime( String aFormattedEndTime ) {

    formattedEndTime = aFormattedEndTime;

  }

  public String getFormattedStartTime( RclLocale aRclLocale ) {

    // Builds a new formatter per call, with short date style and medium time style in the Java
    // locale of the given RclLocale, so no DateFormat instance is shared between calls or threads.
    DateFormat dateFormat =
        SimpleDateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM, aRclLocale.getJavaLocale() ); // $NON-NLS-1$

    // No fallback here, so unlike getFormattedEndTime any exception raised while formatting the
    // created time reaches the caller.
    return dateFormat.format( transitionTimes.getCreatedTime() );

  }

  public String getFormattedEndTime( RclLocale aRclLocale ) {

    try {

      // The end time depends on the status: a CANCELLED summary yields the cancelled time, while
      // an EXECUTING one yields null and so "-".
      Date endTime = getEndTime();

      if ( endTime == null ) {

        return "-"; //$NON-NLS-1$

      } else {

        DateFormat dateFormat =
            SimpleDateFormat.getDateTimeInstance( DateFormat.SHORT, DateFormat.MEDIUM, aRclLocale
                .getJavaLocale() ); // $NON-NLS-1$

        return dateFormat.format( endTime );

      }

    } catch ( Exception e ) {

      // Any exception during lookup or formatting is logged at debug level with the source RER id
      // and turned into the same "-" used for a missing end time, so callers cannot tell the two
      // cases apart.
      log.debug( "error parsing date for RER [" + super.getSourceRerId() + "], ex was [" + e.getMessage() + "]" ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

      return "-"; //$NON-NLS-1$

    }

  }

  /**
   * Return the start of this Rers execution
   */
  public Date getStartTime() {
    return transitionTimes.getCreatedTime();
  }

  /**
   * Return the End time of this RERS execution - all possible Terminal Statuses are parsed accordingly
   */
  public Date getEndTime() {

    // Only the four statuses that isFinalStatus accepts map to a timestamp, each reading its own
    // transition time; every other status returns null.
    if ( ReportExecutionStatusEnum.FINISHED.equals( status ) ) {

      return transitionTimes.getFinishedTime();

    } else if ( ReportExecutionStatusEnum.CANCELLED.equals( status ) ) {

      return transitionTimes.getCancelledTime();

    } else if ( ReportExecutionStatusEnum.FAILED.equals( status ) ) {

      return transitionTimes.getFailedTime();

    } else if ( ReportExecutionStatusEnum.INTERRUPTED.equals( status ) ) {

      return transitionTimes.getInterruptedTime();

    } else {

      return null;

    }

  }

  public Long getParentFolderId() {
    return parentFolderId;
  }

  public void setParentFolderId( Long aParentFolderId ) {
    parentFolderId = aParentFolderId;
  }


  public Integer getNumberOfErrors() {
    return numberOfErrors;
  }

  public void setNumberOfErrors( Integer aNumberOfErrors ) {
    numberOfErrors = aNumberOfErrors;
  }

  public Long getExecutedFromFolderId() {
    return executedFromFolderId;
  }

  public void setExecutedFromFolderId( Long aExecutedFromFolderId ) {
    executedFromFolderId = aExecutedFromFolderId;
  }

  public String getExecutedFromFolderName() {
    return executedFromFolderName;
  }

  public void setExecutedFromFolderName( String aExecutedFromFolderName ) {
    executedFromFolderName = aExecutedFromFolderName;
  }

  public String getDeletedBy() {
    return logicalDeleteSupport.getDeletedBy();
  }

  public Date getDeletedOn() {
    return logicalDeleteSupport.getDeletedOn();
  }

  public boolean isDeleted() {
    return logicalDeleteSupport.isDeleted();
  }

  public void markAsDeleted( String aUserId ) {

    logicalDeleteSupport.markAsDeleted( aUserId );

  }

  public void markAsDeleted( String aUserId, Date aDate ) {

    logicalDeleteSupport.markAsDeleted( aUserId, aDate );

  }

  public void setDeleted( boolean aDeleted ) {

    logicalDeleteSupport.setDeleted( aDeleted );

  }

  public void setDeletedBy( String aDeletedBy ) {

    logicalDeleteSupport.setDeletedBy( aDeletedBy );

  }

  public void setDeletedOn( Date aDeletedOn ) {

    logicalDeleteSupport.setDeletedOn( aDeletedOn );

  }


  /**
   * Requires an instance of this class, an equal superclass part, and null-safe equal status,
   * transition times and type; folder ids, folder name, error count and delete state are not
   * compared.
   */
  public boolean equals( Object anObject ) {
    if ( this == anObject )
      return true;
    if ( !( anObject instanceof ReportExecutionRequestSummary ) )
      return false;
    if ( !super.equals( anObject ) )
      return false;
    final ReportExecutionRequestSummary reportExecutionRequestSummary = ( ReportExecutionRequestSummary ) anObject;
    if ( status != null ? !status.equals( reportExecutionRequestSummary.status )
        : reportExecutionRequestSummary.status != null )
      return false;
    if ( transitionTimes != null ? !transitionTimes.equals( reportExecutionRequestSummary.transitionTimes )
        : reportExecutionRequestSummary.transitionTimes != null )
      return false;
    if ( type != null ? !type.equals( reportExecutionRequestSummary.type )
        : reportExecutionRequestSummary.type != null )
      return false;
    return true;
  }

  /**
   * Combines the superclass hash with the same three fields equals compares, multiplying by 29 at
   * each step and adding 0 for a null field.
   */
  public int hashCode() {
    int result;
    result = super.hashCode();
    result = 29 * result + ( transitionTimes != null ? transitionTimes.hashCode() : 0 );
    result = 29 * result + ( status != null ? status.hashCode() : 0 );
    result = 29 * result + ( type != null ? type.hashCode() : 0 );
    return result;
  }

}
