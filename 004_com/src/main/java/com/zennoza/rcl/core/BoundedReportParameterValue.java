/*
 * A range parameter value made of optional start and end bounds, where a null bound leaves that
 * side open. It renders display text, a "boundedParamValue" DOM element and a
 * CrnBoundedRangeParameterValue from those bounds, while the CRN-based constructor converts the
 * other way. getValue is unsupported and throws, so callers must check isBoundedParameterValue and
 * read the bounds instead.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnBoundedRangeParameterValue;
import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

public class BoundedReportParameterValue 
	extends AbstractReportParameterValue
{

    private static final Log log   =  LogFactory.getLog( BoundedReportParameterValue.class );

	public BoundedReportParameterValue(IReportParameter aParameter)
	{
	    // Starts with both bounds unset, to be filled through setStart and setEnd.
	    this(aParameter,null,null);
	}

    public BoundedReportParameterValue()
    {
        
    }
	
    public BoundedReportParameterValue(IReportParameter aParameter,
    								   StartRangeParameterValue aStart,
    								   EndRangeParameterValue aEnd )
    {
        super( aParameter );
        start = aStart;
        end   = aEnd;
    }
    
    /**
     * Converts each end of a CRN range into a bound object; a null range argument throws
     * NullPointerException.
     */
    public BoundedReportParameterValue(IReportParameter aReportParameter,
            CrnBoundedRangeParameterValue aCrnBoundedRangeParameterValue) 
    {
        super(aReportParameter);
        start = new StartRangeParameterValue( aCrnBoundedRangeParameterValue.getStart() );
        end   = new EndRangeParameterValue( aCrnBoundedRangeParameterValue.getEnd() );
    }

    private StartRangeParameterValue start;
	private EndRangeParameterValue end;

	public StartRangeParameterValue getStart()
	{
		return start;
	}
	
	public void setStart(StartRangeParameterValue aStart)
	{
		start = aStart;
	}
	
	public EndRangeParameterValue getEnd()
	{
		return end;
	}
	
	public void setEnd(EndRangeParameterValue aEnd)
	{
		end = aEnd;
	}
	
	/**
	 * A missing side is shown as "[]": a start that displays "1" and no end gives "Between 1 and
	 * []".
	 */
	public String getDisplayText()
	{
		String s = (start != null? start.getDisplayText(): "[]");
		String e = (end != null? end.getDisplayText(): "[]");
		return "Between " + s + " and " + e;
	}
	
	public String getValue() 
	{
		throw new RuntimeException("getValue() should not be used for range parameters");
	}
	
	/**
	 * Adds child elements only for bounds that are set, so with neither bound the element is
	 * empty.
	 */
	public Element toDomElement(Branch aParent) 
	{
		Element paramValue = aParent.addElement( "boundedParamValue" );
		if (start != null) {
		    start.toDomElement(paramValue);
		}
		if (end != null) {
		    end.toDomElement(paramValue);
		}
		return paramValue;
	}
	
	public boolean isBoundedParameterValue()
	{
	    return true;
	}
	
	/**
	 * Each set bound becomes a CrnSimpleParameterValue from its display text and value; an unset
	 * side is passed as null.
	 */
	public ICrnParameterValue asCrnParameterValue()
	{
        CrnSimpleParameterValue startValue = null;
        if (start != null) {
            startValue = new CrnSimpleParameterValue( start.getDisplayText(),
                                                      start.getValue() );
        }
        CrnSimpleParameterValue endValue = null;
        if (end != null) {
            endValue = new CrnSimpleParameterValue( end.getDisplayText(),
                                                      end.getValue() );
        }

		return new CrnBoundedRangeParameterValue( startValue, endValue );
	}
	
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append( "boundedReportParameterValue {" );
        if (start != null) {
            buf.append ( "\n\tstart: {" + start.toString() + "}" );
        } else {
            buf.append( "\n\tstart: {}" );
        }
        if (end != null) {
            buf.append( "\n\tend: {" + end.toString() + "}" );
        } else {
            buf.append( "\n\tend: {}" );
        }
        buf.append( "\n}" );
        return buf.toString();
    }
    
    /**
     * Compares only the two bounds; the parameter held by the superclass takes no part. A null
     * argument fails the instanceof test and returns false.
     */
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if (!(anObject instanceof BoundedReportParameterValue)) return false;
        
        BoundedReportParameterValue that = (BoundedReportParameterValue) anObject;
        
        if (end != null ? !end.equals(that.end) : that.end != null) return false;
        if (start != null ? !start.equals(that.start) : that.start != null) return false;
        
        return true;
    }
   
    /**
     * Hashes the same two bounds that equals compares, keeping equal values in the same bucket.
     */
    public int hashCode()
    {
        int result;
        
        result = (start != null ? start.hashCode() : 0);
        result = 31 * result + (end != null ? end.hashCode() : 0);
        
        return result;
    }
}
