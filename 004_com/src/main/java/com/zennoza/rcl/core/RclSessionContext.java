package com.zennoza.rcl.core;

import com.zennoza.rcl.core.xml.ReportExecutionInputsXmlParser;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.Serializable;
import java.util.TimeZone;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Use to represent the session context in which the report should be run.  This includes the local parameter values which can only be
 * determined at the session level, like the RclLocale and the TimeZone, as well as a set of session level report parameters.
 * <p/>
 * Use getRclLocale( ).getJavaLocale( ) to get the session locale.
 * And use getTimeZone to put it into the local time context of the user.
 *
 */
public class RclSessionContext implements Serializable
{
  /**
   * The class keeps its parameters in one of three forms: the live parameter set, unparsed XML
   * waiting to be parsed, or cached XML of the live set. ensureReconstituted is what moves between
   * them.
   */
  @XmlTransient
  private static final Log log = LogFactory.getLog( RclSessionContext.class );

  @XmlTransient
  private RclLocale rclLocale;
  @XmlTransient
  private String timeZoneId;
  @XmlTransient
  private ReportParameterSet sessionReportParameters;

  // unparsed xml form of the session parameters, only parsed lazily when the parameters are actually needed
  @XmlTransient
  private String unparsedSessionReportParamtersXml;

  // one time cache of xml representation of current sessionReportParameters object ( so marshaling doesn't happen over and over )
  private String cachedSessionReportParamtersXml;

  /**
   * Uses the system default locale. The time zone id stays unset and the parameters stay null
   * until reconstituted.
   */
  public RclSessionContext()
  {
    rclLocale = RclLocaleCache.getSystemDefaultLocale( );
  }

  public RclSessionContext( RclLocale aRclLocale, TimeZone aTimeZone ) throws IllegalArgumentException
  {
    this( aRclLocale, aTimeZone, new ReportParameterSet( ) );
  }

  public RclSessionContext( RclLocale aRclLocale, TimeZone aTimeZone, ReportParameterSet aSessionReportParameters )
  {
    setRclLocale( aRclLocale );
    setTimeZone( aTimeZone );
    setSessionReportParameters( aSessionReportParameters );
  }

  public RclLocale getRclLocale( )
  {
    return rclLocale;
  }

  public void setRclLocale( RclLocale aRclLocale )
  {
    Validate.notNull( aRclLocale, "aRclLocale can not be null" );
    rclLocale = aRclLocale;
  }

  @XmlTransient
  public TimeZone getTimeZone( )
  {
    // Builds a TimeZone from the stored id on each call; TimeZone.getTimeZone returns GMT for an
    // unrecognised id.
    return TimeZone.getTimeZone( timeZoneId );
  }

  public void setTimeZone( TimeZone aTimeZone ) throws IllegalArgumentException
  {
    Validate.notNull( aTimeZone, "aTimeZone can not be null" );
    // Only the id is kept, so equals and hashCode compare time zones by id.
    timeZoneId = aTimeZone.getID( );
  }

  public String getTimeZoneId( )
  {
    return timeZoneId;
  }

  public void setTimeZoneId( String aTimeZoneId ) throws IllegalArgumentException
  {
    Validate.notNull( aTimeZoneId, "aTimeZoneId can not be null" );
    timeZoneId = aTimeZoneId;
  }

  public ReportParameterSet getSessionReportParameters( )
  {
    ensureReconstituted( );

    return sessionReportParameters;
  }

  public void setSessionReportParameters( ReportParameterSet aSessionReportParameters )
  {
    // Reconstitute first, or pending unparsed XML would later be parsed over the value set here.
    ensureReconstituted( );

    // Null is accepted here; the next ensureReconstituted turns it into an empty set.
    this.sessionReportParameters = aSessionReportParameters;
  }

  @XmlTransient
  public String getSessionReportParametersAsXml( )
  {
    // Pending unparsed XML is returned as it is, without a parse, and takes priority over the
    // cache.
    if( unparsedSessionReportParamtersXml != null )
    {
      return unparsedSessionReportParamtersXml;
    }
    if( cachedSessionReportParamtersXml != null )
    {
      return cachedSessionReportParamtersXml;
    }
    StopWatch stopWatch = new StopWatch( );
    stopWatch.start( );

    Document domDocument = DocumentHelper.createDocument( );
    toDomElement( domDocument );
    cachedSessionReportParamtersXml = domDocument.asXML( );

    stopWatch.stop( );
    if( log.isDebugEnabled( ) )
    {
      log.debug( "took [" + stopWatch.toString( ) + "] to convert rei -> xml for instance [" + System.identityHashCode( this ) + "]" );
    }

    return cachedSessionReportParamtersXml;
  }

