package com.zennoza.rcl.reportservice.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.reportservice.IReportOutputDataProcessor;

import java.io.InputStream;

/**
 * Attachment data is written from streams. The byte count is passed alongside because an
 * InputStream does not carry its own length. Insert and update take primitive long ids, so null
 * cannot be passed there. canUserViewOutput and processReportOutputData take boxed Long ids. The
 * ownership check compares the owning report instance's user id with the given user id.
 */
public interface IReportOutputAttachmentDao extends IDao  {
	/**
	 * Spring bean name for easier injection purposes.
	 */
	public static final String BEAN_NAME = "reportOutputAttachmentDao";
	
	/**
	 * Inserts the given report output into the database.
	 * 
	 * @param anAttachmentId ReportOutputAttachment id 
	 * @param aStream Data to be saved to the database.
	 * @param aNumberOfBytes number of bytes in the given stream.
	 * @param anOutputId Associated output id
	 * @param anAttachmentMimeTypeId Associated attachment mime type id
	 */
	public void insertReportOutputAttachment(long anAttachmentId, InputStream aStream, 
			long aNumberOfBytes, long anOutputId, long anAttachmentMimeTypeId);
	
	/**
	 * Updates an existing report output attachment data instance with the given attachment id
	 * using the given content.
	 * 
	 * @param anAttachmentId  attachment id
	 * @param aContent Attachment content.
	 * @param aNumberOfBytes number of bytes in the given content.
	 * @param aPageId Page id
	 * @param aMimeTypeId Attachment mime type id
	 */
	public void updateReportOutputAttachment(long anAttachmentId,
			InputStream  aContent, long aNumberOfBytes, long aPageId, long aMimeTypeId);
	
	
	/**
	 * Returns the owner rcluserid of the given report output data attachment content.
	 * 
	 * @param anId reportoutput id
	 * @param anAttachmentId attachment id 
	 */
	public Long selectAttachmentOwnerId(long anId, long anAttachmentId);
	
	/**
	 * Returns true if the given anUserId can view the given output id.
	 * 
	 * The user id of the {@link ReportInstance}'s owner should be the same as the given anUserId
	 * parameter. Otherwise this function return false.
	 * 
	 * @param anId Id to be used during select.
	 * @param aUserId Id of the user who may own the {@link ReportInstance}
	 * @return Returns true if the given anUserId can view the given output id.
	 */
	public boolean canUserViewOutput(Long anId, Long aUserId);
	
	/**
	 * executes the given {@link IReportOutputDataProcessor} instance for all the report output attachment instances
	 * associated with the given id and attachment id. 
	 * 
	 * @param anId Id of the rer id that corresponds to the {@link ReportInstance} id.
	 * @param anAttachmentId Id of the attachment.
	 * @param aProcessor {@link IReportOutputDataProcessor} implementation that will be used during
	 * data processing.
	 */
	public void processReportOutputData(Long anId, Long anAttachmentId, 
			IReportOutputDataProcessor aProcessor);
	
}
