/*
 * Holds report parameters keyed by name and converts them to and from the session library's
 * IParameterValue lists. Each addParameter overload builds a CrnParameter and stores it under its
 * name, replacing any earlier parameter with that name. fromRawCrnParameterValues feeds raw values
 * back through the List overload. Because the map is a HashMap, the order seen in
 * asParameterValueArray and toString is not fixed.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.IBoundRangeParmValueItem;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IParameterValue;
import com.zalvaza.cogfusion.IParmValueItem;
import com.zalvaza.cogfusion.ISimpleParmValueItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.Validate;

public class CrnParameterSet implements Serializable {

	private static final long serialVersionUID = 1L;

	public CrnParameterSet clear() {
		parameters.clear();
		return this;
	}

	public CrnParameter getParameter(String aName) {
		return ((CrnParameter) parameters.get(aName));
	}

	public boolean isParameterDefined(String aName) {
		return (getParameter(aName) != null);
	}

	/**
	 * The parameter is keyed by its own name, so a second parameter with the same name replaces
	 * the first.
	 */
	public CrnParameter addParameter(CrnParameter aParam) {
		this.parameters.put(aParam.getName(), aParam);
		return aParam;
	}

	public CrnParameter addParameter(String aName) {
		CrnParameter param = new CrnParameter(aName);
		this.parameters.put(param.getName(), param);
		return param;
	}

	public CrnParameter addParameter(String aName, String aDisplayValue, String aUseValue) {
		CrnParameter param = new CrnParameter(aName);
		param.setValue(aDisplayValue, aUseValue);
		this.parameters.put(param.getName(), param);
		return param;
	}

	public CrnParameter addParameter(String aName, String aSingleValue) {
		CrnParameter param = new CrnParameter(aName, aSingleValue);
		this.parameters.put(param.getName(), param);
		return param;
	}

	public CrnParameter addParameter(String aName, String[] aValues) {
		CrnParameter param = new CrnParameter(aName, aValues);
		this.parameters.put(param.getName(), param);
		return param;
	}

	/**
	 * The lengths are checked before any value is added; a mismatch makes Validate throw
	 * IllegalArgumentException and leaves the set unchanged. Example: ["One","Two"] with ["1","2"]
	 * adds the pairs One/1 and Two/2.
	 */
	public CrnParameter addParameter(String aName, String[] aDisplayValues, String[] aValues) {
		CrnParameter param = new CrnParameter(aName);
		Validate.isTrue(
			aDisplayValues.length == aValues.length,
			"# of display values does not match # of actual values"
		);
		for (int i = 0; i < aDisplayValues.length; ++i) {
			param.addValue(aDisplayValues[i], aValues[i]);
		}
		this.parameters.put(param.getName(), param);
		return param;
	}

	/**
	 * Adds parameter based on method of defining them
	 */
	public CrnParameter addParameter(String aName, List<IParmValueItem> aValues) {
		// Simple items keep their display and use values, and bound ranges keep their start, end
		// and inclusive flag, which must be non-null because it is unboxed. Any other item type
		// throws before the parameter is stored, so a failure leaves the set unchanged.
		CrnParameter newParameter = new CrnParameter(aName);
		for (IParmValueItem eachValue : aValues) {
			if (eachValue instanceof ISimpleParmValueItem) {
				ISimpleParmValueItem spvi = (ISimpleParmValueItem) eachValue;
				newParameter.addValue(spvi.getDisplay(), spvi.getUse());
			} else if (eachValue instanceof IBoundRangeParmValueItem) {
				IBoundRangeParmValueItem bpvi = (IBoundRangeParmValueItem) eachValue;
				newParameter.addBoundedRangeValue(
					bpvi.getStart(), bpvi.getEnd(), bpvi.getInclusive().booleanValue()
				);
			} else {
				throw new RuntimeException(
					"CrnParameterSet.addParameter is not implemented for parameters of type [" +
					eachValue.getClass().getName() + "]"
				);
			}
		}
		this.parameters.put(newParameter.getName(), newParameter);
		return newParameter;
	}

	/**
	 * Returns the removed parameter, or null when no parameter had that name.
	 */
	public CrnParameter removeParameter(String aParamName) {
		return ((CrnParameter) parameters.remove(aParamName));
	}

	/**
	 * The collection is a read-only view of the live map values, so it reflects later adds and
	 * removes.
	 */
	public Collection getParameters() {
		return Collections.unmodifiableCollection(parameters.values());
	}

	/**
	 * Produces one IParameterValue per stored parameter; an empty set gives an empty list.
	 */
	public List<IParameterValue> asParameterValueArray(ICognosSession aCognosSession) {
		List<IParameterValue> crnParamValues = new ArrayList<IParameterValue>(parameters.size());
		int i = 0;
		for (Iterator itor = parameters.values().iterator(); itor.hasNext(); ++i) {
			CrnParameter eachParam = (CrnParameter) itor.next();
			crnParamValues.add(eachParam.asParameterValue(aCognosSession));
		}
		return crnParamValues;
	}

	/**
	 * Null input gives an empty set; when the list repeats a name, the last occurrence wins.
	 */
	public static CrnParameterSet fromRawCrnParameterValues(List<IParameterValue> aValues) {
		if (aValues == null) return new CrnParameterSet();
		CrnParameterSet paramSet = new CrnParameterSet();
		for (IParameterValue eachParam : aValues) {
			paramSet.addParameter(eachParam.getName(), eachParam.getValue());
		}
		return paramSet;
	}

	public boolean equals(Object anObject) {
		if (this == anObject) return true;
		if (anObject == null || getClass() != anObject.getClass()) return false;

		final CrnParameterSet that = (CrnParameterSet) anObject;

		// Two sets are equal when their maps hold equal parameters under the same names, whatever
		// order they were added in.
		if (parameters == null) {
			return (that.parameters == null);
		} else {
			return (parameters.equals(that.parameters));
		}
	}

	public int hashCode() {
		return (parameters != null ? parameters.hashCode() : 0);
	}

	public String toString() {
		if (parameters == null) {
			return "<null>";
		}
		// Each parameter is written on its own line, ending in a newline.
		StringBuffer buff = new StringBuffer(512);
		Iterator itor = parameters.values().iterator();
		while (itor.hasNext()) {
			buff.append(itor.next().toString() + "\n");
		}
		return buff.toString();
	}

	//--------------------------------------------------------------------------
	// members
	//--------------------------------------------------------------------------
	private Map parameters = new HashMap();
}
