/*
 * Range parameter value with only a lower bound, shown as "After x". It wraps an optional
 * StartRangeParameterValue that drives display text, XML, the Crn form, equality and hashing, and
 * each of these copes with a null start. getValue always throws, so callers must handle this range
 * type through its start rather than as a single value.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnSimpleParameterValue;
import com.zennoza.rcl.crn.CrnUnboundedEndRangeParameterValue;
import com.zennoza.rcl.crn.ICrnParameterValue;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

public class UnboundedEndRangeParameterValue extends AbstractReportParameterValue {

	private static final Log log = LogFactory.getLog(UnboundedEndRangeParameterValue.class);

	/**
	 * The lower bound; null is allowed and means no bound value has been set.
	 */
	private StartRangeParameterValue start;

	UnboundedEndRangeParameterValue() {
		
	}

	public UnboundedEndRangeParameterValue(IReportParameter aParameter) {
		this(aParameter, (StartRangeParameterValue)null);
	}
	
	public UnboundedEndRangeParameterValue(IReportParameter aParameter, StartRangeParameterValue aStart) {
		super(aParameter);
		start = aStart;
	}
	
	/**
	 * The Crn value's start is wrapped in a new StartRangeParameterValue, so later changes to the
	 * Crn object are not seen here.
	 */
	public UnboundedEndRangeParameterValue(IReportParameter aReportParameter, CrnUnboundedEndRangeParameterValue aCrnUnboundedEndRangeParameterValue) {
		super(aReportParameter);
		start = new StartRangeParameterValue(aCrnUnboundedEndRangeParameterValue.getStart());
	}

	public StartRangeParameterValue getStart() {
		return start;
	}

	public void setStart(StartRangeParameterValue aStart) {
		start = aStart;
	}

	@Override
	public boolean isUnboundedEndParameterValue() {
		return true;
	}
	
	@Override
	public String getDisplayText() {
		// With no start the text is "After []".
		return "After " + (start!=null ? start.getDisplayText() : "[]");
	}

	@Override
	public String getValue() {
		throw new RuntimeException("getValue() should not be used for range parameters");
	}

	/**
	 * Nests the start's startRangeParamValue element inside unboundedEndRangeParamValue; with no
	 * start the element is left empty.
	 */
	public Element toDomElement(Branch aParent) {
		Element unboundedEndRangeParamValue = aParent.addElement("unboundedEndRangeParamValue");
		if (start != null) {
			start.toDomElement(unboundedEndRangeParamValue);
		}
		return unboundedEndRangeParamValue;
	}

	public ICrnParameterValue asCrnParameterValue() {

		if (start != null) {
			// Casts the start's Crn form to CrnSimpleParameterValue, so that call must yield a
			// simple value; with no start a null is passed to the Crn constructor.
			return new CrnUnboundedEndRangeParameterValue((CrnSimpleParameterValue) start.asCrnParameterValue());
		} else {
			return new CrnUnboundedEndRangeParameterValue((CrnSimpleParameterValue)null);
		}

	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("unboundedEndRangeParameterValue {");
		if (start != null) {
			buf.append("\n\t" + start.toString());
		}
		buf.append("}");
		return buf.toString();
	}

	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		// Accepts subclasses, and compares only the start; the parameter held by the superclass is
		// not considered.
		if (!(anObject instanceof UnboundedEndRangeParameterValue)) {
			return false;
		}

		UnboundedEndRangeParameterValue that = (UnboundedEndRangeParameterValue) anObject;

		if (start != null ? !start.equals(that.start) : that.start != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes the start alone, consistent with equals; a null start hashes to 0.
		return start != null ? start.hashCode() : 0;
	}
}
