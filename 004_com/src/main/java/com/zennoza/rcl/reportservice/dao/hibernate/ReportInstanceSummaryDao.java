/*
 * Reads ReportInstanceSummary records by request id or by owner logon, counts a user's unviewed
 * summaries, and bulk deletes a user's summaries. It also copies view statistics from the report
 * instance table into the summary table. Summaries are keyed by report execution request id, since
 * selectByRerId passes that id to the primary-key lookup. The resync statement is picked per
 * database type from RclEnvironment. It copies whatever the instance rows hold at that moment, so
 * it reflects a view only after updateLastViewedInfoByRerId has changed those rows.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.DbTypeEnum;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.security.RclUser;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.orm.hibernate5.HibernateCallback;

public class ReportInstanceSummaryDao extends AbstractHibernateDao implements IReportInstanceSummaryDao {

   private static final Log log = LogFactory.getLog(ReportInstanceSummaryDao.class);
   
  /**  
   * {@inheritDoc}
   */
   @Override
   protected Class getDomainClass() {
      return ReportInstanceSummary.class;
   }

  /**  
   * {@inheritDoc}
   */
   @Override
   public ReportInstanceSummary selectByRerId(Long anId) {
      return (ReportInstanceSummary) super.selectObjectById(anId);
   }
   
   /**
    * {@inheritDoc}
    */
   @Override   
   public List selectByUserLogon( String aLogon ) {
      return super.selectByNamedParam("from " + getDomainClass().getName() +
                                      " ris where " +
                                      "ris.userLogon = :logon",
                                      new String[] {"logon"},
                                      new Object[] {aLogon}
                                      );
   }
   
   /**
    * Array form matching many requests at once; it filters on the reportExecutionRequestId
    * property instead of using the primary-key lookup.
    */
   public List selectByRerId( Long[] aRerIds ) {
      return super.selectByNamedParam("from " + getDomainClass().getName() +
                                      " ris where " +
                                      "ris.reportExecutionRequestId in (:aRerIds)",
                                      new String[] {"aRerIds"},
                                      new Object[] {aRerIds}
                                      );
   }
   
   /**  
   * {@inheritDoc}
   */
   @Override
   public int resyncValuesByRerId(Long[] aRerIds) {
      String sql;
      DbTypeEnum dbType = RclEnvironment.getDbType();

      // Oracle and DB2 use one correlated subquery per column. Each summary row takes the values
      // of the instance that has the same request id.
      if (DbTypeEnum.ORACLE.equals(dbType) || DbTypeEnum.DB2.equals(dbType)) {
      
         sql = "UPDATE RCL_REPORT_INSTANCE_SUMMARY ris SET " +
               "NUMBER_OF_TIMES_VIEWED = " +
               "(select NUMBER_OF_TIMES_VIEWED from RCL_REPORT_INSTANCE ri where ri.report_execution_request_id = ris.report_execution_request_id)," +
               "LAST_VIEWED_ON_TS = (select LAST_VIEWED_ON_TS from RCL_REPORT_INSTANCE ri where ri.report_execution_request_id = ris.report_execution_request_id)" +
               "WHERE ris.report_execution_request_id in " + createInClause(aRerIds);
         
      } else if (DbTypeEnum.SQLSERVER.equals(dbType)) {
         
         // SQL Server uses its UPDATE ... FROM form. The summary table is joined to a derived
         // table of the selected instances on the request id, aliased execution_id.
         sql = "UPDATE RCL_REPORT_INSTANCE_SUMMARY " +
             "SET number_of_times_viewed = t.number_of_times_viewed, last_viewed_on_ts = t.last_viewed_on_ts " +  
             "FROM (   " +
             "SELECT " + 
             "number_of_times_viewed, last_viewed_on_ts, report_execution_request_id as execution_id " +
             "   FROM RCL_REPORT_INSTANCE " +  
             "   WHERE report_execution_request_id in " +  createInClause(aRerIds) + ") as t " +
             "WHERE report_execution_request_id = t.execution_id";
               
      } else {
         // Any other database type fails here, before any SQL is sent.
         throw new IllegalStateException("unsupported db type [" + dbType + "]");
      }
      log.debug("executing sql: \n\n\n" + sql + "\n\n\n...");
      
      // Returns the number of summary rows updated.
      return getHibernateSession().createNativeQuery(sql).executeUpdate();
      
   }

   @Override
   public int getNumberOfUnviewedInstances(final String aLogon) {
      long l = ((Long) super.getHibernateTemplate()
         .execute(new HibernateCallback() {
            @Override
            public Object doInHibernate(Session s) throws HibernateException{
               // Counts the user's summaries that have zero views. A count query always returns
               // one row, so next() has a value even when nothing matches.
               Query q = s.createQuery("select count(ris.numberOfTimesViewed) from " + getDomainClass().getName() +
                     " ris where ris.userLogon = :logon AND ris.numberOfTimesViewed = 0");
               q.setParameter("logon", aLogon);
               return (Long) q.list().iterator().next();
            }
         })
      );
      // Narrows the Long count to int.
      return (int)l;
   }

	
	@Override
	public void deleteByOwnerId( Long anOwnerId ) {
		log.debug("removing all instances who's owner is [" + anOwnerId + "]");
		// A bulk HQL delete that resolves the owner's logon by subquery. An id with no user
		// matches no summaries. The delete runs directly in the database, so summaries already
		// loaded in the session are not changed by it.
		String jpql = "delete from " + ReportInstanceSummary.class.getName() +
						          " ris where ris.userLogon = (select u.logon from " + RclUser.class.getName() +
						          		" u where u.id = :userId)";
		
		int count = getHibernateSession().createQuery(jpql)
				        .setParameter("userId", anOwnerId)
				        .executeUpdate();
		
		log.debug("deleted " + count + " report instances "+
				    " with owner id " + anOwnerId);
	}
   

}
