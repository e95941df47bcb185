package com.zennoza.rcl.core.adhoc;

/**
 * id stays 0 until setId is called.
 */
public class WizardReportFilter {

	private long id;
	private String filterName;
	private String filter;
	private String values;
	private boolean multiValued;
	private boolean isFuzzy;
	private String betweenValues;
	
	public WizardReportFilter(final String aFilterName, final String aFilter, final String aValues, final String aBetweenValues, final boolean amultiValued, final boolean aFuzzy) {
		filterName = aFilterName;
		filter = aFilter;
		multiValued = amultiValued;
		isFuzzy = aFuzzy;
		values = aValues;
		betweenValues = aBetweenValues;
	}
	
	/**
	 * @return the id
	 */
	public long getId() {
		return id;
	}
	/**
	 * @param aId the id to set
	 */
	public void setId(final long aId) {
		id = aId;
	}
	/**
	 * @return the filterName
	 */
	public String getFilterName() {
		return filterName;
	}
	/**
	 * @param aFilterName the filterName to set
	 */
	public void setFilterName(final String aFilterName) {
		filterName = aFilterName;
	}
	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}
	/**
	 * @param aFilter the filter to set
	 */
	public void setFilter(final String aFilter) {
		filter = aFilter;
	}
	/**
	 * @return the values
	 */
	public String getValues() {
		return values;
	}
	/**
	 * @param aValues the values to set
	 */
	public void setValues(final String aValues) {
		values = aValues;
	}
	/**
	 * @return the multiValued
	 */
	public boolean isMultiValued() {
		return multiValued;
	}
	/**
	 * @param aMultiValued the multiValued to set
	 */
	public void setMultiValued(final boolean aMultiValued) {
		multiValued = aMultiValued;
	}
	/**
	 * @return the fuzzy
	 */
	public boolean isFuzzy() {
		return isFuzzy;
	}
	/**
	 * @param aFuzzy the fuzzy to set
	 */
	public void setFuzzy(final boolean aFuzzy) {
		isFuzzy = aFuzzy;
	}
	/**
	 * @return the betweenValues
	 */
	public String getBetweenValues() {
		return betweenValues;
	}
	/**
	 * @param aBetweenValues the betweenValues to set
	 */
	public void setBetweenValues(final String aBetweenValues) {
		betweenValues = aBetweenValues;
	}

	
	/**
	 * Equality covers every field, including id, so two filters with equal content but different
	 * ids differ. betweenValues may be null; filterName, filter and values are dereferenced
	 * directly and must be non-null here and in hashCode.
	 */
	public boolean equals(final Object aObject) {
		if (this == aObject) return true;
		if (!(aObject instanceof WizardReportFilter)) return false;

		final WizardReportFilter that = (WizardReportFilter) aObject;

		if (id != that.id) return false;
		if (isFuzzy != that.isFuzzy) return false;
		if (multiValued != that.multiValued) return false;
		if ((betweenValues != null) ? !betweenValues.equals(that.betweenValues) : (that.betweenValues != null)) return false;
		if (!filter.equals(that.filter)) return false;
		if (!filterName.equals(that.filterName)) return false;
		if (!values.equals(that.values)) return false;

		return true;
	}

	/**
	 * Uses the same fields as equals, so equal filters hash alike.
	 */
	public int hashCode() {
		int result;
		// Folds the 64-bit id into 32 bits by XORing its high and low halves. For example, id (1L
		// << 32) | 1 gives 0x100000000, which casts to 0.
		result = (int) (id ^ (id >>> 32));
		result = 31 * result + filterName.hashCode();
		result = 31 * result + filter.hashCode();
		result = 31 * result + values.hashCode();
		result = 31 * result + (multiValued ? 1 : 0);
		result = 31 * result + (isFuzzy ? 1 : 0);
		result = 31 * result + (betweenValues != null ? betweenValues.hashCode() : 0);
		return result;
	}
}
