package com.zennoza.rcl.service;

import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.core.RerExecutionProcessorResultList;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.HtmlItem;

/**
 * this is what gets passed to all IRerPreExecutionProcessor processors
 */
public interface IRerPreExecutionContext
{
	ReportExecutionRequestInfo getRerInfo();

	CrnReport getModifiedReport();

	@SuppressWarnings("unused")
	void addToCommonIncludeHtmlItemContent( String columnIgnores );

	@SuppressWarnings("unused")
	void addFooterPageHtmlItem( HtmlItem htmlItem );

	/**
	 * Takes the results of every processor, so it belongs after the last processRequest call.
	 */
	void afterAllProcessorsHaveRun(RerExecutionProcessorResultList rers);

    /**
     * properties shared by the processors; the caller needs to cater for a null result.
     *
     * @return IPropertySet
     */
    IPropertySet getProperties();
}
