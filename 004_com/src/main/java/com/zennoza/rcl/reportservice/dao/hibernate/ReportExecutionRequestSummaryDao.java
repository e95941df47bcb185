/*
 * Runs Hibernate queries for report execution request summaries: lookup by one id or by an id
 * array, list by criteria, and paged listing. Callers get an ICriteria from createCriteria, set
 * filters and sort on it, then pass it back to selectByCriteria or selectPagedData. The inner
 * CriteriaImpl keeps the filter state and turns it into a new DetachedCriteria on each
 * getHibernateCriteria call. Paging runs two queries: an unsorted row count, then a sorted page
 * fetch sized by PagingInfo.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.ftl.paging.PagedData;
import com.zennoza.ftl.paging.PagingInfo;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequestSummary;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestSummaryDao;
import com.zennoza.rcl.security.RclAuthentication;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.Subqueries;

public class ReportExecutionRequestSummaryDao extends AbstractHibernateDao implements IReportExecutionRequestSummaryDao {
   private static final Log log = LogFactory.getLog(ReportExecutionRequestSummaryDao.class);

   @Override
   protected Class getDomainClass() { return ReportExecutionRequestSummary.class; }

   ////////////////////////////////////////////////////////////////////////////////////////
   //
   //  Object selection methods
   //
   ////////////////////////////////////////////////////////////////////////////////////////



   /**
    *
    * @param anId an id
    */
   @Override
   public ReportExecutionRequestSummary selectById(Long anId) {
      return (ReportExecutionRequestSummary) super.selectObjectById(anId);
   }



   @Override
   public List selectById(Long[] aRerIds) {
      // The whole id array is bound to one named parameter that feeds the IN list, so the query
      // matches rows whose id is any element of the array.
      return super.selectByNamedParam(
            "from " + getDomainClass().getName() + " rers where rers.id in (:aRerIds)",
            new String[]{"aRerIds"},
            new Object[]{aRerIds});
   }

    @Override
    public List selectByCriteria(ICriteria aCriteria) {
        // Asks for the criteria with ordering, so results follow the sortBy and direction set on
        // aCriteria.
        return super.getHibernateTemplate().findByCriteria(aCriteria.getHibernateCriteria(true));
    }

    @Override
    public PagedData<ReportExecutionRequestSummary> selectPagedData(IReportExecutionRequestSummaryDao.ICriteria aCriteria, int aItemsPerPage, int aSkipToPage) {
        // One StopWatch times both the count query and the page query; the times are logged only
        // at debug level.
        StopWatch timer = new StopWatch();
        timer.start();

        // The count query is built without ordering, since order has no bearing on a row count;
        // the row-count projection is set on this instance only.
        DetachedCriteria rowCountCriteria = aCriteria.getHibernateCriteria(false);
        rowCountCriteria.setProjection(Projections.projectionList().add(Projections.rowCount()));

        // The row-count projection yields a single row holding the count, so only the first
        // element is read.
        long totalItems = (Long) super.selectByCriteria(rowCountCriteria).iterator().next();
        timer.stop();

        if (log.isDebugEnabled()) {
            log.debug("took [" + timer + "] to get rowCount for [" + aCriteria + "]");
        }

        // Commons-lang StopWatch refuses start() after stop() unless reset() is called first, so
        // this reset is needed before timing the second query.
        timer.reset();
        timer.start();
        PagingInfo pagingInfo = PagingInfo.calculatePagingInfo((int) totalItems, aItemsPerPage, aSkipToPage);
        DetachedCriteria queryCriteria = aCriteria.getHibernateCriteria(true);
        // Spring's findByCriteria takes a 0-based first result, while PagingInfo's startAt is
        // 1-based: if startAt is 21, Hibernate skips 20 rows and returns up to itemsPerPage rows.
        PagedData pagedData = new PagedData(super.getHibernateTemplate().findByCriteria(
                queryCriteria,
                pagingInfo.getStartAt() - 1,   // since DetachedCriteria is a 0 based approach, hiding this from clients
                pagingInfo.getItemsPerPage()
        ), pagingInfo);

        timer.stop();

        if (log.isDebugEnabled()) {
            log.debug("took [" + timer + "] to select paged data (itemsPerPage = " + aItemsPerPage + ", skipToPage = " + aSkipToPage + "), for [" + aCriteria + "]");
        }

        return pagedData;
    }

   /**
    *
    * @return A ICriteria instance
    */
    @Override
    public ICriteria createCriteria() {
        return new CriteriaImpl();
    }


    @Override
    public ICriteria createCriteria(Long aParentFolderId, String aUserLogon, Date aStartDate, Date aEndDate) {
        // Wraps the single folder id in a list. A null id still gives a one-element list, so the
        // folder filter is applied to that value rather than skipped.
        List aParentIdList = new ArrayList();
        aParentIdList.add(aParentFolderId);
        return createCriteria(aParentIdList, aUserLogon, aStartDate, aEndDate);
    }



    /**
     * The list is stored as given, not copied, so a later addParentFolderId call on the criteria
     * appends to the caller's list.
     */
    public ICriteria createCriteria(List aParentFolderIds, String aUserLogon, Date aStartDate, Date aEndDate) {
        return new CriteriaImpl(aParentFolderIds, aUserLogon, aStartDate, aEndDate);
    }



   ////////////////////////////////////////////////////////////////////////////////////////
   //
   //  Inner classes
   //
   ////////////////////////////////////////////////////////////////////////////////////////

    class CriteriaImpl implements IReportExecutionRequestSummaryDao.ICriteria {

        private Date startDate;
        private Date endDate;
        private String sortBy;
        /**
         * Only the sign is used when ordering: a positive value sorts ascending, and zero or a
         * negative value sorts descending.
         */
        private int sortDirection;
        private List<String> forUsers;
        private List<Long> parentFolderId;
        /**
         * When false, the default, only rows whose sourceRerId is null are returned.
         */
        private boolean includeDrillThroughs;
        /**
         * Starts as FALSE, so by default only rows that are not logically deleted match; null
         * drops the deleted filter altogether.
         */
        private Boolean deleted = Boolean.FALSE;

        private List<ReportExecutionStatusEnum> statusValues;



        /**
         * Matched case-insensitively anywhere in the path property, not in a name column.
         */
        private String partialName;
        /**
         * Matched against the localized report name values through a subquery in
         * getHibernateCriteria.
         */
        private String partialTargetName;
        /**
         * Compared with the reportExecutionRequestId property.
         */
        private List<Long> rerIds;


        /**
         * The user logon is added only when it is non-null, so a null logon leaves forUsers null
         * and no user filter is applied.
         */
        public CriteriaImpl(List aParentFolderIds, String aUserLogon, Date aStartDate, Date aEndDate){
            this.parentFolderId = aParentFolderIds;
            this.startDate = aStartDate;
            this.endDate = aEndDate;
            if (aUserLogon != null) {
                addUserLogon(aUserLogon);
            }
        }


        /**
         * Constructor.
         */
        public CriteriaImpl(Date aStartDate, Date aEndDate, String aSortBy, int aSortOrder,
                            List aForUsers, List aParentRerFolder, boolean aIncludeDrillThroughs) {
            this.startDate = aStartDate;
            this.endDate = aEndDate;
            this.sortBy = aSortBy;
            this.sortDirection = aSortOrder;
            this.forUsers = aForUsers;
            this.parentFolderId = aParentRerFolder;
            this.includeDrillThroughs = aIncludeDrillThroughs;
        }

        /**
         * Constructor.
         */
        public CriteriaImpl() {
            super();
        }


        @Override
        public void clear() {
            // Puts every field back to its starting state, including deleted back to FALSE, so the
            // criteria can be reused for a new query.
            this.startDate = null;
            this.endDate = null;
            this.sortBy = null;
            this.sortDirection = 0;
            this.forUsers = null;
            this.parentFolderId  = null;
            this.includeDrillThroughs = false;
            this.deleted = Boolean.FALSE;
            this.statusValues = null;
            this.partialName = null;
            this.partialTargetName = null;
            this.rerIds = null;
        }

        @Override
        public void setDateRange(Date aStartDate, Date aEndDate) {
            this.startDate = aStartDate;
            this.endDate = aEndDate;
        }

        @Override
        public void setSortBy(String aSortBy, boolean aIsAscending) {
            this.sortBy = aSortBy;
            // Stores 1 or -1; getHibernateCriteria reads only whether the value is above zero.
            this.sortDirection = aIsAscending ? 1 : -1;
        }

        public void setSortDirection(int aSortDirection) {
            this.sortDirection = aSortDirection;
        }


        @Override
        public void setUserLogons(List<String> aForUsers) {
            // Replaces any logons added before; a null or empty list means no user filter.
            this.forUsers = aForUsers;
        }

        @Override
        public void addUserLogon(String aUserLogon) {
            // The list is created on the first add, so repeated adds build a single IN list.
            if (this.forUsers == null) {
                this.forUsers = new ArrayList<String>();
            }

            this.forUsers.add(aUserLogon);
        }

        @Override
        public void setParentFolderId(List<Long> aParentFolderId) { this.parentFolderId = aParentFolderId; }

        @Override
        public void addParentFolderId(Long aParentFolderId) {
            if(parentFolderId == null){
                parentFolderId = new ArrayList<Long>();
            }
            parentFolderId.add(aParentFolderId);
        }

        @Override
        public void setIncludeDrillThroughs(boolean aIncludeDrillThroughs) {
            this.includeDrillThroughs = aIncludeDrillThroughs;
        }

        @Override
        public void setStatus(List<ReportExecutionStatusEnum> aStatusValues) {
            this.statusValues = aStatusValues;
        }

        @Override
        public void addStatus(ReportExecutionStatusEnum aStatus) {
            if (this.statusValues == null) {
                this.statusValues = new ArrayList<ReportExecutionStatusEnum>();
            }

            this.statusValues.add(aStatus);
        }

        @Override
        /**
         * PartialName is some substring that is meant to be contained in the name of a Report Execution
         */
        public void setTargetName(String aPartialName) {
            // Despite the method name, the value filters on path.
            this.partialName = aPartialName;
        }


        @Override
        /**
        * PartialTargetName is some substring that is meant to be contained in the name of a target Report
        */
        public void setTargetReportName(String aPartialName) {
            // Stored for the localized report-name subquery; null turns that filter off.
            this.partialTargetName = aPartialName;
        }



        @Override
        public void addRerId(Long aRerId) {
            if (this.rerIds == null) {
                this.rerIds = new ArrayList<Long>();
            }

            this.rerIds.add(aRerId);
        }

        @Override
        public void setRerIds(List<Long> aRerIds) {
            // Replaces any ids added one at a time; null or empty turns off the id filter.
            this.rerIds = aRerIds;
        }

        /**
         * TRUE selects only deleted rows, FALSE only live rows, and null selects both.
         */
        public void setDeleted(Boolean aDeleted) {
            this.deleted = aDeleted;
        }

       /**
        *
        * @param aIncludeSort
        * @return  A Hibernate DetachedCriteria instance, with the aIncludeSort order-by clauses embedded
        */
       @Override
        public DetachedCriteria getHibernateCriteria(boolean aIncludeSort) {
            // A new DetachedCriteria is built on each call, so the count and page queries in
            // selectPagedData never share a projection or ordering.
            DetachedCriteria detachedCriteria = DetachedCriteria.forClass(getDomainClass());
            if (parentFolderId != null) {
                // An empty folder list adds no restriction; one id uses equality and more use IN.
                if(parentFolderId.size()>0)
                    if(parentFolderId.size()==1)
                        detachedCriteria.add(Restrictions.eq("parentFolderId", parentFolderId.get(0)));
                    else
                        detachedCriteria.add(Restrictions.in("parentFolderId", parentFolderId));
            }

           // Both bounds are needed; with only one date set, no date filter is added. SQL BETWEEN
           // includes both end dates.
           if (startDate != null && endDate != null) {
                detachedCriteria.add(Restrictions.between("transitionTimes.createdTime", startDate, endDate));
            }

            // Users always go through IN, even when there is only one logon.
            if (forUsers != null && forUsers.size() > 0) {
                detachedCriteria.add(Restrictions.in("userLogon", this.forUsers));
            }

            if (statusValues != null && statusValues.size() > 0) {
                if(statusValues.size()==1)
                    detachedCriteria.add(Restrictions.eq("status", statusValues.get(0)));
                else
                    detachedCriteria.add(Restrictions.in("status", statusValues));
            }

            // With MatchMode.ANYWHERE, a value of "sales" matches any path containing "sales",
            // ignoring case.
            if (partialName!=null) {
                detachedCriteria.add(Restrictions.ilike("path", partialName, MatchMode.ANYWHERE));
            }

            if (partialTargetName != null){
                // This joins the report name to its map values. It needs a current thread identity
                // for the session locale, and falls back to the system default locale. The join
                // runs in a subquery on ids, so each summary comes back at most once.
                DetachedCriteria nameMatches = DetachedCriteria.forClass(getDomainClass(), "nameRers");
                nameMatches.createAlias("hibernateReportName", "hrName")
                                .createAlias("hrName.mapValues", "mValues")
                                .add(Restrictions.or(
                                        Restrictions.eq("mValues.locale", RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale()),
                                        Restrictions.eq("mValues.locale", RclLocaleCache.getSystemDefaultLocale())))
                                .add(Restrictions.ilike("mValues.value", partialTargetName, MatchMode.ANYWHERE))
                                .setProjection(Projections.id());
                // Filtering by id through the subquery keeps the report-name joins out of the main
                // query, so they cannot repeat rows or upset the row count.
                detachedCriteria.add(Subqueries.propertyIn("id", nameMatches));
            }

            if (rerIds != null && rerIds.size() >0 ) {
                if(rerIds.size()==1)
                    detachedCriteria.add(Restrictions.eq("reportExecutionRequestId", rerIds.get(0)));
                else
                    detachedCriteria.add(Restrictions.in("reportExecutionRequestId", this.rerIds));
            }

            // Unless drill-throughs are asked for, rows that have a sourceRerId are left out.
            if (!includeDrillThroughs) {
                detachedCriteria.add(Restrictions.isNull("sourceRerId"));
            }

            // Ordering is added only when the caller asks for it and sortBy is set; the count
            // query always passes false.
            if (aIncludeSort && sortBy != null) {
                // For example, sortBy "path" with direction -1 gives order by path desc, then id
                // desc.
                detachedCriteria.addOrder((sortDirection > 0) ? Order.asc(sortBy) : Order.desc(sortBy));

                // if sorting on anything but "id" then sort by id as well so the
                // sort is deterministic:
                if (!"id".equals(sortBy)) {
                    detachedCriteria.addOrder(Order.desc("id"));
                }
            }

            // Applied last, but as a restriction it filters the same way wherever it is added.
            if (deleted != null) {
                detachedCriteria.add(Restrictions.eq("logicalDeleteSupport.deleted", deleted));
            }

            return detachedCriteria;
        }

       @Override
       public String toString() {
          // Gives a multi-line dump of every filter and the sort, which the debug log lines in
          // selectPagedData print.
          StringBuilder str = new StringBuilder(128);
          str.append("\n\n");
          str.append("        startDate = [").append(startDate).append("]\n");
          str.append("          endDate = [").append(endDate).append("]\n");
          str.append("             name = [").append(partialName).append("]\n");
          str.append("      target name = [").append(partialTargetName).append("]\n");
          str.append("           status = [").append(statusValues).append("]\n");
          str.append("         forUsers = [").append(forUsers).append("]\n");
          str.append("   parentFolderId = [").append(parentFolderId).append("]\n");
          str.append("    includeDrills = [").append(includeDrillThroughs).append("]\n");
          str.append("           rerIds = [").append(rerIds).append("]\n");
          str.append("          deleted = [").append(deleted).append("]\n");
          str.append("           sortBy = [").append(sortBy).append("]\n");
          str.append("          sortDir = [").append(sortDirection).append("]\n");
          str.append("\n");

          return str.toString();
       }
    }

}
