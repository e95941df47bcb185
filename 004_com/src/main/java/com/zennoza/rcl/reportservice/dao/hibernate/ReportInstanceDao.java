/*
 * Reads and updates ReportInstance rows and the related output and burst group data. It uses HQL
 * through the inherited named-parameter helpers, native SQL through the current Hibernate session,
 * and plain JDBC through the inherited JdbcTemplate. Lookups by report execution request first
 * replace each request id with its reUseRerId when that column is set, so a request that reuses an
 * earlier run finds that run's instance. Burst group selection builds one SQL string in a fixed
 * order: the selector's base query, an optional discriminator filter, an optional exclusion list,
 * then ordering; paging is applied afterwards on the query object. The total count shares the same
 * filter builder but always uses the substring form of the filter.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.util.Holder;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.reportservice.BurstGroup;
import com.zennoza.rcl.reportservice.BurstGroupSelectorCriteria;
import com.zennoza.rcl.reportservice.IBurstGroupSelector;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.jdbc.core.RowCallbackHandler;
import org.springframework.orm.hibernate5.HibernateCallback;

public class ReportInstanceDao extends AbstractHibernateDao implements IReportInstanceDao {

   private static final Log log = LogFactory.getLog(ReportInstanceDao.class);

   /**  
   * {@inheritDoc}
   */
   @Override
   protected Class getDomainClass() {
      return ReportInstance.class;
   }

   /**  
   * {@inheritDoc}
   */
   @Override
   public ReportInstance selectById(Long anId) {
      return (ReportInstance) super.selectObjectById(anId);
   }
   
   /**  
   * {@inheritDoc}
   */
   @Override   
   public List selectByIds( Long[] aReportInstanceIds ) {
      // The whole id array is bound to the one named parameter inside the in list.
      return super.selectByNamedParam("from " + getDomainClass().getName() +
                                      " ri where " +
                                      "ri.id in (:aReportInstanceIds)",
                                      new String[] {"aReportInstanceIds"},
                                      new Object[] {aReportInstanceIds}
                                      );
   }

   /**  
   * {@inheritDoc}
   */
   @Override
   public ReportInstance selectByReportExecutionRequestId(Long anId) {
      // For the given request the subquery yields its reUseRerId when set, otherwise its own id.
      // For example, request 7 with reUseRerId 3 yields 3, so the instance stored under request 3
      // is returned.
      String rerIdQuery = "select case when rer.reUseRerId is null then rer.id else rer.reUseRerId end from " +
                              ReportExecutionRequest.class.getName() +
                              " rer where " +
                              "rer.id in (:aRerId)";
      
      String riQuery = "from " + getDomainClass().getName() +
                           " ri where " +
                           "ri.reportExecutionRequest.id in (" + rerIdQuery + ")";
      
      return (ReportInstance) super.selectSingleObjectByNamedParam(riQuery,
                                                                   new String[] {"aRerId"},
                                                                   new Object[] {anId}
                                                                   );
   }
   
   /**  
   * {@inheritDoc}
   */
   @Override
   public List selectByReportExecutionRequestIds(Long[] aRerIds) {
      // Applies the same id mapping to every request id. Because the outer query filters instances
      // rather than joining, two requests that reuse the same run yield that run's instance once.
      String rerIdQuery = "select case when rer.reUseRerId is null then rer.id else rer.reUseRerId end from " +
                              ReportExecutionRequest.class.getName() +
                              " rer where " +
                              "rer.id in (:aRerIds)";
      
      String riQuery = "from " + getDomainClass().getName() +
                           " ri where " +
                           "ri.reportExecutionRequest.id in (" + rerIdQuery + ")";

      return super.selectByNamedParam(riQuery, 
                                      new String[] {"aRerIds"},
                                      new Object[] {aRerIds});
   }
   
   /**  
   * {@inheritDoc}
    */
   @Override
   public int updateLastViewedInfoByRerId(Long[] aRerIds, Date aTimeOfLastView) {      
      // Adds one to the view count and stamps the view time on each instance whose request id is
      // in the list. The ids are written into the SQL text by createInClause, and only the
      // timestamp is bound. Request ids are matched directly here, with no reUseRerId mapping.
      // Returns the number of rows changed.
      String sql = "UPDATE rcl_report_instance SET number_of_times_viewed = number_of_times_viewed + 1, " +
                   "last_viewed_on_ts = :ts " +
                   "WHERE report_execution_request_id in "+ createInClause(aRerIds);
      
      return getHibernateSession().createNativeQuery(sql)
                     .setParameter("ts", new Timestamp(aTimeOfLastView.getTime()))
                     .executeUpdate();
   }
   
   /**  
   * {@inheritDoc}
   */
   @Override
   public void deleteByReportProfileId( Long aReportProfileId ) {
      // Wraps the single id so both forms share one query.
      deleteByReportProfileId(new Long [] { aReportProfileId });
   }
   
   /**  
   * {@inheritDoc}
   */
   @Override
   public void deleteByReportProfileId( Long[] aReportProfileIds ) {
      // Selects instances whose request targets one of the given report profiles. The target class
      // discriminator is compared with the REPORT_PROFILE enum value, so targets of another type
      // that carry the same id number are not matched.
      List targets =
         super.selectByNamedParam("from " + getDomainClass().getName() + 
                                  " as ri where ri.reportExecutionRequest.target.id in ( :aReportProfileIds ) " +
                                  "and ri.reportExecutionRequest.target.class = " 
                                  + ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.getValue(),
                                  new String[] {"aReportProfileIds"},
                                  new Object[] {aReportProfileIds}
                                  );
      
      // Matching instances are loaded first and then deleted as entities through the template. An
      // empty or null result skips the delete call entirely.
      if (targets != null && targets.size() > 0) {
         super.getHibernateTemplate().deleteAll(targets);
      }
   }
   
   @Override
   public Long selectReportOutputIdByPageNumber( Long aRerID, int aPageNumber ) {
      // getSingleResult throws when no output exists for that request and page, and also when more
      // than one does. The id column comes back as whatever Number type the driver uses.
      String sql = "select ro.REPORT_OUTPUT_ID from rcl_report_output ro\n" + 
                   "   join RCL_REPORT_INSTANCE ri on ri.REPORT_INSTANCE_ID = ro.PARENT_REPORT_INSTANCE_ID \n" +
                   "   where ri.REPORT_EXECUTION_REQUEST_ID = :id \n" +
                   "         and ro.PAGE_NUMBER = :page \n";

      // Finds the output by joining the request's instance to its outputs and picking the
      // requested page number.
      Number result = (Number) getHibernateSession().createNativeQuery(sql)
                    .setParameter("id", aRerID)
                    .setParameter("page", aPageNumber)
                    .getSingleResult();
      
      return result.longValue();
   }
   
   /**
    * queries the database to get the total size for a single output type (pdf, excel etc).  
    * @return an array of [long,long] if data was present (otherwise null) 
    */
   @Override
   public Long[] selectTotalSizesForSingleOutputType(Long aReportInstanceID, OutputFormatEnum aForamt ) {
      //Spring callback
      final Holder<Long[]> result = new Holder<Long[]>();
      // An aggregate with no group by returns exactly one row even when no output matches, so the
      // handler runs once. getLong turns a null sum into 0, so an instance with no outputs of that
      // format yields [0, 0].
      super.getJdbcTemplate().query("select sum(COMPRESSED_SIZE) as total_compressed_size, sum(UNCOMPRESSED_SIZE) as total_uncompressed_size \n" +
                  "  from RCL_REPORT_OUTPUT \n" +
                  "  where PARENT_REPORT_INSTANCE_ID = " + aReportInstanceID  + 
                  " and OUTPUT_FORMAT_TYPE_ENUM = " + aForamt.getValue(), new RowCallbackHandler(){
         /**
          * {@inheritDoc}
          */
         @Override
         public void processRow(ResultSet aResultSet) throws SQLException {            
            // Column 1 holds the compressed total and column 2 the uncompressed total.
            result.value = new Long []
                           { 
                              aResultSet.getLong(1), 
                              aResultSet.getLong(2)
                           };
         }   
      });
      
      return result.value;
   }
   
   @Override
   public List<BurstGroup> selectBurstGroups(BurstGroupSelectorCriteria aCriteria, 
                                             IBurstGroupSelector     aSelector) {
      // The filter and exclusion clauses start with "and" and use the alias bg. The selector's
      // query must therefore already end in a where clause over a table aliased bg.
      StringBuilder sb = createQuery(aSelector.query(), 
                                     aCriteria.getDiscriminatorFilter(), 
                                     aCriteria.isFilterExact());
      excludeIds(aCriteria.getExcludedBurstGroupIds(), sb);
      sb.append(new StringBuilder(" order by bg.DISCRIMINATOR ASC"));
      
      SQLQuery query = getHibernateSession().createSQLQuery(sb.toString());
      // addEntity maps each row onto BurstGroup, so the selector's query must return the columns
      // that entity expects.
      query.addEntity(BurstGroup.class);
      // Paging is set on the query object after the SQL text is complete; it is not written into
      // the string.
      setPageLimits(aCriteria.getStart(), aCriteria.getLimit(), query);
      
      List groupList = query.list();
      log.debug("Returned " + groupList.size() + " burst groups from the selection");
      return groupList;
   }
   
   /**
    * Appends either an equality match or a substring match on the discriminator. For example,
    * filter O'Brien with exact false adds like '%O''Brien%'. A null or empty filter leaves the
    * query unchanged.
    */
   private StringBuilder createQuery(String aQuery, 
                                     String aDiscriminatorFilter,
                                     boolean aExactFilterMatch) {
      StringBuilder sb = new StringBuilder(aQuery);
      
      if (aDiscriminatorFilter != null && aDiscriminatorFilter.length() != 0) {
         // quotes are doubled so the filter stays inside the SQL string literal
         String filter = aDiscriminatorFilter.replace("'", "''");
         sb.append(" and bg.discriminator ");
         sb.append(aExactFilterMatch ? "= '" + filter + "'" : "like '%" + filter + "%' " );
      }
      
      return sb;
   }
   
   /**
    * if there are filtered burst group ids then we want to exclude then 
    * so will modifty the query string accordingly.
    * @param aExcludedBurstGroupIds - list of burst group ids to filter
    * @param aSb - the query builder
    */
   private void excludeIds ( List<Long> aExcludedBurstGroupIds, StringBuilder aSb ) {
      // Builds a comma-separated id list and appends a NOT IN clause; for example, [4, 9, 12]
      // becomes NOT IN (4,9,12). A null or empty list adds nothing.
      if ( aExcludedBurstGroupIds != null && aExcludedBurstGroupIds.size() > 0) {
         StringBuilder excludedIds = new StringBuilder();
         for ( int i = 0; i < aExcludedBurstGroupIds.size(); i++ ) {
            excludedIds.append(aExcludedBurstGroupIds.get(i));
            if ( i < aExcludedBurstGroupIds.size() -1) {
               excludedIds.append(",");
            }
         }
         aSb.append("and bg.BURST_GROUP_ID NOT IN (" + excludedIds + ")");
      }
   }
   
   private void setPageLimits(Integer aStart, Integer aLimit, SQLQuery query) {
      // A null start means the first row.
      query.setFirstResult(aStart != null ? aStart : 0);
      // a limit of 0 means select all.
      if ( aLimit != null && aLimit != 0) {
         query.setMaxResults(aLimit);
      }
   }

   @Override
   public Integer getBurstGroupTotal(IBurstGroupSelector aBurstGroupSelector,
                                     String aDiscriminatorFilter ) {
      // Always passes false, so the total counts substring matches whatever exactness
      // selectBurstGroups uses.
      StringBuilder sb = createQuery(aBurstGroupSelector.totalQuery(), 
                                     aDiscriminatorFilter, false);

      // The total query must yield at least one row whose first value is numeric. next() throws if
      // the list is empty.
      Number countInt = (Number) getHibernateTemplate().execute( new HibernateCallback() {
         @Override
         public Object doInHibernate(Session aSession) {
            Query query = getHibernateSession().createSQLQuery(sb.toString());
            List ints = query.list();
            return ints.iterator().next();
         }
      });
      
      return countInt.intValue();
   }

   
}
