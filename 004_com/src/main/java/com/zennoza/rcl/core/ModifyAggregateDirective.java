package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.config.EnumerationAdapter;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;
import com.zennoza.rcl.transformation.StringValuedEnum;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class ModifyAggregateDirective extends AbstractContentDirective
{
    /**
     * Each value string equals the constant's name, matching SUMMARY_LOCATION_TOP and
     * SUMMARY_LOCATION_BOTTOM.
     */
    public static enum SummaryLocation implements StringValuedEnum
    {
        BOTTOM ("BOTTOM"),
        TOP ("TOP")
        ;

        private final String value;

        SummaryLocation(String aValue)
        {
            this.value = aValue;
        }

        public String getValue()
        {
            return this.value;
        }
    }

    private static final Log log = LogFactory.getLog( ModifyAggregateDirective.class );

    /**
     * String forms taken by the six-argument constructor; only an exact "TOP" selects
     * SummaryLocation.TOP.
     */
    public static final String SUMMARY_LOCATION_TOP = "TOP";
    public static final String SUMMARY_LOCATION_BOTTOM = "BOTTOM";


    private String containerXPath;
    private String refItemName;
    private AggregateFunctionEnum refItemAggregateFunction;
    private boolean includeInSummary;
    /**
     * Defaults to BOTTOM, which the no-argument and four-argument constructors leave in place.
     */
    private SummaryLocation summaryLocation = SummaryLocation.BOTTOM;
    private AggregateFunctionEnum summaryAggregateFunction;

    public ModifyAggregateDirective()
    {
    }

    public ModifyAggregateDirective( String aContainerXPath, String aRefItemName, AggregateFunctionEnum aRefItemAggregateFunction )
    {
        // Defaults: the item is included in a bottom summary using AGGREGATE_FUNCTION.
        this( aContainerXPath, aRefItemName, aRefItemAggregateFunction, true, SUMMARY_LOCATION_BOTTOM, AggregateFunctionEnum.AGGREGATE_FUNCTION );
    }

    public ModifyAggregateDirective( String aContainerXPath, String aRefItemName, AggregateFunctionEnum aRefItemAggregateFunction, boolean aIncludeInSummary, String aSummaryLocation )
    {
        this( aContainerXPath, aRefItemName, aRefItemAggregateFunction, aIncludeInSummary, aSummaryLocation, AggregateFunctionEnum.AGGREGATE_FUNCTION );
    }

    public ModifyAggregateDirective( String aContainerXPath, String aRefItemName, AggregateFunctionEnum aRefItemAggregateFunction, boolean aIncludeInSummary, String aSummaryLocation, AggregateFunctionEnum aSummaryAggregateFunction )
    {
        this.containerXPath = aContainerXPath;
        this.refItemName = aRefItemName;
        this.refItemAggregateFunction = aRefItemAggregateFunction;
        this.includeInSummary = aIncludeInSummary;
        // Any string other than exactly "TOP", such as "top" or "BOTTOM", gives BOTTOM; a null
        // string throws NullPointerException here.
        this.summaryLocation = ( aSummaryLocation.equals( SUMMARY_LOCATION_TOP ) ? SummaryLocation.TOP : SummaryLocation.BOTTOM );

        //if None is used as aggregate function, then it means we don't want it in the summary
        if (aSummaryAggregateFunction.equals( AggregateFunctionEnum.NONE ))
        {
            // NONE overrides the passed flag: for example (..., true, "TOP", NONE) ends with
            // includeInSummary false and summaryLocation TOP, so applyToReport removes the summary
            // column instead of adding it.
            this.includeInSummary = false;
        }

        this.summaryAggregateFunction = aSummaryAggregateFunction;
    }

    public ModifyAggregateDirective( String aContainerXPath, String aRefItemName, AggregateFunctionEnum aRefItemAggregateFunction, AggregateFunctionEnum aSummaryAggregateFunction )
    {
        this.containerXPath = aContainerXPath;
        this.refItemName = aRefItemName;
        this.refItemAggregateFunction = aRefItemAggregateFunction;

        //now if we the summary aggregate function is NONE then there is no summary otherwise summary is enabled
        this.summaryAggregateFunction = aSummaryAggregateFunction;
        // The summary flag comes only from the function: NONE gives false and any other function
        // gives true; a null function throws NullPointerException.
        this.includeInSummary = !aSummaryAggregateFunction.equals( AggregateFunctionEnum.NONE );
        this.summaryAggregateFunction = aSummaryAggregateFunction;
    }


    @XmlAttribute
    public String getContainerXPath()
    {
        return containerXPath;
    }

    public void setContainerXPath( String aContainerXPath )
    {
        containerXPath = aContainerXPath;
    }

    @XmlAttribute
    public String getRefItemName()
    {
        return refItemName;
    }

    public void setRefItemName( String aRefItemName )
    {
        refItemName = aRefItemName;
    }

    /**
     * Both aggregate functions are converted by EnumerationAdapter rather than written as XML
     * attributes like the other properties.
     */
    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public AggregateFunctionEnum getRefItemAggregateFunction()
    {
        return refItemAggregateFunction;
    }

    public void setRefItemAggregateFunction( AggregateFunctionEnum aRefItemAggregateFunction )
    {
        refItemAggregateFunction = aRefItemAggregateFunction;
    }

    @XmlAttribute
    public boolean getIncludeInSummary()
    {
        return includeInSummary;
    }

    public void setIncludeInSummary( boolean aIncludeInSummary )
    {
        includeInSummary = aIncludeInSummary;
    }

    @XmlAttribute
    public SummaryLocation getSummaryLocation()
    {
        return summaryLocation;
    }

    public void setSummaryLocation( SummaryLocation aSummaryLocation )
    {
        summaryLocation = aSummaryLocation;
    }

    @XmlJavaTypeAdapter(EnumerationAdapter.class)
    public AggregateFunctionEnum getSummaryAggregateFunction()
    {
        return summaryAggregateFunction;
    }

    public void setSummaryAggregateFunction( AggregateFunctionEnum aSummaryAggregateFunction )
    {
        summaryAggregateFunction = aSummaryAggregateFunction;
    }

    /**
     * Transient so the constant type name is not written as a property; getEnumType returns the
     * same type as the enum constant.
     */
    @XmlTransient
    public String getType()
    {
        return ContentDirectiveTypeEnum.MODIFY_AGGREGATE.getName();
    }

    public ContentDirectiveTypeEnum getEnumType()
    {
        return ContentDirectiveTypeEnum.MODIFY_AGGREGATE;
    }

    public ContentLocator getTarget()
    {
        // Identifies the target by container path and data item name, the same pair that
        // applyToReport uses.
        return new ContentLocator( containerXPath, refItemName );
    }

    /**
     * Returns true only after the data item is updated; each failure is logged and returns false
     * before any change, checking in order an empty containerXPath, no list at that path, an empty
     * query name and no matching data item.
     */
    public boolean applyToReport( CrnReport aReport )
    {
        CrnList crnList = null;

        //first we try to check if we got the  container xpath for the list object
        if ( StringUtils.isEmpty( containerXPath ) )
        {
            log.error( "Could not update the aggregation on column [" + refItemName + "] - unable to locate the report list object because containerXPath is null or empty : [" + containerXPath + "]" );

            return false;
        }
        else
        {
            //if we did not fail yet, then get the list object based on the container xpath
            crnList = aReport.getListObject( containerXPath );

            if ( crnList == null )
            {
                log.error( "Could not update the aggregation on column [" + refItemName + "] - unable to locate the report list object because of invalid containerXPath : [" + containerXPath + "]" );

                return false;
            }
        }

        String queryName = crnList.getQueryName();
        if ( StringUtils.isEmpty( queryName ) )
        {
            log.error( "Could not update the aggregation on column [" + refItemName + "] of container [" + containerXPath + "] - Unable to determine the query name." );

            return false;
        }

        //get the query data item from the report
        QueryDataItem queryDataItem = aReport.getQueryDataItem( queryName, refItemName );
        if ( queryDataItem != null )
        {
            // Sets the aggregate on the in-memory item first, then passes the item's existing
            // expression and rollup aggregate along with the new aggregate to update the query
            // definition.
            queryDataItem.setAggregate( refItemAggregateFunction );

            //also update on the query xml definition
            aReport.addOrUpdateQueryDataItem( queryName, refItemName, queryDataItem.getExpression(), queryDataItem.getRollupAggregate(), refItemAggregateFunction );

            //check and update summary
            addOrRemoveSummary( crnList );

            return true;
        }

        log.error( "Could not update the aggregation on column [" + refItemName + "] - Unable to locate the data item in the query." );

        return false;
    }

    private void addOrRemoveSummary( CrnList aCrnList )
    {
        String css = null;
        Element format = null;

        // TOP maps to the header-summary flag and BOTTOM to false; css and format are always
        // passed as null.
        boolean isHeaderSummary = summaryLocation.equals( SummaryLocation.TOP );

        if ( includeInSummary )
        {
            aCrnList.addSummaryColumn( isHeaderSummary, refItemName, summaryAggregateFunction, css, format );
        }
        else
        {
            aCrnList.removeSummaryColumn( isHeaderSummary, refItemName, css, format );
        }
    }

    public Element toDomElement( Branch aParent )
    {
        // Attribute names differ from the JAXB property names: refItemName is written as
        // columnName and refItemAggregateFunction as aggregateFunction. Both aggregate functions
        // must be set before this call when the no-argument constructor was used, since getName is
        // called on them.
        Element element = aParent.addElement( "modifyAggregrate" );

        element.addAttribute( "containerXPath", containerXPath );
        element.addAttribute( "columnName", refItemName );
        element.addAttribute( "aggregateFunction", refItemAggregateFunction.getName() );
        element.addAttribute( "includeInSummary", Boolean.toString( includeInSummary ) );
        element.addAttribute( "summaryLocation", summaryLocation.getValue() );
        element.addAttribute( "summaryAggregateFunction", summaryAggregateFunction.getName() );

        return element;
    }

    @Override
    public boolean equals( Object o )
    {
        if ( this == o )
        {
            return true;
        }
        if ( !( o instanceof ModifyAggregateDirective ) )
        {
            return false;
        }

        ModifyAggregateDirective that = ( ModifyAggregateDirective ) o;

        // Compares all six fields that hashCode combines, so equal directives always hash alike;
        // instanceof lets an instance of a subclass compare equal.
        if ( includeInSummary != that.includeInSummary )
        {
            return false;
        }
        if ( containerXPath != null ? !containerXPath.equals( that.containerXPath ) : that.containerXPath != null )
        {
            return false;
        }
        if ( refItemAggregateFunction != null ? !refItemAggregateFunction.equals( that.refItemAggregateFunction ) : that.refItemAggregateFunction != null )
        {
            return false;
        }
        if ( refItemName != null ? !refItemName.equals( that.refItemName ) : that.refItemName != null )
        {
            return false;
        }
        if ( summaryAggregateFunction != null ? !summaryAggregateFunction.equals( that.summaryAggregateFunction ) : that.summaryAggregateFunction != null )
        {
            return false;
        }
        if ( summaryLocation != that.summaryLocation )
        {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode()
    {
        int result;
        // Combines the same six fields with the multiplier 31 in declaration order; for example,
        // with every field null and includeInSummary false the result is 0.
        result = ( containerXPath != null ? containerXPath.hashCode() : 0 );
        result = 31 * result + ( refItemName != null ? refItemName.hashCode() : 0 );
        result = 31 * result + ( refItemAggregateFunction != null ? refItemAggregateFunction.hashCode() : 0 );
        result = 31 * result + ( includeInSummary ? 1 : 0 );
        result = 31 * result + ( summaryLocation != null ? summaryLocation.hashCode() : 0 );
        result = 31 * result + ( summaryAggregateFunction != null ? summaryAggregateFunction.hashCode() : 0 );
        return result;
    }
}
