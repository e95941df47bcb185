/*
 * Range parameter value with only an upper bound, shown as "Before x". It wraps an optional
 * EndRangeParameterValue that drives display text, XML, the Crn form, equality and hashing, and
 * each of these handles a null end. getValue always throws, so callers must read the end instead
 * of a single value.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.CrnUnboundedStartRangeParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

public class UnboundedStartRangeParameterValue extends AbstractReportParameterValue {

	private static final Log log = LogFactory.getLog(UnboundedStartRangeParameterValue.class);

	/**
	 * The upper bound; null means no bound value has been set.
	 */
	private EndRangeParameterValue end;

	UnboundedStartRangeParameterValue() {
		
	}

	public UnboundedStartRangeParameterValue(IReportParameter aParameter) {
		this(aParameter, (EndRangeParameterValue)null);
	}
	
	public UnboundedStartRangeParameterValue(IReportParameter aParameter, EndRangeParameterValue aEnd) {
		super(aParameter);
		end = aEnd;
	}
	

	/**
	 * The Crn value's end is wrapped in a new EndRangeParameterValue built from it.
	 */
	public UnboundedStartRangeParameterValue(IReportParameter aReportParameter, CrnUnboundedStartRangeParameterValue aCrnUnboundedStartRangeParameterValue) {
		super(aReportParameter);
		end = new EndRangeParameterValue(aCrnUnboundedStartRangeParameterValue.getEnd());
	}


	public  EndRangeParameterValue getEnd() {
		return end;
	}

	public void setEnd(EndRangeParameterValue aEnd) {
		end = aEnd;
	}

	@Override
	public boolean isUnboundedStartParameterValue() {
		return true;
	}
	
	@Override
	public String getDisplayText() {
		// With no end the text is "Before []".
		return "Before " + (end!=null ? end.getDisplayText() : "[]");
	}

	@Override
	public String getValue() {
		throw new RuntimeException("getValue() should not be used for range parameters");
	}

	/**
	 * Asks the end to write its own element inside unboundedStartRangeParamValue; with no end the
	 * element stays empty.
	 */
	public Element toDomElement(Branch aParent) {
		Element unboundedStartRangeParamValue = aParent.addElement("unboundedStartRangeParamValue");
		if (end != null) {
			end.toDomElement(unboundedStartRangeParamValue);
		}
		return unboundedStartRangeParamValue;
	}

	public ICrnParameterValue asCrnParameterValue() {
		if (end != null) {
			// Casts the end's Crn form to CrnSimpleParameterValue, so that conversion must produce
			// a simple value; with no end a null is passed to the Crn constructor.
			return new CrnUnboundedStartRangeParameterValue((CrnSimpleParameterValue) end.asCrnParameterValue());
		} else {
			return new CrnUnboundedStartRangeParameterValue((CrnSimpleParameterValue)null);
		}

	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("unboundedStartRangeParameterValue {");
		if (end != null) {
			buf.append("\n\t" + end.toString());
		}
		buf.append("}");
		return buf.toString();
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		// Accepts subclasses via instanceof, and compares only the end; the superclass parameter
		// is ignored.
		if (!(anObject instanceof UnboundedStartRangeParameterValue)) {
			return false;
		}

		UnboundedStartRangeParameterValue that = (UnboundedStartRangeParameterValue) anObject;

		if (end != null ? !end.equals(that.end) : that.end != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the end alone, matching equals; a null end hashes to 0.
		return end != null ? end.hashCode() : 0;
	}
}
