package com.zennoza.rcl.core;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.security.RclAuthentication;
import org.json.JSONObject;

import java.io.Serializable;

import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Stores a stale cache of datatype and sort information for an actual querydataitem in the report.  The
 * expression is used as the matching criteria to find the actual  datatype from the column metadata.
 */
public class ReportDataItemMetaData implements Serializable
{

  private static final Log log = LogFactory.getLog( ReportDataItemMetaData.class );

  /**
   * setExpression stores this value in place of any expression that is too long; the single quotes
   * are part of the string.
   */
  public static final String EXCEEDS_SIZE_LIMIT_EXPRESSION = "'exceeds size limit'";

  /**
   * setExpression checks this limit. A 3998-character expression is kept, and one of 3999
   * characters or more is replaced.
   */
  public static final int EXPRESSION_MAX_SIZE = 3999;

  private Long id;
  private String name;
  private String expression; // here so we can match with the column metadata
  private ReportQueryMetaData reportQueryMetadata;
  /**
   * This starts as NONE, so it becomes null only when a setter or mergeInManualEdits stores null;
   * toJSONObject treats null as a signal to look the hint up in package metadata.
   */
  private PickParamValueHintEnum pickValueParamHint = PickParamValueHintEnum.NONE; // defaults to NONE
  private String dataType;                                                         // data type as reported by cogno's meta data
  private Long customerDataType;
  private Long customerDataTypeModifer;
  private boolean rowLevelSecurityApplies;
  private String displayValueRef;
  private boolean hasBeenManuallyEdited; // set once the user has manually edited this meta data
  private boolean supportsRuntimeFilters = true; // last known state of runtime filter support for the underlying query element, defaults to true
  private boolean isVisibleInReport; // use to determine if the item is visible in the report or not.

  /** Determine if item is visible in report UI */
  public static final Predicate isVisiblePredicate = new Predicate( )
  {
    // Expects ReportDataItemMetaData elements; passing any other object makes the cast throw
    // ClassCastException.
    public boolean evaluate( Object anObject )
    {
      return ( (ReportDataItemMetaData) anObject ).isVisibleInReport( );
    }
  };


  /**
   * Leaves the field defaults in place: hint NONE, runtime filters supported, not visible, not
   * manually edited, and every reference null.
   */
  public ReportDataItemMetaData( )
  {
  }

  public ReportDataItemMetaData( ReportQueryMetaData aReportQueryMetadata )
  {
    // Links the item to its owning query metadata, which toJSONObject follows to find the package
    // path.
    reportQueryMetadata = aReportQueryMetadata;
  }

  public Long getId( )
  {
    return id;
  }

  public void setId( Long aId )
  {
    id = aId;
  }

  public ReportQueryMetaData getReportQueryMetadata( )
  {
    return reportQueryMetadata;
  }

  public void setReportQueryMetadata( ReportQueryMetaData aReportQueryMetadata )
  {
    reportQueryMetadata = aReportQueryMetadata;
  }

  public String getName( )
  {
    return name;
  }

  public void setName( String aName )
  {
    name = aName;
  }

  public String getDataType( )
  {
    return dataType;
  }

  public void setDataType( String aDataType )
  {
    dataType = aDataType;
  }

  public String getExpression( )
  {
    return expression;
  }

  /**
   * If expression is at least EXPRESSION_MAX_SIZE long, then the expression is changed to {@link #EXCEEDS_SIZE_LIMIT_EXPRESSION}
   */
  public void setExpression( String aExpression )
  {
    if( aExpression != null && aExpression.length( ) >= EXPRESSION_MAX_SIZE )
    {
      this.expression = EXCEEDS_SIZE_LIMIT_EXPRESSION;

      // The warning logs the whole rejected expression, which can be thousands of characters long.
      log.warn( "expression was too long to fit into column of size [" + EXPRESSION_MAX_SIZE + "], its been set to this instead [" + expression + "].   The expression which was too large was [" + aExpression.length( ) + "] bytes : \n\n" +
          aExpression + "\n\n"
      );
    }
    else
    {
      this.expression = aExpression;
    }
  }

  public boolean isSupportsRuntimeFilters( )
  {
    return supportsRuntimeFilters;
  }

  public void setSupportsRuntimeFilters( boolean aSupportsRuntimeFilters )
  {
    supportsRuntimeFilters = aSupportsRuntimeFilters;
  }

  public Long getCustomerDataType( )
  {
    return customerDataType;
  }

  public void setCustomerDataType( Long aCustomerDataType )
  {
    customerDataType = aCustomerDataType;
  }

  public Long getCustomerDataTypeModifer( )
  {
    return customerDataTypeModifer;
  }

  public void setCustomerDataTypeModifer( Long aCustomerDataTypeModifer )
  {
    customerDataTypeModifer = aCustomerDataTypeModifer;
  }

  public boolean isRowLevelSecurityApplies( )
  {
    return rowLevelSecurityApplies;
  }

  public void setRowLevelSecurityApplies( boolean aRowLevelSecurityApplies )
  {
    rowLevelSecurityApplies = aRowLevelSecurityApplies;
  }

