/*
 * Mirror image of the unbounded end range: it holds an upper endpoint with no lower one, as a
 * simple value plus an inclusive flag that starts out true. The constructors accept a simple
 * value, a use string or raw library items. asParamValueItem converts back into a library
 * unbounded start range item through the session's factory and lets the endpoint convert itself.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;
import com.zalvaza.cogfusion.IUnboundedStartRangeParmValueItem;

import java.io.Serializable;

/**
 * This is an implementation of a Unbounded start range parameter.
 */
public class CrnUnboundedStartRangeParameterValue implements ICrnParameterValue, Serializable {
	private static final long serialVersionUID = 1L;

	private CrnSimpleParameterValue end;
	private boolean isInclusive = true;

	public CrnUnboundedStartRangeParameterValue(final CrnSimpleParameterValue aEndDate) {
		this.end = aEndDate;
	}

	public CrnUnboundedStartRangeParameterValue(final String aEndDate) {
		this(new CrnSimpleParameterValue(aEndDate));
	}

	public CrnUnboundedStartRangeParameterValue(final String aEndDate, boolean aInclusive) {
		// The chained constructor sets the end first, and only then does the flag replace the
		// default.
		this(new CrnSimpleParameterValue(aEndDate));
		this.isInclusive = aInclusive;
	}

	public CrnUnboundedStartRangeParameterValue(final ISimpleParmValueItem aEndDate,
			boolean aInclusive) {
		this.end = new CrnSimpleParameterValue(aEndDate);
		this.isInclusive = aInclusive;
	}

	public CrnUnboundedStartRangeParameterValue(final IUnboundedStartRangeParmValueItem aRawCrnValueItem) {
		// The raw item's inclusive flag is a Boolean, so a null one throws NullPointerException at
		// booleanValue.
		this(aRawCrnValueItem.getEnd(), aRawCrnValueItem.getInclusive().booleanValue());
	}

	@Override
	public IParmValueItem asParamValueItem(final ICognosSession aCognosSession) {
		IUnboundedStartRangeParmValueItem unboundedStartRangePvi = aCognosSession.getFactory()
				.newUnboundedStartRangeParmValueItem();
		// Without an end the library item is returned with its end unset; inclusive is still
		// copied.
		if (this.end != null) {
			// Safe to cast, since the simple value's conversion always yields a simple item from
			// the factory.
			unboundedStartRangePvi
					.setEnd((ISimpleParmValueItem) this.end.asParamValueItem(aCognosSession));
		}
		unboundedStartRangePvi.setInclusive(this.isInclusive);

		return unboundedStartRangePvi;
	}

	@Override
	public boolean isInclusive() {
		return this.isInclusive;
	}

	public void setInclusive(boolean aInclusive) {
		this.isInclusive = aInclusive;
	}

	public CrnSimpleParameterValue getEnd() {
		return this.end;
	}

	public void setEnd(final CrnSimpleParameterValue aEnd) {
		this.end = aEnd;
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
		// instanceof lets subclass instances compare equal and makes a null argument return false.
		if (!(anObject instanceof CrnUnboundedStartRangeParameterValue)) {
			return false;
		}

		CrnUnboundedStartRangeParameterValue that = (CrnUnboundedStartRangeParameterValue) anObject;

		if (this.isInclusive != that.isInclusive) {
			return false;
		}
		if (this.end != null ? !this.end.equals(that.end) : that.end != null) {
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
		int result = this.end != null ? this.end.hashCode() : 0;
		// Example: an end hashing to 1950 with inclusive false gives 31 * 1950 + 0 = 60450.
		result = 31 * result + (this.isInclusive ? 1 : 0);
		return result;
	}
	
	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// The end appears through its use value, e.g. "[ <-- to X]", or "[ <-- to null]" when it
		// is unset.
		return "[ <-- to " + this.end + "]";
	}

}
