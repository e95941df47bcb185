package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.List;

/**
 * The public contract for accessing persistent {@link AbstractUserMessage}
 */
public interface IRclMessageDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "rclMessageDao";
	
	/**
	 * Removes every user message stored for the given profile.
	 */
	public void deleteAllUserMessages(Long aProfileId);
	
    /**
     * Announcements are looked up by announcement id; user messages are looked up by their own ids
     * through selectUserMessageById.
     */
    public AnnouncementMessage selectAnnouncement(Long aAnnouncementId);
    
    public List selectAnnouncements(Long[] aIds);
    
    public List selectAllAnnouncements();
    
    public List selectExpiredAnnouncements();
    
    public List selectOrginizationAnnouncements(Long anOrgId);
    
    /**
     * Returns the active subset of what selectOrginizationAnnouncements returns for the same
     * organization id.
     */
    public List selectActiveOrginizationAnnouncements(Long anOrgId);
    
    /**
     * The New variants return a subset of their counterparts, selectAllUserMessages and
     * selectAllUserAnnouncementMessages, for the same profile.
     */
    public List selectAllNewUserMessages(Long aProfileId);
    
    public List selectAllNewUserAnnouncements(Long aProfileId);
    
    public List selectAllUserMessages(Long aProfileId);
    
    public List selectAllUserAnnouncementMessages(Long aProfileId);
    
    public AbstractUserMessage selectUserMessageById(Long anId);

	/**
	 * Selects a list of persistent {@link AbstractUserMessage} instances based on the specified 
	 * identifiers.
	 * 
	 * @param anIdList the list of identifiers of the {@link AbstractUserMessage} instances to be
	 *        selected from the database
	 * @return a list of persistent {@link AbstractUserMessage} instances based on the specified 
	 *         identifiers
	 */
	public List selectUserMessagesById(Long[] anIdList);
	
    /**
     * Adds a user message about a failed report execution.
     * 
     * @param anInfo the report execution request information
     * @param anErrorMessage the error message
     */
    public void addUserReportErrorMessage(ReportExecutionRequestInfo anInfo, String anErrorMessage);
    
    /**
     * Counterpart of addUserReportErrorMessage for email delivery. anEmailList holds the email
     * entries the message refers to.
     */
    public void addUserEmailErrorMessage(ReportExecutionRequestInfo aInfo, List anEmailList);
}
