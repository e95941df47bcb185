/*
 * Holds one parameter value as a use string plus a display string. It can be built from a raw
 * simple item from the session library or from plain strings, and asParamValueItem turns it back
 * into a library item through the session's factory. The two unbounded range classes use it as
 * their endpoint type and rely on it for conversion and equality.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;

import java.io.Serializable;

/**
 * This is an implementation of a Simple parameter value.
 */
public class CrnSimpleParameterValue implements ICrnParameterValue, Serializable {
	private static final long serialVersionUID = 1L;

	private String display;
	private String use;

	public CrnSimpleParameterValue(final ISimpleParmValueItem aRawCrnValue) {
		this.use = aRawCrnValue.getUse();
		this.display = aRawCrnValue.getDisplay();
	}

	public CrnSimpleParameterValue(final String aUse) {
		this.use = aUse;
		// With only a use string given, the display text mirrors it.
		this.display = this.use;
	}
	
	public CrnSimpleParameterValue(final String aDisplay, final String aUse) {
		this.use = aUse;
		// A null display falls back to the use value, so (null, "42") gives display "42".
		this.display = (aDisplay != null) ? aDisplay : aUse;
	}
	
	public String getDisplay() {
		return this.display;
	}

	public void setDisplay(final String aDisplay) {
		this.display = aDisplay;
	}

	public String getUse() {
		return this.use;
	}

	public void setUse(final String aUse) {
		this.use = aUse;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoza.rcl.crn.ICrnParameterValue#isInclusive()
	 */
	@Override
	public boolean isInclusive() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.zennoza.rcl.crn.ICrnParameterValue#asParamValueItem(com.zalvaza.cogfusion.ICognosSession)
	 */
	@Override
	public IParmValueItem asParamValueItem(final ICognosSession aCognosSession) {
		ISimpleParmValueItem simpleParmValueItem = aCognosSession.getFactory()
				.newSimpleParmValueItem();
		simpleParmValueItem.setUse(this.getUse());
		simpleParmValueItem.setDisplay(this.getDisplay());
		// Inclusive is written as true every time, matching isInclusive.
		simpleParmValueItem.setInclusive(true);

		return simpleParmValueItem;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object anObject) {
		if (this == anObject)
			return true;
		// The getClass comparison means a subclass instance never equals a plain instance, even
		// with the same strings.
		if ((anObject == null) || (getClass() != anObject.getClass()))
			return false;

		CrnSimpleParameterValue that = (CrnSimpleParameterValue) anObject;

		if (this.display != null ? !this.display.equals(that.display) : that.display != null)
			return false;
		if (this.use != null ? !this.use.equals(that.use) : that.use != null)
			return false;

		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		int result = this.display != null ? display.hashCode() : 0;
		// Example: display "A" and use "A" both hash to 65, giving 29 * 65 + 65 = 1950; a null
		// field counts as 0.
		result = 29 * result + (this.use != null ? use.hashCode() : 0);
		return result;
	}

	
	/* 
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Returns the use value alone, so it is null when use is null.
		return this.use;
	}
}
