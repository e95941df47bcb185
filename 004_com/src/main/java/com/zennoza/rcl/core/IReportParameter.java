package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;

import java.util.List;

/**
 * IReportParameter is the abstracted API for handling a report parameter
 * and the corresponding values (selections for specific parameter names).
 */
public interface IReportParameter extends ISupportsDomRepresentation {

	/**
	 * The values of a parameter are the selections made for this name.
	 */
	String getName();

	List<IReportParameterValue> getValues();

	void setValues( String[] aStringArray);

	void setValues( List<IReportParameterValue> aValueList);

	/** Adds a new value to the internal list */
	IReportParameterValue addValue(String aValue, String aDisplayText);

	/** Adds a new value to the internal list */
	IReportParameterValue addValue(String aValue);

	/** Adds a new value for each of the given strings to the internal list */
	List addValues(String[] aValuesArray);

	/** Adds a new fuzzy value to the internal list */
	IFuzzyReportParameterValue addFuzzyValue(String aValue);

	IFuzzyReportParameterValue addFuzzyValue(String aValue, String aDisplayText);

	void clearValues();

	/** Provides metadata about the type of parameter modeled by its implementor */
	IReportParameterType getType();

	boolean hasFuzzyValues();

	/**
	 * Resolves the fuzzy values using the resolution time and user held by the context;
	 * hasFuzzyValues tells whether any are present.
	 */
	void resolveFuzzyValues(IParameterResolutionContext aContext);

	/**
	 * Returns the plain string form of the values, one entry per value.
	 */
	String[] getStringValues();

	/**
	 * Sort the list of parameter values according to their displayed text value
	 */
	void sortValuesByDisplayText();

}
