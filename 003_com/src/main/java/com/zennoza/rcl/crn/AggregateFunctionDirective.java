/*
 * A mutable pair of a column name and the aggregate function to apply to it.
 */
package com.zennoza.rcl.crn;

public class AggregateFunctionDirective {

	private String columnName;

	private AggregateFunctionEnum aggregateFunction;

	/**
	 * Both values are stored unchecked, so either may be null.
	 */
	public AggregateFunctionDirective(String aColumnName, AggregateFunctionEnum aAggregateFunction) {
		aggregateFunction = aAggregateFunction;
		columnName = aColumnName;
	}

	public AggregateFunctionEnum getAggregateFunction() {
		return aggregateFunction;
	}

	public void setAggregateFunction(AggregateFunctionEnum aAggregateFunction) {
		aggregateFunction = aAggregateFunction;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String aColumnName) {
		columnName = aColumnName;
	}
}
