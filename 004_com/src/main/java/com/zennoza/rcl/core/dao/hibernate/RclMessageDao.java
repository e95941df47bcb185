/*
 * Manages messages shown to users: announcements tied to organizations, and per-user messages,
 * including error messages raised for report executions. Announcement queries filter on the active
 * flag, the expiration date or organization membership. User-message queries filter on user id,
 * and sometimes the newMessage flag, and sort oldest first by creation date. New error messages
 * come from factory methods on UserEmailFieldsErrorMessage and are stored through the base DAO's
 * save.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.announcement.AbstractRclMessage;
import com.zennoza.rcl.core.announcement.AbstractUserMessage;
import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.core.announcement.UserAnnouncementMessage;
import com.zennoza.rcl.core.announcement.UserEmailFieldsErrorMessage;
import com.zennoza.rcl.core.dao.IRclMessageDao;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Class for perfoming data access related to the display of messages to users,
 * This includes managing announcements, system messages, user messages and so forth.</p>
 */
public class RclMessageDao
    extends AbstractHibernateDao
        implements IRclMessageDao {
  private static final Log log = LogFactory.getLog(ReportDao.class);

  /**
   * delete User messages based on the user id
   * @param aUserId
   */
  public void deleteAllUserMessages(Long aUserId)
  {
    // A null user id skips the delete entirely. Otherwise one bulk HQL delete runs on the current
    // session for that user's messages, and the affected row count is only logged.
    if (aUserId != null)
    {
      String deleteHql = "delete " + AbstractUserMessage.class.getName() + " rum where rum.userId = " + aUserId;
      int numDeletions =
          super.currentSession().createQuery(deleteHql).executeUpdate();
      log.debug("deleted [" + numDeletions + "] with hql [" + deleteHql + "]");
    }
  }

  /**
   * Selects an announcement message by its id
   * @param anId
   */
  public AnnouncementMessage selectAnnouncement(Long anId) {
    // Passes the concrete class explicitly because getDomainClass returns the abstract message
    // type.
    return (AnnouncementMessage) super.selectObjectById(anId, AnnouncementMessage.class);
  }
  /**
   * selects a list of Announcement message objects based on a list of ids
   * @param anIds
       */
    public List selectAnnouncements(Long anIds[]) {
        // Binds the whole id array to a single IN parameter. The query has no ORDER BY, so results
        // do not follow the array order.
        return super.selectByNamedParam(
            "from " + AnnouncementMessage.class.getName() + " an where an.id in (:anIds)",
            new String[] {"anIds"},
            new Object[] {anIds});

    }

  /**
   * Returns every announcement regardless of its active flag or expiration date.
   */
  public List selectAllAnnouncements() {
        return super.select("from " + AnnouncementMessage.class.getName());
    }

    /**
     * Uses the current time as the cutoff. Only announcements still flagged active whose
     * expiration date is strictly before now are returned, so ones already deactivated are
     * skipped.
     */
    public List selectExpiredAnnouncements() {
        Date expiredDate = new Date();
        return super.selectByNamedParam("select am from " + AnnouncementMessage.class.getName() +
            " am where am.expirationDate < :aDate and am.active is true",
            new String[]{"aDate"}, new Object[]{expiredDate});
    }
  /**
   * select announcements for the organization passed in
   * @param anOrginizationId
   */
    public List selectOrginizationAnnouncements(Long anOrginizationId) {
        // Joins through the announcement's organization set and keeps the announcements linked to
        // the given organization, whether active or not.
        return super.selectByNamedParam("select am from " + AnnouncementMessage.class.getName() +
            " am join am.orginizationSet org where org.id = :anId",
            new String[]{"anId"}, new Object[]{anOrginizationId});
    }

    /**
     * Same join as above, but keeps only announcements whose active flag is true.
     */
    public List selectActiveOrginizationAnnouncements(Long anOrginizationId) {
        return super.selectByNamedParam("select am from " + AnnouncementMessage.class.getName() +
            " am join am.orginizationSet org where org.id = :anId and am.active is true",
            new String[]{"anId"}, new Object[]{anOrginizationId});
    }

    /**
     * Queries over the abstract user message type and keeps only messages still marked new, oldest
     * first.
     */
    public List selectAllNewUserMessages(Long aUserId) {
        return super.selectByNamedParam("select um from " + AbstractUserMessage.class.getName() +
            " um where um.userId = :aUserId and um.newMessage = true order by um.creationDate",
            new String[]{"aUserId"},
            new Object[]{aUserId});
    }

    /**
     * Applies the same new-message filter but limited to user announcement messages.
     */
    public List selectAllNewUserAnnouncements(Long aUserId) {
        return super.selectByNamedParam("select um from " + UserAnnouncementMessage.class.getName() +
            " um where um.userId = :aUserId and um.newMessage = true order by um.creationDate",
            new String[]{"aUserId"},
            new Object[]{aUserId});
    }

    /**
     * Queries over the abstract message type and keeps only rows whose parentAnnouncement is null,
     * sorted by creation date.
     */
    public List selectAllUserMessages(Long anUserId) {
        return super.selectByNamedParam("select um from " + getDomainClass().getName() +
            " um where um.userId = :aUserId and um.parentAnnouncement is null order by um.creationDate",
            new String[]{"aUserId"},
            new Object[]{anUserId});

    }

    /**
     * Returns all of the user's announcement messages, new or already seen, oldest first.
     */
    public List selectAllUserAnnouncementMessages(Long anUserId) {
        return super.selectByNamedParam(
        "select um from " + UserAnnouncementMessage.class.getName() +
            " um where um.userId  = :aUserId order by um.creationDate",
            new String[]{"aUserId"},
            new Object[]{anUserId});
    }

    /**
     * Passes AbstractUserMessage explicitly, since the default domain class is the broader
     * AbstractRclMessage.
     */
    public AbstractUserMessage selectUserMessageById(Long anId) {
        return (AbstractUserMessage) super.selectObjectById(anId, AbstractUserMessage.class);
    }

    /**
     * Results are sorted by creation date, not by the order of the ids passed in.
     */
    public List selectUserMessagesById(Long anIds[]) {
        return super.selectByNamedParam("select urm from " + getDomainClass().getName() + " urm where urm.id in (:anId) order by urm.creationDate",
            new String[]{"anId"},
            new Object[]{anIds});
    }

    @Override
    public void addUserReportErrorMessage(ReportExecutionRequestInfo aRer, String anErrorMessage)
    {
      // The factory builds the message from the report execution info and the error text. save
      // then stores it through the base DAO.
      UserEmailFieldsErrorMessage message = UserEmailFieldsErrorMessage.createReportErrorMessage(aRer, anErrorMessage);
      save(message);
    }

    @Override
    public void addUserEmailErrorMessage(ReportExecutionRequestInfo aRer, List anEmailList)
    {
      // Same flow as above, except the factory records the list of email entries instead of an
      // error text.
      UserEmailFieldsErrorMessage message = UserEmailFieldsErrorMessage.createEmailErrorMessage(aRer, anEmailList);
      save(message);
    }

    /**
     * Default type for the inherited helpers and for the queries above that name getDomainClass.
     */
    protected Class getDomainClass() {
        return AbstractRclMessage.class;
    }
}
