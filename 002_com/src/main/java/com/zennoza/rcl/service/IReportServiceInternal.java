/*
 * Extends IReportService with the four steps of report execution and with accessors for the
 * collaborators those steps use. Each step receives a ReportExecutionRequestMessage, and the
 * download step also receives an AbstractCrnReportExecutionResponse, so it can run only once a
 * response object exists. Four JmsOperations queues are exposed: pre-execution, execution,
 * download and post-execution, matching the four step methods by name. Collaborators are supplied
 * through setters grouped under the Spring IoC heading, and each setter has a getter for the same
 * type.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.dao.IAnonymousReportDao;
import com.zennoza.rcl.core.dao.IContentFolderDao;
import com.zennoza.rcl.core.dao.IReportDao;
import com.zennoza.rcl.core.dao.IReportGroupDao;
import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.core.dao.ISoftLinkDao;
import com.zennoza.rcl.crn.AbstractCrnReportExecutionResponse;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestErrorDao;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputAttachmentDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.impl.ReportExecutionRequestMessage;

import org.springframework.jms.core.JmsOperations;

/**
 * the steps of the report execution chain, plus the daos and queues they use.
 */
public interface IReportServiceInternal  extends IReportService
{
	/**
	 * The steps are declared in the order pre-execute, execute, download, post-execute. Only the
	 * download step is given the Crn response, and the other three see only the message.
	 */
	void doPreExecuteStep(ReportExecutionRequestMessage pReRInfo);

	void doExecuteStep(ReportExecutionRequestMessage pReRInfo);

	void doDownloadStep(ReportExecutionRequestMessage pReRInfo, AbstractCrnReportExecutionResponse pReportResponse);

	void doPostExecuteStep(ReportExecutionRequestMessage pReRInfo);

	// -------------------------------------------------------------------------
	// SPRING IOC SETTERS
	// -------------------------------------------------------------------------

	void setReportProfileDao( IReportProfileDao pReportProfileDao );

	void setContentFolderDao( IContentFolderDao pContentFolderDao );

	void setReportDao( IReportDao pReportDao );

	void setReportGroupDao( IReportGroupDao pReportGroupDao );

	void setReportExecutionRequestDao( IReportExecutionRequestDao pReportExecutionRequestDao );

	void setReportInstanceDao( IReportInstanceDao pReportInstanceDao );

	void setReportOutputDataDao( IReportOutputDataDao pReportOutputDataDao );

	void setAnonymousReportDao( IAnonymousReportDao pAnonymousReportDao );

	void setReportOutputAttachmentDao( IReportOutputAttachmentDao pReportOutputAttachmentDao );

	/**
	 * All four queues share the JmsOperations type, so the compiler cannot catch a queue passed to
	 * the wrong setter.
	 */
	void setPreExecutionQueue( JmsOperations pPreExecutionQueue );

	void setExecutionQueue( JmsOperations pExecutionQueue );

	void setPostExecutionQueue( JmsOperations pPostExecutionQueue );

	void setDownloadQueue( JmsOperations pDownloadQueue );

	void setReportInstanceSummaryDao( IReportInstanceSummaryDao pReportInstanceSummaryDao );

	void setReportExecutionRequestSummaryDao( IReportExecutionRequestSummaryDao pReportExecutionRequestSummaryDao );

	void setSoftLinkDao( ISoftLinkDao pSoftLinkDao );

	void setUserDao( IRclUserDao pUserDao );

	void setReportExecutionRequestErrorDao( IReportExecutionRequestErrorDao reportExecutionRequestErrorDao );
	
	/**
	 * There are eighteen getters, one for each of the eighteen setters above, with matching types.
	 */
	IReportProfileDao getReportProfileDao();

	IContentFolderDao getContentFolderDao();

	IReportDao getReportDao();

	IReportGroupDao getReportGroupDao();

	IReportExecutionRequestDao getReportExecutionRequestDao();

	IReportInstanceDao getReportInstanceDao();

	IReportOutputDataDao getReportOutputDataDao();

	IAnonymousReportDao getAnonymousReportDao();

	IReportOutputAttachmentDao getReportOutputAttachmentDao();

	JmsOperations getPreExecutionQueue();

	JmsOperations getExecutionQueue();

	JmsOperations getPostExecutionQueue();

	JmsOperations getDownloadQueue();

	IReportInstanceSummaryDao getReportInstanceSummaryDao();

	IReportExecutionRequestSummaryDao getReportExecutionRequestSummaryDao();

	ISoftLinkDao getSoftLinkDao();

	/**
	 * The user DAO type is IRclUserDao from the security dao package, not from the core DAO
	 * package used by the others.
	 */
	IRclUserDao getUserDao();

	IReportExecutionRequestErrorDao getReportExecutionRequestErrorDao();
}
