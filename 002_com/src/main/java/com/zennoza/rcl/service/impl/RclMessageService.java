/*
 * Service for announcements and per-user messages in which every operation forwards to
 * IRclMessageDao with no extra logic. Announcements and user messages share the DAO's delete
 * overloads, which are keyed only by id. A static instance is created by a field initializer and
 * returned by getInstance; that object is separate from any instance configured through the
 * setters, so its messageDao stays null until setMessageDao is called on it.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.service.IEmailService;
import com.zennoza.rcl.service.IRclMessageService;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Collection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RclMessageService implements IRclMessageService {
    private static final Log log = LogFactory.getLog(MetaDataService.class);
    private IRclMessageDao messageDao;
    private IEmailService emailService;
    // we are a singleton
    private static IRclMessageService instance = new RclMessageService();

    public void updateAnnouncement(AnnouncementMessage anAnnouncement) {
        messageDao.saveOrUpdate(anAnnouncement);
    }

    /**
     * Whether each element is inserted or updated is left to the DAO's saveOrUpdateAll.
     */
    public void updateAnnouncements(Collection anAnnouncementCollection) {
        messageDao.saveOrUpdateAll(anAnnouncementCollection);
    }

    /**
     * Deletes by id through the same DAO call that deleteMessage uses, so the id alone selects the
     * row.
     */
    public void deleteAnnouncement(Long anId) {
        messageDao.delete(anId);
    }

    public void deleteAnnouncements(Long[] anIds) {
        messageDao.delete(anIds);
    }

    public AnnouncementMessage getAnnouncement(Long anId) {
        return messageDao.selectAnnouncement(anId);
    }

    public List getAnnouncements(Long[] anIds) {
        return messageDao.selectAnnouncements(anIds);
    }

    public List getAllAnnouncements() {
        return messageDao.selectAllAnnouncements();
    }

    public List getExpiredAnnouncements() {
        return messageDao.selectExpiredAnnouncements();
    }

    public List getOrginizationAnnouncements(Long anOrginizationId) {
        return messageDao.selectOrginizationAnnouncements(anOrginizationId);
    }

    public List getActiveOrginizationAnnouncements(Long anOrginizationId) {
        return messageDao.selectActiveOrginizationAnnouncements(anOrginizationId);
    }

    public List getAllNewUserMessages(Long anUserId) {
        return messageDao.selectAllNewUserMessages(anUserId);
    }

    public List getAllNewUserAnnouncments(Long anUserId) {
        return messageDao.selectAllNewUserAnnouncements(anUserId);
    }

    /**
     * Hands the execution request and its error text to the DAO, which records them as a user
     * message.
     */
    public void addUserReportErrorMessage(ReportExecutionRequestInfo aRer, String anErrorMessage) {
        messageDao.addUserReportErrorMessage(aRer, anErrorMessage);
    }

    /**
     * A single message goes through update, while updateMessages below uses saveAll, which is a
     * different DAO operation.
     */
    public void updateMessage(AbstractUserMessage aMessage) {
        messageDao.update(aMessage);
    }

    public void updateMessages(Collection aMessageCollection) {
        messageDao.saveAll(aMessageCollection);
    }

    /**
     * Same call as deleteAnnouncement; the two methods differ only in name.
     */
    public void deleteMessage(Long anId) {
        messageDao.delete(anId);
    }

    public void deleteMessages(Long[] anIds) {
        messageDao.delete(anIds);
    }

    public AbstractUserMessage getUserMessage(Long anId) {
        return messageDao.selectUserMessageById(anId);
    }

    public List getAllUserMessages(Long anUserId) {
        return messageDao.selectAllUserMessages(anUserId);
    }

    public List getAllUserAnnouncementMessages(Long anUserId) {
        return messageDao.selectAllUserAnnouncementMessages(anUserId);
    }

    public IRclMessageDao getMessageDao() {
        return messageDao;
    }

    public void setMessageDao(IRclMessageDao aMessageDao) {
        messageDao = aMessageDao;
    }

    /**
     * Returns the statically created object, not a setter-configured instance.
     */
    public static IRclMessageService getInstance() {
        return instance;
    }

    /**
     * Does nothing.
     */
    public void createAndSendReportParametersMessage() {
    }

    public IEmailService getEmailService() {
        return emailService;
    }

    public void setEmailService(IEmailService aEmailService) {
        this.emailService = aEmailService;
    }
}
