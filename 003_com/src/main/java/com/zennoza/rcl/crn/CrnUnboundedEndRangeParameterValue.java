/*
 * Represents a range with a lower endpoint and no upper one, held as a simple value and an
 * inclusive flag that defaults to true. The constructors unpack raw library items or strings into
 * these fields. asParamValueItem rebuilds a library range item through the session's factory and
 * hands the endpoint's conversion to the simple value.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;
import com.zalvaza.cogfusion.IUnboundedEndRangeParmValueItem;

import java.io.Serializable;

/**
 * This is an implementation of a Unbounded end range parameter.
 */
public class CrnUnboundedEndRangeParameterValue implements ICrnParameterValue, Serializable {
	private static final long serialVersionUID = 1L;

	private CrnSimpleParameterValue start;
	private boolean isInclusive = true;

	public CrnUnboundedEndRangeParameterValue(final CrnSimpleParameterValue aStartDate) {
		this.start = aStartDate;
	}

	public CrnUnboundedEndRangeParameterValue(final String aStartDate) {
		this(new CrnSimpleParameterValue(aStartDate));
	}

	public CrnUnboundedEndRangeParameterValue(final String aStartDate, boolean aInclusive) {
		// Delegating first sets the start, then the flag overrides the default true.
		this(new CrnSimpleParameterValue(aStartDate));
		this.isInclusive = aInclusive;
	}

	public CrnUnboundedEndRangeParameterValue(final ISimpleParmValueItem aStartDate,
			boolean aInclusive) {
		this.start = new CrnSimpleParameterValue(aStartDate);
		this.isInclusive = aInclusive;
	}

	public CrnUnboundedEndRangeParameterValue(final IUnboundedEndRangeParmValueItem aRawCrnValueItem) {
		// The inclusive flag arrives as a Boolean, and calling booleanValue on a null one throws
		// NullPointerException.
		this(aRawCrnValueItem.getStart(), aRawCrnValueItem.getInclusive().booleanValue());
	}

	@Override
	public IParmValueItem asParamValueItem(final ICognosSession aCognosSession) {
		IUnboundedEndRangeParmValueItem unboundedEndRangePvi = aCognosSession.getFactory()
				.newUnboundedEndRangeParmValueItem();
		// A null start leaves the item's start unset instead of failing, and the flag below is
		// written either way.
		if (this.start != null) {
			// The cast holds because the simple value's conversion returns the item it got from
			// newSimpleParmValueItem.
			unboundedEndRangePvi
					.setStart((ISimpleParmValueItem) this.start.asParamValueItem(aCognosSession));
		}
		unboundedEndRangePvi.setInclusive(this.isInclusive);

		return unboundedEndRangePvi;
	}

	@Override
	public boolean isInclusive() {
		return this.isInclusive;
	}

	public void setInclusive(boolean aInclusive) {
		this.isInclusive = aInclusive;
	}

	public CrnSimpleParameterValue getStart() {
		return this.start;
	}

	public void setStart(final CrnSimpleParameterValue aStart) {
		this.start = aStart;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		// Unlike the getClass check in the simple value, instanceof also admits subclasses, and it
		// rejects null.
		if (!(anObject instanceof CrnUnboundedEndRangeParameterValue)) {
			return false;
		}

		CrnUnboundedEndRangeParameterValue that = (CrnUnboundedEndRangeParameterValue) anObject;

		if (this.isInclusive != that.isInclusive) {
			return false;
		}
		if (this.start != null ? !this.start.equals(that.start) : that.start != null) {
			return false;
		}

		return true;
	}

	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = this.start != null ? this.start.hashCode() : 0;
		// Example: a start hashing to 1950 with inclusive true gives 31 * 1950 + 1 = 60451.
		result = 31 * result + (this.isInclusive ? 1 : 0);
		return result;
	}
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Prints the start through its use value, e.g. "[X --> ]", or "[null --> ]" when there is
		// no start.
		return "[" + this.start + " --> ]";
	}
}
