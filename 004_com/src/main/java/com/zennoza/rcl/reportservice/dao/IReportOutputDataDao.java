package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;

import java.io.InputStream;

/**
 * Output data is written page by page from streams. The byte count is passed separately because an
 * InputStream does not carry its own length. The primitive-long processReportOutputData always
 * filters by report instance id. The boxed overload switches to filtering by rer id whenever
 * anRerId is non-null, in which case anId is not the filter.
 */
public interface IReportOutputDataDao extends IDao {
	/**
	 * Spring bean name for easier injection purposes.
	 */
	public static final String BEAN_NAME = "reportOutputDataDao";
	
	/**
	 * Inserts the given report output into the database.
	 * 
	 * @param anId Id stands for "ReportOutputDataId" for the data that is being saved to the database.
	 * @param aStream Data to be saved to the database.
	 * @param aNumberOfBytes number of bytes in the given stream.
	 * @param anPageId Id stands for "PageId" for the data that is being saved to the database.
	 * @param anInstanceId Id corresponds to "ReportInstanceId" foreign key value.
	 * @param aFormat Report output format
	 */
	public void insertReportOutputData(long anId, InputStream aStream, 
			long aNumberOfBytes, long anPageId, long anInstanceId, OutputFormatEnum aFormat);
	
	/**
	 * Updates an existing report output data instance with the given id and
	 * page id using the given report data.
	 * 
	 * @param anId Id to be used during query selection.
	 * @param aContent Report data.
	 * @param aNumberOfBytes Number of bytes that make up the given aContent param.
	 * @param aPageId Page id to be used during query selection.
	 */
	public void updateReportOutputData(long anId,
			InputStream  aContent, long aNumberOfBytes, long aPageId);
	
	/**
	 * executes the given {@link IReportOutputDataProcessor} instance for all the report output instances
	 * associated with the given id. 
	 * 
	 * @param anId Id that corresponds to the {@link ReportInstance} id.
	 * @param aFormat {@link OutputFormatEnum} instance to be used for filtering the report outputs.
	 * @param aProcessor {@link IReportOutputDataProcessor} implementation that will be used during
	 * data processing.
	 */
	public void processReportOutputData(long anId, OutputFormatEnum aFormat,
			IReportOutputDataProcessor aProcessor);
	
	/**
	 * executes the given {@link IReportOutputDataProcessor} instance for all the report output instances
	 * associated with the given id or rer id. 
	 * 
	 * If anRerId is null, then report_output.instance_id = anId
	 * If anRerId is not null, then report_output.rer_id = anRerId 
	 * 
	 * @param anId Id that corresponds to the {@link ReportInstance} id.
	 * @param anRerId rer id of the report outputs.
	 * @param aFormat {@link OutputFormatEnum} instance to be used for filtering the report outputs.
	 * @param aProcessor {@link IReportOutputDataProcessor} implementation that will be used during
	 * data processing.
	 */
	public void processReportOutputData(Long anId, Long anRerId, OutputFormatEnum aFormat,
			IReportOutputDataProcessor aProcessor);	
}
