/*
 * Declares creation, loading, saving, export and import of package, report, query and data-item
 * metadata. Default metadata is built from a package through its settings and credentials, and an
 * optional IMetaDataInitializer can fill each query item's entry. Report metadata moves between
 * systems as a MetaDataArchive built from report ids.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.ReportDataItemMetaData;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.ReportQueryMetaData;
import com.zennoza.rcl.crn.CrnSettingsAndCredentials;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.metadata.MetaDataArchive;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.util.List;

/**
 * Service for creating, storing, exporting and importing report meta data
 * 
 *
 */
public interface IMetaDataService {
	public static final String BEAN_NAME = "metaDataService";

	public void createDefaultMetaData(CrnSettingsAndCredentials settingsAndCredentials, String currentPackage);

	/**
	 * This overload adds an IMetaDataInitializer, so the caller can fill each QueryItemMetaData
	 * from its QueryItem while the defaults are built.
	 */
	public void createDefaultMetaData(CrnSettingsAndCredentials settingsAndCredentials, String currentPackage, IMetaDataInitializer initializer);
	
	public PackageMetaData getCrnModel(CrnSettingsAndCredentials settingsAndCredentials, String packageName);

	public QueryItemMetaData getQueryItemMetaData(String packageId, String name);

	public void saveQueryItemMetaData(QueryItemMetaData md);

	public ReportMetaData getMetaDataForReport(Long reportId);

	public ReportMetaData getReportMetaData(Long reportId);

	public void saveReportMetaData(ReportMetaData md);

	public ReportQueryMetaData getReportQueryMetaData(Long sqlTableId);

	public void saveReportQueryMetaData(ReportQueryMetaData md);

	public ReportDataItemMetaData getReportDataItemMetaData(Long queryItemId);

	public void saveReportDataItemMetaData(ReportDataItemMetaData md);

	/**
	 * Export takes a raw list of report ids; import takes the archive back together with settings
	 * and credentials for the target.
	 */
	public MetaDataArchive exportMetaData(List reportIds);

	public void importMetaData(MetaDataArchive input, CrnSettingsAndCredentials csac);
	
	/**
	 * Callback handed each QueryItem with its QueryItemMetaData so the caller can set values on
	 * it.
	 */
	public static interface IMetaDataInitializer {
		public void initializeMetaData(QueryItem queryItem, QueryItemMetaData metaData);
	}

}
