/*
 * Loads and removes ReportExecutionRequestFolder entities through the shared Hibernate DAO base.
 * Lookups go by id or by exact path, and getRootFolder is just an id lookup using the class's root
 * id constant. deleteByUserId removes folders whose name equals the given user's logon in one bulk
 * HQL statement and logs how many rows went.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestFolder;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportExecutionRequestFolderDao extends AbstractHibernateDao implements IReportExecutionRequestFolderDao {
	/**
	 * Used only to log the bulk delete in deleteByUserId.
	 */
	private static final Log log = LogFactory.getLog(ReportExecutionRequestFolderDao.class);

    /**
     * @see IDao
     */
    @Override
    protected Class getDomainClass() {
        // Also supplies the entity name spliced into the HQL strings below.
        return ReportExecutionRequestFolder.class;
    }

    /**
     * @see IReportExecutionRequestFolderDao
     */    
    public ReportExecutionRequestFolder selectById(Long anId) {
    	// A null id fails fast with IllegalArgumentException instead of reaching the lookup.
    	Validate.notNull(anId, "anId can not be null");
        return (ReportExecutionRequestFolder) super.selectObjectById(anId);
    }  
    
    /**
     * @see IReportExecutionRequestFolderDao
     */    
    public ReportExecutionRequestFolder selectByPath(String aPath) {
        // Matches the path exactly through the bound parameter aPath and returns a single folder.
        return (ReportExecutionRequestFolder) super.selectSingleObjectByNamedParam(
                new StringBuilder(256)
                  .append("from ").append(getDomainClass().getName()).append(" cn ")
                  .append("where cn.path = :aPath")
                  .toString(), 
                "aPath", aPath
        );
    }
    
    /**
     * @see IReportExecutionRequestFolderDao
     */
    public ReportExecutionRequestFolder getRootFolder() {
    	// Goes through selectById, so the root id constant must be non-null or the validation
    	// there throws.
    	return selectById(ReportExecutionRequestFolder.rootFolderId);
    }

	/**
	 * @see IReportExecutionRequestFolderDao
	 */
	public void deleteByUserId(Long aUserId) {
		// A null user id deletes nothing and logs nothing.
		if (aUserId != null) {
			// The user id is written into the query text, so for id 42 the subquery reads select
			// logon from RclUser ru where ru.id = 42, and folders named after that logon are
			// removed.
			String deleteHql = new StringBuilder(256)
        	  	.append("delete ").append(getDomainClass().getName())
        	  	.append(" rerf where rerf.name in ")
        	  	.append("( select logon from RclUser ru where ru.id = ")
        	  	.append(aUserId).append(")")
        	  	.toString();

        	// executeUpdate runs the delete as one statement and returns the affected row count.
        	int numDeletions = super.currentSession().createQuery(deleteHql).executeUpdate();
        	
        	log.debug("deleted [" + numDeletions + "] with hql [" + deleteHql + "]");
		}
	}
}
