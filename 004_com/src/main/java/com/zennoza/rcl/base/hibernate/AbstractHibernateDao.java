package com.zennoza.rcl.base.hibernate;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.base.ILogicalDeleteSupport;
import com.zennoza.rcl.security.RclAuthentication;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.NonUniqueObjectException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.DetachedCriteria;
import org.springframework.dao.DuplicateKeyException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateSystemException;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * Base DAO. getDomainClass() supplies the entity whose name is spliced into every HQL string built
 * here.
 */
public abstract class AbstractHibernateDao extends HibernateDaoSupport implements IDao {
    private static final Log log = LogFactory.getLog(AbstractHibernateDao.class);

    protected abstract Class getDomainClass();

    /**
     * A convenience factory method for creating HibernateTemplate objects. 
     */
    protected HibernateTemplate createHibernateTemplate(SessionFactory aSessionFactory) {
        return new HibernateTemplate(aSessionFactory);
    }

    // ------------------------------------------------------------------------------
    // -- IDao interface methods
    // ------------------------------------------------------------------------------

    /**
     * Select all of the objects of the specific implementation class.
     */
    public List selectAll() {
        return getHibernateTemplate().loadAll(getDomainClass());
    }

    /**
     * Delete the specified object; if it does not exist, only a debug message is logged.
     */
    public void delete(Serializable anId) {
        // Loads the object first, so a missing id is only logged at debug level and never raises.
        Object target = selectObjectById(anId);
        if (target != null) {
            getHibernateTemplate().delete(target);
        } else {
            log.debug("warning - tried to delete an object of type [" + getDomainClass().getName() + "] which doesn't exist, id is [" + anId + "]");
        }
    }

    /**
     * Delete the specified objects. 
     */
    public void delete(Serializable[] aIds) {
        // Large id lists fall back to deleting one object at a time to keep the in clause bounded.
        if (aIds.length == 0) {
            return;
        }
        if (aIds.length < RclEnvironment.getDbMaxSizeForInClause()) {
            HibernateTemplate hibernateTemplate = getHibernateTemplate();
            // The ids are concatenated into the HQL text, not bound, so each id's toString() must
            // read as a valid HQL literal.
            List targets = hibernateTemplate.find("from " + getDomainClass().getName() + " where id in " + createInClause(aIds));
            hibernateTemplate.deleteAll(targets);
        } else {
            log.debug("deleting more than [" + RclEnvironment.getDbMaxSizeForInClause() + "] objects, falling back to singular method");
            // Each id costs its own select and delete, and because the limit check is strict,
            // exactly the limit also takes this path.
            for (int i = 0; i < aIds.length; i++) {
                delete(aIds[i]);
            }
        }
    }

    /**
     * Delete the specified objects using bulk hql delte query.
     */
    public void bulkDelete(Serializable[] aIds) {
        // A null or empty array does nothing.
        if (aIds != null && aIds.length > 0) {
            String deleteHql = null;
            Transaction transaction = super.currentSession().getTransaction();

            // The transaction is committed or rolled back here only if this method began it.
            boolean ownTransaction = !transaction.isActive();
            if (ownTransaction) {
                transaction.begin();
            }
            try {
                deleteHql = "delete " + getDomainClass().getName() + " o where o.id in " + createInClause(aIds);
                int numDeletions = super.currentSession().createQuery(deleteHql).executeUpdate();
                // Flushes before commit so pending session changes are written in the same
                // transaction.
                super.currentSession().flush();
                log.debug("deleted [" + numDeletions + "] with hql [" + deleteHql + "]");
                if (ownTransaction) {
                    transaction.commit();
                }
            } catch (Exception e) {
                log.error("Transaction failed.", e);
                if (ownTransaction) {
                    transaction.rollback();
                }
                throw e;
            }
        }
    }

    /**
     * A convenience method for retrieving an object.
     * @param anId the ID key e.g. 1234L
     * @return the object matching the provided key or null if not found.
     */
    protected Object selectObjectById(Serializable anId) {
        return selectObjectById(anId, getDomainClass());
    }

