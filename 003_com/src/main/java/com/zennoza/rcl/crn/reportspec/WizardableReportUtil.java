package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.AggregateFunctionEnum;
import com.zennoza.rcl.crn.RegularAggregateEnum;

/**
 * This class provides utility functionality for the formatting wizard, like
 * adding a new data item to a query based on all of the properties that the
 * formatting wizard uses.
 */
public class WizardableReportUtil
{
	/**
	 * Singleton instance variable
	 */
	private static WizardableReportUtil instance;

	/**
	 * Gets the single instance of WizardableReportUtil.
	 * @return single instance of WizardableReportUtil
	 */
	public static WizardableReportUtil instance()
	{
		// Created on the first call; every later call returns the same object.
		if (instance == null)
		{
			instance = new WizardableReportUtil();
		}
		return instance;
	}

	/**
	 * Add a new data item to the query based on the defined regular and rollup
	 * aggregates, then add or modify the data item in the data item group.
	 * 
	 * @param aElement the visual element whose query is modified
	 * @param aNewColumnName the new column name
	 * @param aNewColumnExpression the new column expression
	 * @param aRegularAggregate the new regular aggregate
	 * @param aRollupAggregate the rollup aggregate
	 * @param aSkipAddingNewDataItemToQuery allow skipping query modification and only alter the data item group
	 */
	public void insertDataItem(AbstractCoarseGrainedVisualElement aElement, String aNewColumnName, String aNewColumnExpression,
			RegularAggregateEnum aRegularAggregate, AggregateFunctionEnum aRollupAggregate, boolean aSkipAddingNewDataItemToQuery)
	{
		// When the flag is true this method changes nothing and returns at once.
		if (!aSkipAddingNewDataItemToQuery) //allow skipping query modification
		{
			//insert into the query
			AggregateFunctionEnum aggregate = AggregateFunctionEnum.parseFromCrnValue(aRegularAggregate.getReportSpecValue());
			// A null rollup aggregate becomes RegularAggregateEnum.NONE. aRegularAggregate has no
			// such guard and must not be null. Each aggregate is converted into the other enum
			// type by matching its value strings.
			RegularAggregateEnum rollupAggregate = 
				aRollupAggregate != null 
				? RegularAggregateEnum.parseFromReportSpecValue(aRollupAggregate.getCrnValue())
				: RegularAggregateEnum.NONE;
	
			// The converted rollup value goes in the fourth argument and the converted regular
			// aggregate in the fifth.
			aElement.getParentReport().addOrUpdateQueryDataItem(
					aElement.getQueryName(), 
					aNewColumnName, 
					aNewColumnExpression, 
					rollupAggregate, 
					aggregate);
		}
	}

}
