package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.enums.ValuedEnum;

/**
 * Enumeration of the possible execution statuses a ReportSpec can be in.
 */
@XmlJavaTypeAdapter( EnumerationAdapter.class )
public class ReportExecutionStatusEnum extends AbstractEnum {

  /**
   * Int values are compared in SQL by NOT_IN_FINAL_STATE, so existing values must not be
   * renumbered. That fragment expands to " status_enum <> 1000 and status_enum <> 1100 and status_enum >= 0",
   * which excludes FINISHED (1000), INTERRUPTED (1100), FAILED (-1) and CANCELLED (-2).
   */
  private static final long serialVersionUID = 1L;

  /**
   * When the request is first received, it is in this status. Nothing has been done at this point, except for
   * initialization of the status information.
   */
  public static final ReportExecutionStatusEnum INITIAL = new ReportExecutionStatusEnum( "INITIAL", 0,
      "rcl.rese.initial" ); //$NON-NLS-1$ //$NON-NLS-2$ // $NON-NLS-3$

  /**
   * The report execution has been added to the execution stack.
   */
  public static final ReportExecutionStatusEnum PENDING_PRE_EXECUTION = new ReportExecutionStatusEnum(
      "PENDING_PRE_EXECUTION", 1, //$NON-NLS-1$
      "rcl.rese.pendingPreExecution" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * Assignment of fragments, etc. is occurring in this status.
   */
  public static final ReportExecutionStatusEnum PRE_EXECUTION = new ReportExecutionStatusEnum( "PRE_EXECUTION", 2, //$NON-NLS-1$
      "rcl.rese.preExecution" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * The report execution has been added to the execution stack.
   */
  public static final ReportExecutionStatusEnum PENDING_EXECUTION = new ReportExecutionStatusEnum(
      "PENDING_EXECUTION", 3, //$NON-NLS-1$
      "rcl.rese.pendingExecution" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * In this status, the rql is being generated and + or fragments are being applied.
   */
  public static final ReportExecutionStatusEnum EXECUTING = new ReportExecutionStatusEnum( "EXECUTING", 4, //$NON-NLS-1$
      "rcl.rese.executing" ); //$NON-NLS-1$// $NON-NLS-2$

  /**
   * Waiting for the RPT to indicate that it is ready for download. Note that the status will only reach this point IF
   * the case where the RPT will indicate that it is ready and the Status poll has secured the RER
   */
  public static final ReportExecutionStatusEnum PENDING_DOWNLOAD = new ReportExecutionStatusEnum( "PENDING_DOWNLOAD", //$NON-NLS-1$
      5, "rcl.rese.pendingDownload" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * During this status, the various outputs are downloaded and handed off to the Output Manager pool
   */
  public static final ReportExecutionStatusEnum DOWNLOADING_OUTPUTS = new ReportExecutionStatusEnum(
      "DOWNLOADING_OUTPUTS", 6, "rcl.rese.downloadingOutputs" ); //$NON-NLS-1$ // $NON-NLS-2$ //$NON-NLS-3$

  /**
   * Waiting for the post execution to begin
   */
  public static final ReportExecutionStatusEnum PENDING_POST_EXECUTION = new ReportExecutionStatusEnum(
      "PENDING_POST_EXECUTION", //$NON-NLS-1$
      7, "rcl.rese.pendingPostExecution" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * The renderEngine is being invoked and status notifications are occurring during this period.
   */
  public static final ReportExecutionStatusEnum POST_EXECUTION = new ReportExecutionStatusEnum( "POST_EXECUTION", 8, //$NON-NLS-1$
      "rcl.rese.postExecution" ); //$NON-NLS-1$ // $NON-NLS-2$

  /**
   * Output(s) for this report are available for consumption by the client.
   */
  public static final ReportExecutionStatusEnum OUTPUT_AVAILABLE = new ReportExecutionStatusEnum( "OUTPUT_AVAILABLE", 9, //$NON-NLS-1$
      "rcl.rese.outputAvailable" ); //$NON-NLS-1$// $NON-NLS-2$

  /**
   * ReportExecution has reached the end of its requests processing.
   */
  public static final ReportExecutionStatusEnum FINISHED = new ReportExecutionStatusEnum( "FINISHED", 1000, //$NON-NLS-1$
      "rcl.rese.finished" ); //$NON-NLS-1$// $NON-NLS-2$

  /**
   * The execution then next step cant be achieved for any reason. - all previous steps were ok, but something bad
   * happened while the execution was running
   */
  public static final ReportExecutionStatusEnum INTERRUPTED = new ReportExecutionStatusEnum( "INTERRUPTED", 1100, //$NON-NLS-1$
      "rcl.rese.interrupted" ); //$NON-NLS-1$// $NON-NLS-2$

  /**
   * The execution failed, as some step was incorrectly processed - all or some of the steps were not ok
   */
  public static final ReportExecutionStatusEnum FAILED = new ReportExecutionStatusEnum( "FAILED", -1, //$NON-NLS-1$
      "rcl.rese.failed" ); //$NON-NLS-1$// $NON-NLS-2$

  /**
   * Reporting from the RPT Service was cancelled.
   */
  public static final ReportExecutionStatusEnum CANCELLED = new ReportExecutionStatusEnum( "CANCELLED", -2, //$NON-NLS-1$
      "rcl.rese.cancelled" ); //$NON-NLS-1$// $NON-NLS-2$


  /**
   * A SQL 'not in final status' fragment.
   */
  public static final String NOT_IN_FINAL_STATE =
    " status_enum <> " + FINISHED.getValue() + " and status_enum <> " + INTERRUPTED.getValue() //$NON-NLS-1$ //$NON-NLS-2$
        + " and status_enum >= 0"; //$NON-NLS-1$

  private String displayProperty;

  // Constructor
  public ReportExecutionStatusEnum( String aName, int aIntValue, String aDisplayProperty ) {
    super( aName, aIntValue );
    // displayProperty is a resource key, not display text; getJsReportStatusEnums resolves it
    // through applicationResources.
    displayProperty = aDisplayProperty;
  }

  /**
   * Factory method to retrieve a ReportExecutionStatusEnum by its int based value.
   */
  public static ReportExecutionStatusEnum getReportExecutionStatusEnum( int anIntValue ) {
    // Commons-lang returns null when no constant of this class has the value. The cast goes
    // through Object only to satisfy the compiler.
    return ( ReportExecutionStatusEnum ) ( Object ) ValuedEnum.getEnum( ReportExecutionStatusEnum.class, anIntValue );
  }

  public String getDisplayProperty() {
    return displayProperty;
  }


  /**
   * Returns the List of allowed values for this enum
   */
  public static List getAllowedValues() {
    // Commons-lang lists the constants in declaration order, so the generated script runs from
    // INITIAL to CANCELLED.
    return ValuedEnum.getEnumList( ReportExecutionStatusEnum.class );
  }

  /**
   * Returns a JS object representing this enum (all options parsed to JS)
   */
  public static String toJsObject() {
    // INITIAL is only a handle for the inherited instance helpers; the result covers every
    // constant, as with parseFromName and parseFromValue below.
    return INITIAL.getDefaultJsObject();
  }

  /**
   * Convenience method to retrieve a ReportExecutionStatusEnum by its name.
   */
  public static ReportExecutionStatusEnum parseFromName( String aName ) {
    return ( ReportExecutionStatusEnum ) INITIAL.defaultParseFromName( aName );
  }


  /**
   * Convenience method to retrieve a ReportExecutionStatusEnum by its value.
   */
  public static ReportExecutionStatusEnum parseFromValue( int aValue ) {
    return ( ReportExecutionStatusEnum ) INITIAL.defaultParseFromValue( aValue );
  }


  /**
   * Convenience method for retrieving whether a status is a terminal failure.
   */
  public boolean isUnsuccessfulStatus() {

    // Failures are matched by constant, not by sign of value: FAILED and CANCELLED are negative
    // but INTERRUPTED is 1100.
    return ( equals( FAILED ) || equals( CANCELLED ) || equals( INTERRUPTED ) );

  }


  /**
   * Convenience method for retrieving whether a status is a terminal status.
   */
  public boolean isFinalStatus() {

    // OUTPUT_AVAILABLE (9) is not final. Adding a terminal status means updating this,
    // isUnsuccessfulStatus and getEndTime in ReportExecutionRequestSummary.
    return ( isUnsuccessfulStatus() || equals( FINISHED ) );

  }


  /**
   * Convenience method for determining if the status is FINISHED, versus a final error.
   */
  public boolean isFinished() {

    return equals( FINISHED );

  }


  public static String getJsReportStatusEnums() {

    // 1024 is only the initial capacity; the buffer grows as needed.
    StringBuffer js = new StringBuffer( 1024 );

    List allowedValues = getAllowedValues();

    js.append( "var rerStatusStrings = new Object();" ); //$NON-NLS-1$

    ReportExecutionStatusEnum eachEnum = null;

    for ( Iterator itor = allowedValues.iterator(); itor.hasNext(); ) {

      eachEnum = ( ReportExecutionStatusEnum ) itor.next();

      // Keys by int value, not name. For FINISHED this emits rerStatusStrings['1000'] =
      // applicationResources.getProperty("rcl.rese.finished"); so applicationResources must
      // already exist in the page's script scope.
      js.append( "rerStatusStrings['" + eachEnum.getValue() + "'] = applicationResources.getProperty(\"" //$NON-NLS-1$ //$NON-NLS-2$
          + eachEnum.getDisplayProperty() + "\");\n" ); //$NON-NLS-1$

    }

    return js.toString();

  }

}