    /**
     * A convenience method for retrieving an object.
     * @param anId the ID key e.g. 1234L
     * @param aClass The object type.
     * @return the object matching the provided key or null if not found.
     */
    protected Object selectObjectById(Serializable anId, Class aClass) {
        // get() returns null when no row exists instead of a proxy, which the null check below
        // relies on.
        Object objectFromDb = getHibernateTemplate().get(aClass, anId);
        if (objectFromDb == null) {
            log.debug("failed to find [" + getDomainClass().getName() + "] with id [" + anId + "]");
        }
        return objectFromDb;
    }

    /**
     * Save the provided object.  If the object has an id, then Hibernate
     * will update the record, rather than adding a new one.
     */
    @SuppressWarnings("unchecked")
	public void saveOrUpdate(Object anObject) {
        try {
            getHibernateTemplate().saveOrUpdate(anObject);
        } catch (HibernateSystemException e) {
            log.debug("   ==== exception [" + e.getMessage() + "] ==== \n\n", e);
            // On the merge fallback the managed copy that merge returns is discarded; anObject
            // itself stays detached.
            if (e.getCause() instanceof NonUniqueObjectException || e.getCause() instanceof DuplicateKeyException) {
                // another instance with the same identifier is already in the session, so merge instead
                    log.info("saveOrUpdate got a NonUniqueObjectException, falling back to merge : [" + e.getMessage() + "]");
                    getHibernateTemplate().merge(anObject);
            } else {
                // Any other cause is rethrown unchanged.
                throw e;
            }
        }
    }

    /**
     * Save the provided object.  As opposed to saveOrUpdate, Hibernate will always use save for this one.
     */
    public void save(Object anObject) {
        getHibernateTemplate().save(anObject);
    }

    /**
     * Update the provided object.  
     */
    @SuppressWarnings("unchecked")
	public void update(Object anObject) {
        try {
            getHibernateTemplate().update(anObject);
        } catch (HibernateSystemException e) {
            log.debug("   ==== exception [" + e.getMessage() + "] ==== \n\n", e);
            if (e.getCause() instanceof NonUniqueObjectException || e.getCause() instanceof DuplicateKeyException) {
                    log.info("update got a NonUniqueObjectException, falling back to merge : [" + e.getMessage() + "]");
                    getHibernateTemplate().merge(anObject);
            } else {
                throw e;
            }
        }
    }

    public void saveAll(Collection aObjects) {
        // One save per element with no batching; a failure stops the loop and leaves earlier
        // objects saved in the session.
        for (Iterator itor = aObjects.iterator(); itor.hasNext();) {
            save(itor.next());
        }
    }

    public void saveAll(Object[] aObjects) {
        saveAll(Arrays.asList(aObjects));
    }

    /**
     * This is a convenience method for saving or updating a collection of objects,
     * one object at a time.
     */
    public void saveOrUpdateAll(Collection aObjects) {
        for (Iterator itor = aObjects.iterator(); itor.hasNext();) {
            saveOrUpdate(itor.next());
        }
    }

    public void updateAll(Collection aObjects) {
        for (Iterator itor = aObjects.iterator(); itor.hasNext();) {
            update(itor.next());
        }
    }

    /**
     * Get the number of objects in the database of the specified type.
     */
    public int getCount() {
        // count(*) yields a single Number row; intValue() truncates counts above
        // Integer.MAX_VALUE.
        return ((Number) select("select count(*) from " + getDomainClass().getName()).iterator().next()).intValue();
    }

    /**
     * Flush all changes to the database.
     */
    public void flush() {
        getHibernateTemplate().flush();
    }

    /**
     * The access to the hibernate Session from this dao class.  
     */
    public Session getHibernateSession() {
        // Uses the session bound to the current context; getCurrentSession throws if none is
        // bound.
        return super.getSessionFactory().getCurrentSession();
    }

    protected Object selectSingleObjectByNamedParam(final String aHql, String aParamName, Object aParamValue) {
        // A null name or value gives empty arrays, so the query runs with no parameters; a null
        // value cannot be bound through this method.
        String[] paramNames = aParamName != null ? new String[] { aParamName } : new String[] {};
        Object[] paramValues = aParamValue != null ? new Object[] { aParamValue } : new Object[] {};
        return selectSingleObjectByNamedParam(aHql, paramNames, paramValues);
    }