  /**
   * Only stores the string. It replaces the current parameters the next time they are read, set,
   * compared or marshalled.
   */
  public void setSessionReportParametersAsXml( String anUnparsedSessionParamtersXml )
  {
    unparsedSessionReportParamtersXml = anUnparsedSessionParamtersXml;
  }


  public Element toDomElement( Branch aParent )
  {
    // careful, make sure that sessionReportParamaters is reconstituted so that it marshals correctly
    ensureReconstituted( );

    Element sessionParametersElement = aParent.addElement( "sessionReportParameters" ).addAttribute( "version", "2618" );
    sessionReportParameters.toDomElement( sessionParametersElement );
    return sessionParametersElement;
  }

  /**
   * If report parameters are still in unparsed xml form, then lazily reconstitute them.
   */
  public void ensureReconstituted( )
  {
    // Cleared on every call because getSessionReportParameters returns the live set, which the
    // caller may change. A cached XML string could then be stale, so equals, hashCode and toString
    // also drop it.
    cachedSessionReportParamtersXml = null;

    if( unparsedSessionReportParamtersXml != null )
    {

      // The unparsed XML is cleared before parsing, so it is parsed at most once. A parse that
      // throws is not retried on the next call.
      String xml = unparsedSessionReportParamtersXml;
      unparsedSessionReportParamtersXml = null;

      if( log.isDebugEnabled( ) )
      {
        log.debug( "*** lazily creating sessionReportParamters from its XML representation :\n\n" + xml + "\n\n..." );
      }

      ReportExecutionInputs tempReportExecutionInputs = new ReportExecutionInputs( );
      new ReportExecutionInputsXmlParser( ).parse( xml, tempReportExecutionInputs );
      sessionReportParameters = tempReportExecutionInputs.getParameterSet( );
    }

    if( sessionReportParameters == null )
    {
      sessionReportParameters = new ReportParameterSet( );
    }
  }

  /**
   * Add in any and all session level parameters that are not already represented by parameters in the existing param set.
   */
  public void augmentParamSetWithSessionLevelParams( ReportParameterSet anExistingParamSet )
  {
    // Reconstitutes first, so parameters held only as unparsed XML are parsed and added too.
    ensureReconstituted( );

    if( sessionReportParameters == null )
    {
      return;
    }

    if( anExistingParamSet == null )
    {
      return;
    }

    for( Object o : sessionReportParameters.getParameters( ) )
    {
      IReportParameter eachSessionParam = (IReportParameter) o;

      // Parameters already in the given set win by name; only session parameters with new names
      // are added.
      if( anExistingParamSet.hasParameter( eachSessionParam.getName( ) ) )
      {
        continue;
      }
      else
      {
        log.debug( "adding session parameter [" + eachSessionParam.getName( ) + "] to existing paramSet..." );
        anExistingParamSet.addParameter( eachSessionParam );
      }
    }
  }

  @Override
  public boolean equals( Object anObject )
  {
    if( this == anObject )
    {
      return true;
    }
    if( anObject == null || getClass( ) != anObject.getClass( ) )
    {
      return false;
    }

    RclSessionContext that = (RclSessionContext) anObject;

    //ensure that both params sets are reconstituted, this won't happen by default 
    ensureReconstituted( );
    // Both sides are reconstituted before comparing, so two contexts compare equal whether their
    // parameters came as XML or as objects.
    that.ensureReconstituted( );

    if( rclLocale != null ? !rclLocale.equals( that.rclLocale ) : that.rclLocale != null )
    {
      return false;
    }
    if( timeZoneId != null ? !timeZoneId.equals( that.timeZoneId ) : that.timeZoneId != null )
    {
      return false;
    }
    if( sessionReportParameters != null ? !sessionReportParameters.equals( that.sessionReportParameters ) : that.sessionReportParameters != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode( )
  {
    ensureReconstituted( );

    int result = rclLocale != null ? rclLocale.hashCode( ) : 0;
    result = 29 * result + ( timeZoneId != null ? timeZoneId.hashCode( ) : 0 );
    result = 29 * result + ( sessionReportParameters != null ? sessionReportParameters.hashCode( ) : 0 );
    return result;
  }

  @Override
  public String toString( )
  {
    ensureReconstituted( );
    return "RclSessionContext{" +
        "rclLocale=" + ( rclLocale != null ? rclLocale.getDisplayName( ) : "null" ) +
        ", timeZone=" + ( timeZoneId != null ? timeZoneId : "null" ) +
        ", sessionReportParameters=" + ( sessionReportParameters != null ? sessionReportParameters.toString( ) : "null" ) +
        "}";
  }
}
