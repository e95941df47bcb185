package com.zennoza.rcl.service;

import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;

import java.util.Collection;
import java.util.List;

/**
 * Service for managing announcements and user messages
 * 
 *
 */
public interface IRclMessageService {
	public static final String BEAN_NAME = "rclMessageService";

	public void updateAnnouncement(AnnouncementMessage announcementMessage);

	/**
	 * Raw Collection, so the compiler will not reject a collection of some other element type.
	 */
	public void updateAnnouncements(Collection announcementMessages);
	
	public void deleteAnnouncement(Long id);

	/**
	 * Bulk delete by an array of ids. The single-id form is above.
	 */
	public void deleteAnnouncements(Long[] ids);

	public AnnouncementMessage getAnnouncement(Long id);
	
	/**
	 * If ids is null or id.length == 0, this will return a list of all announcements (including expired) 
	 * 
	 * @param ids
	 * @return the announcements
	 */
	public List getAnnouncements(Long[] ids);

	/**
	 * Do NOT use this method unless absolutely necessary
	 * 
	 * @return all announcements, including expired
	 */
	public List getAllAnnouncements();

	/**
	 * Returns only expired announcements, whereas getAnnouncements with null or empty ids includes
	 * them.
	 */
	public List getExpiredAnnouncements();
	
	/**
	 * Gets all organization announcements
	 * 
	 * @param organizationId
	 * @return the announcements of the organization
	 */
	public List getOrginizationAnnouncements(Long organizationId);
	
	/**
	 * Gets only non-expired organization announcements
	 * 
	 * @param organizationId
	 * @return the non-expired announcements of the organization
	 */
	public List getActiveOrginizationAnnouncements(Long organizationId);

	public void updateMessage(AbstractUserMessage userMessage);

	public void updateMessages(Collection userMessages);

	public void deleteMessage(Long id);

	public void deleteMessages(Long[] ids);

	public AbstractUserMessage getUserMessage(Long id);

	/**
	 * All user-message queries here are keyed by user id and return raw Lists.
	 */
	public List getAllUserMessages(Long userId);

	public List getAllUserAnnouncementMessages(Long userId);

	public List getAllNewUserMessages(Long userId);
	
	public List getAllNewUserAnnouncments(Long userId);

	public void addUserReportErrorMessage(ReportExecutionRequestInfo requestInfo, String errorMessage);
}