    protected Object selectSingleObjectByNamedParam(final String aHql, final String[] aParamNames, final Object[] aParamValues) {
        List results = getHibernateTemplate().findByNamedParam(aHql, aParamNames, aParamValues);
        // Exactly one result is returned. More than one throws IllegalStateException, and none
        // logs and returns null.
        if (results.size() == 1) {
            return results.get(0);
        } else if (results.size() > 1) {
            throw new IllegalStateException("multiple objects in the database which meet the criteria : [" + aHql + "] for "
                    + ArrayUtils.toString(aParamNames) + ", " + ArrayUtils.toString(aParamValues));
        } else {
            // no match is not treated as an error, only logged
            log.info("failed to find any objects which meet the criteria : [" + aHql + "] for " + ArrayUtils.toString(aParamNames) + ", "
                    + ArrayUtils.toString(aParamValues));
        }
        return null;
    }

    protected List selectByNamedParam(String aHql, String aParamName, Object aParamValue) {
        String[] paramNames = aParamName != null ? new String[] { aParamName } : new String[] {};
        Object[] paramValues = aParamValue != null ? new Object[] { aParamValue } : new Object[] {};
        return getHibernateTemplate().findByNamedParam(aHql, paramNames, paramValues);
    }

    protected List selectByNamedParam(String aHql, String[] aParamNames, Object[] aParamValues) {
        return getHibernateTemplate().findByNamedParam(aHql, aParamNames, aParamValues);
    }

    /**
     * Make use of the DetachedCriteria object to specify the query.
     */
    protected List selectByCriteria(DetachedCriteria aDetachedCriteria) {
        return getHibernateTemplate().findByCriteria(aDetachedCriteria);
    }

    /**
     * Make use of the DetachedCriteria object to specify the query.
     */
    protected List selectByCriteria(DetachedCriteria aDetachedCriteria, int aOffset, int aResultSetSize) {
        return getHibernateTemplate().findByCriteria(aDetachedCriteria, aOffset, aResultSetSize);
    }

