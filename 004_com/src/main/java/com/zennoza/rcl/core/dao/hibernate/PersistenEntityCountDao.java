/*
 * Builds a snapshot of row counts for every entity known to Hibernate's statistics, plus a fixed
 * list of tables outside the mapping. getCurrentCounts walks both lists and records each name with
 * its count in one PersistentEntityCounts. Each count runs as its own query through the
 * HibernateTemplate. A failed count is logged and stored as -1, so one bad table does not stop the
 * rest of the snapshot.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.PersistentEntityCounts;
import com.zennoza.rcl.core.dao.IPersistentEntityCountDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.stat.Statistics;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

/**
 * <p>Get instance count from persistence.</p>
 */
public class PersistenEntityCountDao extends HibernateDaoSupport implements IPersistentEntityCountDao {
    private static final Log log = LogFactory.getLog(PersistenEntityCountDao.class);
    
    /**
     * These are table names counted with native SQL rather than HQL. Each entry is concatenated
     * straight into the query text, so it must be an exact table name.
     */
    public static String[] NON_HIBERNATE_ENTITIES = {
        "QRTZ_BLOB_TRIGGERS",
        "QRTZ_CALENDARS",
        "QRTZ_CRON_TRIGGERS",
        "QRTZ_FIRED_TRIGGERS",
        "QRTZ_JOB_DETAILS",
        "QRTZ_LOCKS",
        "QRTZ_PAUSED_TRIGGER_GRPS",
        "QRTZ_SCHEDULER_STATE",
        "QRTZ_SIMPLE_TRIGGERS",
        "QRTZ_SIMPROP_TRIGGERS",
        "QRTZ_TRIGGERS",
        "RCL_REPORT_OUTPUT_DATA",
        "RCL_REPORT_OUTPUT_ATTCHMT"
    };

    /**
     * Mapped entities are counted first and the native tables second. Both land in the same result
     * object, keyed by their name.
     */
    public PersistentEntityCounts getCurrentCounts() {
        PersistentEntityCounts persistentEntityCounts = new PersistentEntityCounts();
        SessionFactory sessionFactory = getSessionFactory();
        Statistics statistics = sessionFactory.getStatistics();
        String[] entityNames = statistics.getEntityNames();
        for(int i=0;i<entityNames.length;i++) {
            String entityName = entityNames[i];
            int count = getCountForHibernatEntity(entityName);
            persistentEntityCounts.addEntityCount(entityName, count);
        }

        for(int i=0;i<NON_HIBERNATE_ENTITIES.length;i++) {
            String nonHibernateEntity = NON_HIBERNATE_ENTITIES[i];
            int count = getCountForNonHibernatEntity(nonHibernateEntity);
            persistentEntityCounts.addEntityCount(nonHibernateEntity, count);
        }

        return persistentEntityCounts;
    }

    /**
     * Runs an HQL count(*) against the entity name and takes the first row of the result. Any
     * exception, including an empty result from iterator().next(), is logged and yields -1.
     */
    private int getCountForHibernatEntity(final String aEntityName) {
        try {
            Number countInt;
            countInt = (Number)getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session aSession) {
                    Query query = aSession.createQuery("select count(*) from " + aEntityName);
                    return query.list().iterator().next();
                }
            });
            return countInt.intValue();
        } catch(Exception e) {
            log.error("Error looking up count for ["+aEntityName+"]; will return -1");
            log.error(e.getMessage(), e);
            return -1;
        }
    }

    /**
     * Works like the HQL variant but issues a native SQL query, so aEntityName must be a real
     * table. For the name VERSIONED_CONTENT the error is not logged, though -1 is still returned.
     */
    private int getCountForNonHibernatEntity(final String aEntityName) {
        try {
            Number countInt = (Number)getHibernateTemplate().execute(new HibernateCallback() {
                public Object doInHibernate(Session aSession) {
                    Query query = aSession.createSQLQuery("select count(*) from " + aEntityName);
                    return query.list().iterator().next();
                }
            });
            return countInt.intValue();
        } catch(Exception e) {
            if(! "VERSIONED_CONTENT".equals(aEntityName)) {
                log.error("Error looking up count for ["+aEntityName+"]; will return -1");
                log.error(e.getMessage(), e);
            }
            return -1;
        }
    }
}