  public PickParamValueHintEnum getPickValueParamHint( )
  {
    return pickValueParamHint;
  }

  public void setPickValueParamHint( PickParamValueHintEnum aPickValueParamHint )
  {
    pickValueParamHint = aPickValueParamHint;
  }

  public String getDisplayValueRef( )
  {
    return displayValueRef;
  }

  public void setDisplayValueRef( String aDisplayValueRef )
  {
    displayValueRef = aDisplayValueRef;
  }

  public boolean isVisibleInReport( )
  {
    return isVisibleInReport;
  }

  public void setVisibleInReport( boolean aVisibleInReport )
  {
    isVisibleInReport = aVisibleInReport;
  }

  public boolean getHasBeenManuallyEdited( )
  {
    return hasBeenManuallyEdited;
  }

  public void setHasBeenManuallyEdited( boolean aHasBeenManuallyEdited )
  {
    hasBeenManuallyEdited = aHasBeenManuallyEdited;
  }

  /**
   * Initialize the name, expression, visibility and data type of this item from the queryDataItem.  This is not
   * meant to allow merging of data .. its meant to initiate from what is in the XML representation of the dataItem
   */
  public void initializeFromQueryDataItem( QueryDataItem aQueryDataItem, String aDataType )
  {
    // The expression goes through setExpression so the size limit applies. The id, the query link
    // and the manually editable fields stay as they were.
    this.name = aQueryDataItem.getName( );
    this.setExpression( aQueryDataItem.getExpression( ) );
    this.isVisibleInReport = aQueryDataItem.isVisible( );
    this.dataType = aDataType;
  }

  /**
   * We want to aggregate our object state, combining what is in the current "stale" meta data with what has been
   * manually edited by the users previously.  If the given item has been manually edited, its editable
   * properties are copied over and this item is marked as manually edited as well.
   */
  public void mergeInManualEdits( ReportDataItemMetaData aRhs )
  {
    if( aRhs == null )
    {
      return;
    }

    // Only an edited source is merged; otherwise this item keeps all its current values, including
    // its own manual-edit flag.
    if( !aRhs.hasBeenManuallyEdited )
    {
      // nothing to do since they haven't manually edited anything
      return;
    }

    // The flag is set here so that the merged item also counts as edited, and a later merge from
    // it carries the same edits forward.
    this.hasBeenManuallyEdited = true;

    // now pick up the editable properties
    this.rowLevelSecurityApplies = aRhs.rowLevelSecurityApplies;
    // Name, expression, visibility, id and query link are not copied, so the freshly initialized
    // values survive while the user's settings override the rest.
    this.customerDataType = aRhs.customerDataType;
    this.customerDataTypeModifer = aRhs.customerDataTypeModifer;
    this.displayValueRef = aRhs.displayValueRef;
    this.pickValueParamHint = aRhs.pickValueParamHint;
    this.supportsRuntimeFilters = aRhs.supportsRuntimeFilters;
    // The data type also comes from the edited item, replacing the type set by
    // initializeFromQueryDataItem.
    this.dataType = aRhs.dataType;
  }

  public Element toDomElement( Branch aParent )
  {
    // Writes the name and the editable settings only; expression, dataType and visibility are not
    // written. paramValueHint is written as the enum's numeric value, not its name.
    Element dataItemMd = aParent.addElement( "dataItemMd" ).addAttribute( "name", getName( ) )
        .addAttribute( "rowLevelSec", Boolean.toString( this.rowLevelSecurityApplies ) )
        .addAttribute( "supportsRtf", Boolean.toString( this.supportsRuntimeFilters ) )
        .addAttribute( "manualEdit", Boolean.toString( this.hasBeenManuallyEdited ) )
        .addAttribute( "paramValueHint", Integer.toString( this.pickValueParamHint.getValue( ) ) )
    ;
    // Each optional attribute is added only when its field is non-null, so a null value produces
    // no attribute.
    if( this.customerDataType != null )
    {
      dataItemMd.addAttribute( "cdt", this.customerDataType.toString( ) );
    }
    if( this.customerDataTypeModifer != null )
    {
      dataItemMd.addAttribute( "cdtm", this.customerDataTypeModifer.toString( ) );
    }
    if( this.displayValueRef != null )
    {
      dataItemMd.addAttribute( "displayValueRef", this.displayValueRef );
    }

    return dataItemMd;
  }