    protected List select(final String aHql) {
        return (List) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session aSession) {
                Query query = aSession.createQuery(aHql);
                return query.list();
            }
        });
    }

    protected List selectN(final String aHql, final int aNumber) {
        return (List) getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session aSession) {
                Query query = aSession.createQuery(aHql);
                // Caps the rows fetched; the order is whatever the HQL specifies.
                query.setMaxResults(aNumber);
                return query.list();
            }
        });
    }

    /**
     * Build a parenthesised, comma separated list of the given ids, e.g. "(1,2,3)";
     * "()" for a null or empty array.
     */
    public StringBuffer createInClause(Serializable[] aIds) {
        if (aIds == null || aIds.length == 0) {
            return new StringBuffer("()");
        }
        // Capacity is only a sizing hint: two parentheses plus about five characters per id, e.g.
        // 3 ids give 17.
        StringBuffer inClause = new StringBuffer(2 + 5 * aIds.length);
        inClause.append("(");
        for (int i = 0; i < aIds.length; i++) {
            inClause.append(aIds[i] + ",");
        }
        // Drops the trailing comma: ids 1, 2 and 3 build "(1,2,3," and become "(1,2,3)". The array
        // is non-empty here, so a comma always exists.
        inClause.deleteCharAt(inClause.length() - 1);
        inClause.append(")");
        return inClause;
    }

    public StringBuffer createInClause(long[] aIds) {
        Long[] ids = new Long[aIds.length];
        for (int i = 0; i < aIds.length; i++) {
            ids[i] = new Long(aIds[i]);
        }
        return createInClause(ids);
    }

    public StringBuffer createInClause(Collection aIds) {
        // Every element must be Serializable, or toArray throws ArrayStoreException.
        return createInClause((Serializable[]) aIds.toArray(new Serializable[aIds.size()]));
    }

    /**
     * {@inheritDoc}
     */
    public void markAsDeleted(Long[] aIds) throws UnsupportedOperationException {
        updateDeletedStatus(aIds, Boolean.TRUE);
    }

    /**
     * {@inheritDoc}
     */
    public void markAsDeleted(Long[] aIds, String aDeletedBy, Timestamp aDeletedOn) throws UnsupportedOperationException, IllegalArgumentException {
        Validate.notNull(aDeletedBy, "aDeletedBy can not be null");
        Validate.notNull(aDeletedOn, "aDeletedOn can not be null");
        updateDeletedStatus(aIds, Boolean.TRUE, aDeletedBy, aDeletedOn);
    }

    /**
     * {@inheritDoc}
     */
    public void undelete(Long[] aIds) throws UnsupportedOperationException {
        updateDeletedStatus(aIds, Boolean.FALSE);
    }

    /**
     * {@inheritDoc}
     */
    public void undelete(Long[] aIds, String aRestoredBy, Timestamp aRestoredOn) throws UnsupportedOperationException, IllegalArgumentException {
        Validate.notNull(aRestoredBy, "aRestoredBy can not be null");
        Validate.notNull(aRestoredOn, "aRestoredOn can not be null");
        updateDeletedStatus(aIds, Boolean.FALSE, aRestoredBy, aRestoredOn);
    }

    protected void updateDeletedStatus(final Long[] aIds, final Boolean aDeleted) {
        String currentUser = RclAuthentication.getCurrentThreadIdentity().getUsername();
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        updateDeletedStatus(aIds, aDeleted, currentUser, currentTime);
    }

    protected void updateDeletedStatus(final Long[] aIds, final Boolean aDeleted, final String aCurrentUser, final Timestamp aCurrentTime) {
        // Check if this supports logical deletion
        if (!ILogicalDeleteSupport.class.isAssignableFrom(getDomainClass())) {
            throw new UnsupportedOperationException("The class " + getDomainClass().getName() + " does not implement " + ILogicalDeleteSupport.class
                    + "; It must to support logical delete");
        }
        if (ArrayUtils.isEmpty(aIds)) {
            log.warn("Attempt to delete null or empty set aIds [" + aIds + "] domain class [" + getDomainClass().getName() + "]; no action is taken"); 
            return;
        }

        // deletedBy and deletedOn are filled only when deleting; undeleting clears both to null,
        // while the last-updated fields are stamped either way.
        final String aDeletedBy = aDeleted ? aCurrentUser : null;
        final Timestamp aDeletedOn = aDeleted ? aCurrentTime : null;

        // All OK now update the deleted status.
        getHibernateTemplate().execute(new HibernateCallback() {
            public Object doInHibernate(Session aSession) throws HibernateException {
                String deleteQuery = "update " + getDomainClass().getName() + " as rer "
                        + "set rer.logicalDeleteSupport.deleted=:aDeleted, "
                        + "rer.logicalDeleteSupport.deletedBy=:aDeletedBy, " 
                        + "rer.logicalDeleteSupport.deletedOn=:aDeletedOn, " 
                        + "rer.auditSupport.lastUpdatedBy=:aUpdatedBy, "
                        + "rer.auditSupport.lastUpdatedOn=:aUpdatedOn " 
                        + " where rer.id in ( :aRerIds )";

                Query query = aSession.createQuery(deleteQuery);
                query.setParameter("aDeleted", aDeleted);
                query.setParameter("aDeletedBy", aDeletedBy);
                query.setParameter("aDeletedOn", aDeletedOn);
                query.setParameter("aUpdatedBy", aCurrentUser);
                query.setParameter("aUpdatedOn", aCurrentTime);
                // The ids are bound as a list parameter here, unlike the concatenated in clause
                // used by the delete methods.
                query.setParameterList("aRerIds", aIds);

                // A bulk HQL update bypasses the session and its interceptors, so AuditInterceptor
                // does not stamp these rows. That is why the last-updated fields are set
                // explicitly above. Entities already loaded keep their old values.
                return query.executeUpdate();
            }
        });
    }

    /**
     * Merge this object into database.
     */
    public Object merge(Object anObject) {
        log.debug("merging [" + anObject + "]");
        // merge returns the managed copy; the argument itself is not attached to the session.
        return getHibernateSession().merge(anObject);
    }

    /**
     * @return the "jdbcTemplate" bean from the application context.
     */
    public JdbcTemplate getJdbcTemplate() {
        // The bean is looked up from the application context on every call.
        return (JdbcTemplate) RclAppContext.getAppContext().getBean("jdbcTemplate");
    }

}
