/*
 * Hibernate DAO for RclUser that loads users by id, by an array of ids or by logon, and lists all
 * logons. Only the array lookup passes each loaded user to COGNOS_ACCOUNT_PROCESSOR, which fills
 * an empty e-mail from the user's Cognos account through the user's own Cognos facade. The
 * single-id and logon lookups return users exactly as stored.
 */
package com.zennoza.rcl.security.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.crn.CrnProperties;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.RclUser;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IAccount;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO for RclUser
 */
public class RclUserDao extends AbstractHibernateDao implements IRclUserDao {
    private static final Log log = LogFactory.getLog(RclUserDao.class);


    /**
     * Asks Cognos for only two account properties, e-mail and search path, using the session's
     * property enum factory.
     */
    private static CrnProperties getCrnAccountProps(ICognosSession aCognosSession) {
        IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
        return new CrnProperties(new IPropEnum[]{propEnum.Email(),
                propEnum.SearchPath()});
    }

    @Override
    protected Class getDomainClass() {
        return RclUser.class;
    }

    public IRclUser selectById(Long aId) {
        return (RclUser) super.selectObjectById(aId);
    }

    /**
     * Fills in the e-mail address from the user's Cognos account, if the RCL user has none.
     *
     * @param aUser user
     * @return user
     */
    private IRclUser updateRclUserFromCrnAccount(IRclUser aUser) {
        try {
            // Queries the "~" search path through this user's own facade with that user's
            // credentials; both getCrnFacade calls return the same cached facade.
            IAccount cogAccount = (IAccount) aUser.getCrnFacade().queryForSingleObject("~",
                    getCrnAccountProps(aUser.getCrnFacade().getCognosSession()));
            // The e-mail is checked again here so that an address already present on the user is
            // never overwritten.
            if (StringUtils.isEmpty(aUser.getEmail())) {
                aUser.setEmail(cogAccount.getEmail());
            }
        } catch (CognosWrappedException e) {
            // Only CognosWrappedException is caught; the user is still returned with its e-mail
            // unchanged, and any other exception propagates to the caller.
            log.error("Failed to retrieve cognos user account for rcl user "
                    + aUser.getLogon()
                    + ".  Cognos properties will not be set for user.", e);

        }
        return aUser;
    }

    public List selectById(Long[] aIds) {
        // Binds the whole id array to the "in" list, so one query loads every matching user.
        List<IRclUser> users = super.selectByNamedParam(
                "from " + getDomainClass().getName() + " as u" +
                        " where u.id in (:aIds)",
                new String[]{"aIds"},
                new Object[]{aIds}
        );
        for (IRclUser rclUser : users) {
            // The processor updates each user object in place, so the list returned below carries
            // the filled-in e-mail addresses even though the loop variable is only reassigned
            // locally.
            rclUser = COGNOS_ACCOUNT_PROCESSOR.process(rclUser);
        }


        return users;
    }

    /**
     * Used to process accounts and fill in extra information before the account is passed off
     */
    interface IAccountProcessor {
        IRclUser process(IRclUser aUser);
    }

    /**
     * Instance field so that its anonymous class can call the non-static
     * updateRclUserFromCrnAccount.
     */
    private final IAccountProcessor COGNOS_ACCOUNT_PROCESSOR = new IAccountProcessor() {
        @Override
        public IRclUser process(IRclUser aUser) {
            // Cognos is contacted only for a non-null user whose e-mail is empty and who has
            // credentials; every other user is returned untouched.
            if (aUser != null &&
                    StringUtils.isEmpty(aUser.getEmail()) &&
                    aUser.getCrnCredentials() != null) {
                return updateRclUserFromCrnAccount(aUser);
            }
            return aUser;
        }
    };

    @Override
    public IRclUser selectByUserLogon(String aLogon) {
        // Unlike selectById(Long[]), this does not run COGNOS_ACCOUNT_PROCESSOR, so the e-mail
        // stays as stored.
        return (IRclUser) super.selectSingleObjectByNamedParam(
                "from " + getDomainClass().getName() + " u" +
                        " where u.logon = :aLogon",
                new String[]{"aLogon"},
                new Object[]{aLogon}
        );
    }

    @Override
    public List selectAllUserLogons() {
        try {
            // Selects only the logon column, so the list holds strings rather than RclUser
            // objects.
            return super.select("select rclUser.logon from "
                    + getDomainClass().getName()
                    + " as rclUser");
        } catch (Exception e) {
            // Any failure is logged and then rethrown wrapped in a RuntimeException, so callers
            // receive an unchecked exception.
            log.error(e);
            throw new RuntimeException(e);
        }
    }
}