  @Override
  public boolean equals( Object aRhs )
  {
    if( this == aRhs )
    {
      return true;
    }
    if( aRhs == null || !( aRhs instanceof ReportDataItemMetaData ) )
    {
      return false;
    }

    ReportDataItemMetaData that = (ReportDataItemMetaData) aRhs;

    // Equality covers the name, expression, data type and editable settings. The id, the owning
    // query metadata, the manual-edit flag and visibility are ignored, so items that belong to
    // different queries can still be equal.
    if( rowLevelSecurityApplies != that.rowLevelSecurityApplies )
    {
      return false;
    }
    if( supportsRuntimeFilters != that.supportsRuntimeFilters )
    {
      return false;
    }
    if( customerDataType != null ? !customerDataType.equals( that.customerDataType ) : that.customerDataType != null )
    {
      return false;
    }
    if( customerDataTypeModifer != null ? !customerDataTypeModifer.equals( that.customerDataTypeModifer ) : that.customerDataTypeModifer != null )
    {
      return false;
    }
    if( dataType != null ? !dataType.equals( that.dataType ) : that.dataType != null )
    {
      return false;
    }
    if( displayValueRef != null ? !displayValueRef.equals( that.displayValueRef ) : that.displayValueRef != null )
    {
      return false;
    }
    if( expression != null ? !expression.equals( that.expression ) : that.expression != null )
    {
      return false;
    }
    if( name != null ? !name.equals( that.name ) : that.name != null )
    {
      return false;
    }
    if( pickValueParamHint != null ? !pickValueParamHint.equals( that.pickValueParamHint ) : that.pickValueParamHint != null )
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode( )
  {
    // Hashes exactly the fields that equals compares, using 31 as the multiplier; the extra 31 *
    // on name only scales the first term.
    int result = 31 * ( name != null ? name.hashCode( ) : 0 );
    result = 31 * result + ( expression != null ? expression.hashCode( ) : 0 );
    result = 31 * result + ( pickValueParamHint != null ? pickValueParamHint.hashCode( ) : 0 );
    result = 31 * result + ( dataType != null ? dataType.hashCode( ) : 0 );
    result = 31 * result + ( customerDataType != null ? customerDataType.hashCode( ) : 0 );
    result = 31 * result + ( customerDataTypeModifer != null ? customerDataTypeModifer.hashCode( ) : 0 );
    result = 31 * result + ( rowLevelSecurityApplies ? 1 : 0 );
    result = 31 * result + ( displayValueRef != null ? displayValueRef.hashCode( ) : 0 );
    result = 31 * result + ( supportsRuntimeFilters ? 1 : 0 );
    return result;
  }


  /**
   * Passes on any exception from the JSON calls or the metadata lookups; the
   * cognosConfigurationService bean must resolve in the application context.
   */
  public JSONObject toJSONObject( ) throws Exception
  {
    JSONObject jsonObject = new JSONObject( );
    jsonObject.put( "name", getName( ) );
    jsonObject.put( "expression", getExpression( ) );

    String dataType;
    boolean supportsValuePicker = false;
    // Only xs:string items can support a value picker; every other branch leaves
    // supportsValuePicker false.
    if( "xs:string".equals( getDataType( ) ) )
    {
      dataType = "STRING";

      // The Cognos instance is chosen from the default configuration, and it supplies the
      // credentials for the package metadata lookup below.
      ICognosConfigurationService cognosConfigService = (ICognosConfigurationService) AbstractRclAppContext.getAppContext( ).getBean( "cognosConfigurationService" );
      ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration( ).chooseCognosInstance( );
      
      if( getPickValueParamHint( ) == null )
      {
        // With no stored hint, the package metadata comes from ReferenceDataCache, using the
        // routing credentials, the package path of the owning report and the locale of the current
        // thread's session. This path needs reportQueryMetadata and its report metadata to be set,
        // and a current thread identity to exist.
        PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance( ).getPackageMetaData( routingDecision.getCrnSettingsAndServiceAccountCredentials( ), getReportQueryMetadata( ).getReportMetadata( ).getPackagePath( ), RclAuthentication.getCurrentThreadIdentity( ).getRclSessionContext( ).getRclLocale( ).getJavaLocale( ) );
        // The expression serves as the node ref. Only a QueryItem node can produce a hint; a
        // missing node or any other node type leaves the picker off.
        IPackageMetaDataNode packageMdNode = crnPackageMetaData.getNodeByRef( getExpression( ) );
        if( packageMdNode != null && packageMdNode instanceof QueryItem )
        {
          QueryItemMetaData queryItemMetaData = QueryItemMetaData.retrieveFromQueryItem( (QueryItem) packageMdNode );
          if( queryItemMetaData != null )
          {
            supportsValuePicker = PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals( queryItemMetaData.getPickValueParamHint( ) );
          }
        }
      }
      else
      {
        // A stored hint decides the flag directly: only SHOW_DISTINCT_VALUES turns the picker on,
        // so NONE gives false.
        supportsValuePicker = PickParamValueHintEnum.SHOW_DISTINCT_VALUES.equals( getPickValueParamHint( ) );
      }
    }
    else if( "xs:dateTime".equals( getDataType( ) ) || "xs:date".equals( getDataType( ) ) )
    {
      // Both xs:dateTime and xs:date map to DATETIME.
      dataType = "DATETIME";
    }
    else if( "unknown".equals( this.getDataType( ) ) )
    {
      dataType = "STRING"; // unknown types are treated as strings
    }
    else
    {
      // Any other value, including a null dataType or another XML type such as xs:boolean, is
      // reported as NUMBER.
      dataType = "NUMBER";
    }
    jsonObject.put( "dataType", dataType );
    jsonObject.put( "supportsValuePicker", supportsValuePicker );
    return jsonObject;
  }


}
