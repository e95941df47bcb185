/*
 * Hibernate data access for report execution requests (RERs), covering lookups by id, user, target
 * and folder, searches for finished requests whose output can be reused, status and timing
 * updates, and deletions. Reads go through the superclass's named-parameter helpers,
 * DetachedCriteria limited to one row, or HibernateCallback blocks run by the template, while
 * several updates use bulk HQL or native SQL on the rcl_rer table. Bulk and native updates change
 * rows directly, so entities already loaded keep their old values until refreshVolatileProperties
 * reloads them. Many selects skip rows flagged in logicalDeleteSupport.deleted, but selectById,
 * selectLastest and getLatestRERStatus do not filter on it.
 */
package com.zennoza.rcl.reportservice.dao.hibernate;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum;
import com.zennoza.rcl.crn.ContentStorePath;
import com.zennoza.rcl.reportservice.QueryRerStatusResult;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportExecutionStatusEnum;
import com.zennoza.rcl.reportservice.TransitionTimes;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;

import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.query.NativeQuery;
import org.springframework.orm.hibernate5.HibernateCallback;

/**
 * Binds the generic superclass to ReportExecutionRequest through getDomainClass, which criteria
 * queries and many HQL strings below use.
 */
public class ReportExecutionRequestDao extends AbstractHibernateDao implements IReportExecutionRequestDao {

	
	/**
	 * Shared by every method; used for warnings when a row is not found and for logging errors
	 * before they are wrapped and rethrown.
	 */
	private static final Log log = LogFactory.getLog(ReportExecutionRequestDao.class);
	
	
	
	
	
	/**
	 * Supplies the entity class that DetachedCriteria.forClass targets and whose name is spliced
	 * into HQL "from" and "update" clauses.
	 */
	@Override
	protected Class getDomainClass() {
		return ReportExecutionRequest.class;
	}
	
	
	
	@Override
	public ReportExecutionRequest selectById(Long anId) {
		// A missing id is not an error: the warning is logged and null is returned, which
		// deleteRequests relies on to skip ids that no longer exist.
		ReportExecutionRequest rer = (ReportExecutionRequest) super.selectObjectById(anId);
		if (rer == null) {
			log.warn("failed to find RER with id [" + anId + "]");
		}
		return rer;
	}
	
	@Override
	public List selectById(Long[] aIds) {
		// The whole array is bound as one named parameter, so it expands into the in-list;
		// soft-deleted rows are returned as well because no deleted flag is checked.
		return super.selectByNamedParam(
				"from " + ReportExecutionRequest.class.getName() +" as RER where RER.id in ( :aIds)", new String[] {"aIds"}, new Object[] { aIds });
	}

	

	/**
	 * Selects the non-deleted Report Execution Requests (RERs) submitted by the given user.
	 * 
	 * @param aLogonId
	 *            the logon id of the user to select for.
	 * @return the list of RERs submitted by the user.
	 */
	@Override
	public List selectForUser(String aLogonId) {
		
		
		// The unqualified logicalDeleteSupport path resolves against the single RER alias; no
		// order by is given, so row order is whatever the database returns.
		return super.selectByNamedParam(
				"from " + ReportExecutionRequest.class.getName() + 
				" as RER where RER.userLogon = :userLogon and logicalDeleteSupport.deleted=false", new String[] { "userLogon" }, new Object[] {aLogonId });

						
	}
	
	/*
	 * ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectByReportProfileId(java.lang.Long)
	 */
	@Override
	public List selectByReportProfileId(Long aReportProfileId) {
		// Only the profile id is bound; the target type is concatenated as the numeric enum value,
		// which limits matches to targets of the report-profile type.
		return super.selectByNamedParam(
				"from " + ReportExecutionRequest.class.getName() + " as RER where RER.target.id = :aReportProfileId and logicalDeleteSupport.deleted=false and RER.target.class = " +ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.getValue(), new String[] {"aReportProfileId" }, new Object[] {aReportProfileId });		
	}
	

	/*
	 * (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectAllSuccessful(java.lang.Long, java.lang.Long, com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum)
	 */
	@Override
	public List selectAllSuccessful(final Long aParentFolderId, final Long aTargetId, final ReportExecutionRequestTargetTypeEnum aTargetType) {
		// All three arguments are checked up front because their values are concatenated straight
		// into the HQL text below rather than bound.
		Validate.notNull(aParentFolderId, "aParentFolderId can not be null");
		Validate.notNull(aTargetId, "aTargetId can not be null");
		Validate.notNull(aTargetType, "aTargetType can not be null");
		
		// Keeps finished, non-deleted rows in the given folder for the given target, newest
		// created first; parentFolder is compared directly to the folder id.
		final String hql = "from " + ReportExecutionRequest.class.getName() +" as RER where RER.target.id = " + 
		aTargetId + " and RER.target.class = " + aTargetType.getValue() + " and RER.parentFolder = " + aParentFolderId + " and logicalDeleteSupport.deleted=false and RER.status = " + ReportExecutionStatusEnum.FINISHED.getValue() + " " +
		" order by RER.transitionTimes.createdTime desc";
		
		// The callback swaps a null list for the shared empty list, so callers always receive a
		// non-null list.
		return (List)super.getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session aSession) throws HibernateException {
						Query query = aSession.createQuery(hql);
					    List list = query.list();
					    if( list == null ) {
					        return Collections.EMPTY_LIST;
					    }
			            return list;
					}
				}
			);		
		
	}
	
	/*
	 * ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectLatestSuccessful(java.lang.Long, java.lang.Long, com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum)
	 */
	@Override
	public ReportExecutionRequest selectLatestSuccessful(final Long aRerFolderId, final Long aTargetId, final ReportExecutionRequestTargetTypeEnum aTargetType) {
		Validate.notNull(aRerFolderId, "aParentFolderId can not be null");
		Validate.notNull(aTargetId, "aTargetId can not be null");
		Validate.notNull(aTargetType, "aTargetType can not be null");
		
		// Unlike selectAllSuccessful, target.class is compared to the target class name from the
		// enum, and status to the enum itself rather than its number.
		DetachedCriteria criteria = DetachedCriteria.forClass(getDomainClass());
		criteria.add(Restrictions.eq("target.id", aTargetId));
		criteria.add(Restrictions.eq("target.class", aTargetType.getTargetClass().getName()));
		criteria.add(Restrictions.eq("parentFolder.id", aRerFolderId));
		criteria.add(Restrictions.eq("status", ReportExecutionStatusEnum.FINISHED));
		criteria.add(Restrictions.eq("logicalDeleteSupport.deleted", Boolean.FALSE));
		criteria.addOrder(Order.desc("transitionTimes.createdTime"));
		// Offset 0 and max 1 fetch at most one row, which, given the descending order, is the most
		// recently created match.
		List results = super.getHibernateTemplate().findByCriteria(criteria, 0, 1);

		// Returns that single row, or null when nothing matched.
		return (ReportExecutionRequest) ((results != null && results.size() > 0) ? results.iterator().next() : null);
	}

	
	/*
	 * ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectLatestSuccessfulFromFolder(java.lang.Long, java.lang.Long, java.lang.Long, com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum)
	 */
	@Override
	public ReportExecutionRequest selectLatestSuccessfulFromFolder(Long aExecutedFromContentFolderId, Long aUserId, final Long aTargetId, final ReportExecutionRequestTargetTypeEnum aTargetType) {
		Validate.notNull(aExecutedFromContentFolderId, "anExcutedFromFolderId can not be null");
		Validate.notNull(aUserId, "aUserId can not be null");
		Validate.notNull(aTargetId, "aTargetId can not be null");
		Validate.notNull(aTargetType, "aTargetType can not be null");
		
		// Same newest-finished lookup as selectLatestSuccessful, but scoped by the submitting user
		// id and the folder the request was executed from instead of parentFolder.
		DetachedCriteria criteria = DetachedCriteria.forClass(getDomainClass());
		criteria.add(Restrictions.eq("userId", aUserId));
		criteria.add(Restrictions.eq("target.id", aTargetId));
		criteria.add(Restrictions.eq("target.class", aTargetType.getTargetClass().getName()));
		criteria.add(Restrictions.eq("executedFromFolderId", aExecutedFromContentFolderId));
		criteria.add(Restrictions.eq("status", ReportExecutionStatusEnum.FINISHED));
		criteria.add(Restrictions.eq("logicalDeleteSupport.deleted", Boolean.FALSE));
		criteria.addOrder(Order.desc("transitionTimes.createdTime"));
		List results = super.getHibernateTemplate().findByCriteria(criteria, 0, 1);

		return (ReportExecutionRequest) ((results != null && results.size() > 0) ? results.iterator().next() : null);
	}
	
	
	/*
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectFromRerReUseHashCode(java.lang.Integer, java.util.Date, java.lang.Long)
	 */
	@Override
	public List selectFromRerReUseHashCode(final Integer aRerReUseHashCode, final Date aCompareDate, final Long aTargetReportId) {
		// A null limit means the delegate applies no maximum and returns every match.
		return selectFromRerReUseHashCode(aRerReUseHashCode, aCompareDate, aTargetReportId, null);
	}
	
	
	/*
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectFromRerReUseHashCode(java.lang.Integer, java.util.Date, java.lang.Long, java.lang.Integer)
	 */
	@Override
	public List selectFromRerReUseHashCode(final Integer aRerReUseHashCode, final Date aCompareDate, final Long aTargetReportId, final Integer aMaxNumberReturn) {
	return (List)super.getHibernateTemplate()
	.execute(
			new HibernateCallback() {
				@Override
				public Object doInHibernate(Session aSession)
						throws HibernateException {
					
					// Reuse candidates: same reuse hash and target report, not themselves reuses
					// of another request, finished after aCompareDate, FINISHED and not deleted,
					// most recently finished first.
					Query query = aSession.createQuery(	"from " + ReportExecutionRequest.class.getName() + 
									" as RER where RER.reUseHashCode = :aRerReUseHashCode and RER.reUseRerId is null " +
									"and RER.targetReportId = :aTargetReportId " +
									"and RER.transitionTimes.finishedTime > :aCompareDate " +
									"and RER.status = " + ReportExecutionStatusEnum.FINISHED.getValue() + 
									" and RER.logicalDeleteSupport.deleted = false order by RER.transitionTimes.finishedTime desc")
						.setInteger("aRerReUseHashCode", aRerReUseHashCode)
						.setTimestamp("aCompareDate", aCompareDate)
						.setLong("aTargetReportId", aTargetReportId);
						
					// Marks loaded entities read-only, so Hibernate does not dirty-check or flush
					// them back.
					query.setReadOnly(true);
					  
					// Without a limit all candidates are listed; otherwise the Integer is unboxed
					// into the row cap.
					if (aMaxNumberReturn != null) {
						  query.setMaxResults((int) aMaxNumberReturn);
					  }
				      return query.list();
				}
			}
	);
	}
	
	/*
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectFromRerReUseHashCode(java.lang.Integer, java.lang.Long, java.lang.Long, java.lang.Long)
	 */
	@Override
	public List selectFromRerReUseHashCode(final Integer aRerReUseHashCode, final Long aTargetReportId, final Long aReportVersion, final Long aPackageVersion) {
		// The row cap comes from RclEnvironment's configured maximum number of reuse candidates to
		// consider.
		return selectFromRerReUseHashCode(aRerReUseHashCode, aTargetReportId, aReportVersion, aPackageVersion, RclEnvironment.getReportServiceReuseAlgorithmMaxNumberOfRersToConsider());
	}
	
	/*
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectFromRerReUseHashCode(java.lang.Integer, java.lang.Long, java.lang.Long, java.lang.Long, java.lang.Integer)
	 */
	@Override
	public List selectFromRerReUseHashCode(final Integer aRerReUseHashCode, final Long aTargetReportId, final Long aReportVersion, 
			final Long aPackageVersion, final Integer aMaxNumberReturn) {
	return (List)super.getHibernateTemplate()
	.execute(
			new HibernateCallback() {
				@Override
				public Object doInHibernate(Session aSession)
						throws HibernateException {
					
					// Versions are inlined: a null version becomes "is null" because "= null"
					// would never match; for example report version 3 and package version null
					// give "reportSpecVersion = 3" and "packageVersion is null", and only rows
					// with isReuseCandidate true qualify.
					Query query = aSession.createQuery(	"from " + ReportExecutionRequest.class.getName() + 
									" as RER where RER.reUseHashCode = :aRerReUseHashCode and RER.reUseRerId is null " +
									"and RER.targetReportId = :aTargetReportId " +
									"and RER.status = " + ReportExecutionStatusEnum.FINISHED.getValue() + 
									" and RER.isReuseCandidate = true and RER.reportSpecVersion " + (aReportVersion != null ? " = " + aReportVersion : " is null ") + 
									" and RER.packageVersion " + (aPackageVersion != null ? " = " + aPackageVersion : " is null ") + 									 
									" and RER.logicalDeleteSupport.deleted = false order by RER.transitionTimes.finishedTime desc")
						.setInteger("aRerReUseHashCode", aRerReUseHashCode)
						.setLong("aTargetReportId", aTargetReportId);
					
					  // A null limit leaves the query uncapped; the default overload passes the
					  // configured maximum.
					  if (aMaxNumberReturn != null) {
						  query.setMaxResults((int) aMaxNumberReturn);
					  }
					  
				      return query.list();
				}
			}
	);
	}
	
	
	
	@Override
	public Long selectIdForOutput(Long aRerId){
		// Resolves which request holds the output to show: if RER 10 has reUseRerId 7 the result
		// is 7, while RER 11 with a null reUseRerId yields 11.
		return (Long)super.selectSingleObjectByNamedParam(
				"select case when rer.reUseRerId is null then rer.id else rer.reUseRerId " +				
				"end from " + ReportExecutionRequest.class.getName() + " rer where rer.id=:aRerId", 
				new String[]{"aRerId"}, 
				new Object[] { aRerId});
	}
	
	
	/**
	 * Returns ids only. A request qualifies when its expiration date is before the compare date
	 * and no request has a reUseRerId equal to its id.
	 */
	private static final String EXPIRED_QUERY = "select RER.id from " + ReportExecutionRequest.class.getName() +" as RER where RER.expirationDate < :aCompareDate"+
	" and 0 = ( select count(id) from " + ReportExecutionRequest.class.getName() + " where reUseRerId = RER.id )";
	

	
	@Override
	public List selectExpiredBefore(Date aCompareDate) {
		
		// Returns ids only; soft-deleted rows are not filtered out, and any row that another row
		// points at through reUseRerId is left out.
		return super.selectByNamedParam(EXPIRED_QUERY, new String[] { "aCompareDate" }, new Object[] { aCompareDate });
	}
	
	/*
	 * ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectLastest(java.lang.Long, java.lang.Long, com.zennoza.rcl.core.ReportExecutionRequestTargetTypeEnum)
	 */
	@Override
	public ReportExecutionRequest selectLastest(Long aRerFolderId, Long aTargetId, ReportExecutionRequestTargetTypeEnum aTargetType) {
		Validate.notNull(aRerFolderId, "aParentFolderId can not be null");
		Validate.notNull(aTargetId, "aTargetId can not be null");
		Validate.notNull(aTargetType, "aTargetType can not be null");

		// Same single-row newest lookup as selectLatestSuccessful but with no status or deleted
		// filter, so the latest request of any state is returned.
		DetachedCriteria criteria = DetachedCriteria.forClass(getDomainClass());
		criteria.add(Restrictions.eq("target.id", aTargetId));
		criteria.add(Restrictions.eq("target.class", aTargetType.getTargetClass().getName()));
		criteria.add(Restrictions.eq("parentFolder.id", aRerFolderId));
		criteria.addOrder(Order.desc("transitionTimes.createdTime"));
		List results = super.getHibernateTemplate().findByCriteria(criteria, 0, 1);

		return (ReportExecutionRequest) ((results != null && results.size() > 0) ? results.iterator().next() : null);
	}
	
	
	@Override
	public void deleteByReportProfileId(Long aReportProfileId) {
		// Delegates to the array form with a one-element array.
		deleteByReportProfileId(new Long[] { aReportProfileId });
	}

	/*
	 *  ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#deleteByReportProfileId(java.lang.Long[])
	 */
	@Override
	public void deleteByReportProfileId(Long[] aReportProfileIds) {
		// Loads full entities rather than issuing a bulk delete, so deleteAll removes them one by
		// one through the session; soft-deleted rows match as well.
		List targets = super.selectByNamedParam("from " + ReportExecutionRequest.class.getName() +" as RER where RER.target.id in ( :aReportProfileIds ) and RER.target.class = " + ReportExecutionRequestTargetTypeEnum.REPORT_PROFILE.getValue(), 
				new String[] { "aReportProfileIds" }, new Object[] { aReportProfileIds });
		
		// deleteAll is skipped when no request targets the given profiles.
		if (targets != null && targets.size() > 0) {
			super.getHibernateTemplate().deleteAll(targets);
		}
	}
	

	
	@Override
	public void deleteRequests(Long[] aRequests) {
		// A null array fails on length; each id is loaded and handled separately, and ids with no
		// row are skipped.
		for (int i=0;i < aRequests.length;i++) {
			Long request = aRequests[i];
			ReportExecutionRequest rer = selectById(request);
			if (rer == null) {
				continue;
			}
			// modify sourceRer
			if (rer.getSourceRer() != null) {
				// When the request is a drill-down of another, it is taken out of the source's
				// drill-target collection and the source is saved before the delete, so the source
				// no longer holds it.
				ReportExecutionRequest sourceRer = rer.getSourceRer();
				// remove drilldown target from the sourceRer
				sourceRer.getDrillTargets().remove(rer);
				saveOrUpdate(sourceRer);
			}
			// delete rer
			 getHibernateTemplate().delete(rer);		
		}
	}
	
	@Override
	public ReportExecutionStatusEnum getRERStatus(long aReportExecutionRequestId){
		// Returns null when the id has no row, since the array form then yields an empty array.
		QueryRerStatusResult[] status = getRERStatus(new long[] {aReportExecutionRequestId});
		if (status.length > 0){
			return status[0].getRerStatus();
		}
		
		return null;
	}
	
	@Override
	public QueryRerStatusResult[] getRERStatus(long[] aRerIds){
		try {
			// Null input gives null and an empty array gives an empty result, both without
			// querying.
			if(aRerIds == null){
				return null;
			}
			
			if(aRerIds.length == 0){
				return new QueryRerStatusResult[0];
			}
			
			// The superclass builds the in-list from the ids; the result is concatenated into HQL
			// and kept final so the callback can capture it.
			final String inClause = super.createInClause(aRerIds).toString();
			
			List resultSet = (List)super.getHibernateTemplate().execute(
					new HibernateCallback() {
						@Override
						public Object doInHibernate(Session aSession) throws HibernateException {
							// Yields rows of [id, status] in database order, not input order, and
							// ids without a row produce no entry: ids {5, 9} with only 9 present
							// give a one-element array.
							String hql = "select RER.id, RER.status from " + getDomainClass().getName() + " as RER where RER.id in " + inClause;
							Query query = aSession.createQuery(hql);
				            return query.list();
						}
					}
				);		

			QueryRerStatusResult[] typedResults = new QueryRerStatusResult[resultSet.size()];
			int i=0;
			Iterator itor = resultSet.iterator();
			while(itor.hasNext()){
				Object[] eachRow = (Object[])itor.next();
				// Column 0 is the Long id and column 1 the status as mapped on the entity.
				typedResults[i] = new QueryRerStatusResult((Long)eachRow[0], (ReportExecutionStatusEnum)eachRow[1]);
				i++;
			}
			return typedResults;
		} catch (Exception e) {
			// Any failure, including a cast on an unexpected row shape, is logged and rethrown
			// unchecked.
			log.error(e);
			throw new RuntimeException(e);
		}
	}
	
	
	

	
	@Override
	public boolean updateStatus(Long anId, ReportExecutionStatusEnum aStatus){
		Validate.notNull(anId, "id cannot be null");
		// True only when exactly one row changed; a missing id or a row excluded by the state
		// condition gives false.
		return updateStatus(new Long[] { anId }, aStatus) == 1;
	}
	
	@Override
	public int updateStatus(Long[] aIds, ReportExecutionStatusEnum aStatus){
		Validate.notNull(aIds, "ids cannot be null");
		Validate.notNull(aStatus, "status cannot be null");
		if (aIds.length == 0){
			return 0;
		}
		// One id uses equality and several use an in-list: {4} gives " = 4", while {4, 8} gives "
		// in " plus the superclass's list text.
		final String idPredicate = aIds.length == 1 ? " = " + aIds[0] : " in " + super.createInClause(aIds).toString();
		// Native SQL on rcl_rer; the text of ReportExecutionStatusEnum.NOT_IN_FINAL_STATE is
		// appended as an extra condition, so only rows it admits change.
		final String sql = "UPDATE rcl_rer SET status_enum = :status WHERE report_execution_request_id " + idPredicate + " and " +  ReportExecutionStatusEnum.NOT_IN_FINAL_STATE;
		
		// This native update bypasses loaded entities, so an in-memory RER keeps its old status
		// until refreshVolatileProperties is called.
		final NativeQuery nq =  getHibernateSession().createNativeQuery(sql);
		nq.setParameter("status", aStatus.getValue());
		
		// Returns the number of rows the database actually changed.
		return nq.executeUpdate();
	}
	
	/* (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#updateStatsCompiledTime(java.lang.Long, java.util.Date)
	 */
	@Override
	public int updateStatsCompiledTime(Long aRerId, Date aStatsCompiledTime) {
		// A null id becomes a one-element array and yields " = null", which matches no row, so 0
		// is returned.
		return updateStatsCompiledTime(new Long[] { aRerId }, aStatsCompiledTime);
	}

	/* (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#updateStatsCompiledTime(java.lang.Long[], java.util.Date)
	 */
	@Override
	public int updateStatsCompiledTime(Long[] aRerIds, Date aStatsCompiledTime) {
		Validate.notNull(aRerIds, "ids cannot be null");
		if (aRerIds.length == 0) {
			return 0;
		}

		// Same equality versus in-list choice as updateStatus, but with no status condition.
		final String idPredicate = aRerIds.length == 1 ? " = " + aRerIds[0] : " in " + super.createInClause(aRerIds).toString();
		final String sql = "UPDATE rcl_rer SET stats_compiled = :stats WHERE report_execution_request_id " + idPredicate;

		final NativeQuery nq = getHibernateSession().createNativeQuery(sql);
		// The Date is wrapped in a Timestamp so its time of day is kept; a null date writes NULL.
		nq.setParameter("stats",
				aStatsCompiledTime != null ? new Timestamp(aStatsCompiledTime.getTime()) : null);

		return nq.executeUpdate();
	}
	
	/**
	 * Volatile properties like status or last updated time may change outside
	 * of the object life cycle. This operation reloads this updated value and
	 * sets it into the in memory object.
	 * 
	 * @param aInMemoryCopy
	 *            the in memory RER to refresh.
	 */
	@Override
	public void refreshVolatileProperties(final ReportExecutionRequest aInMemoryCopy){
		// Null input and an unsaved object with no id are both logged and ignored, without
		// touching the database.
		if (aInMemoryCopy == null){
			log.warn("Attempt to refresh a null RER; attempt will be ignored ");
			return;
		}

		if (aInMemoryCopy.getId() == null){
			log.warn("Attempt to refresh a null RER with null id; attempt will be ignored ");
			return;
		}
		// The six selected columns must stay in this order, because the setters below read them by
		// position.
		String hql = 
					"select " + 
					" rer.status, rer.logicalDeleteSupport.deleted, rer.logicalDeleteSupport.deletedBy, " +
					"rer.logicalDeleteSupport.deletedOn, rer.auditSupport.lastUpdatedBy, rer.auditSupport.lastUpdatedOn" +
					" from " + ReportExecutionRequest.class.getName() + " as rer where rer.id = :id";
		final String finalHql = hql;
		
		
		Object[] results = (Object[])super.getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session aSession) throws HibernateException {
						Query query = aSession.createQuery(finalHql);
						// The id is bound from the in-memory object; the first row (an Object[])
						// is returned, or an empty array when none matched.
						query.setParameter("id", aInMemoryCopy.getId());
						List list = query.list();
						if( list == null || list.size() == 0 ) {
				            return ArrayUtils.EMPTY_OBJECT_ARRAY;
				        }
						return list.iterator().next();
					}
				}
			);

		
		// An empty array means the row is gone, so the in-memory copy is left unchanged.
		if (results.length == 0) {
			log.warn("failed to find RER with id [" + aInMemoryCopy.getId() + "]; refresh will be ignored");
			return;
		}
		// Assemble values
		int index = 0;
		// Each setter takes the next column in select order: status, deleted flag, deleted by,
		// deleted on, last updated by, last updated on.
		aInMemoryCopy.setStatus((ReportExecutionStatusEnum)results[index++]);
		aInMemoryCopy.setDeleted((Boolean)results[index++]);
		aInMemoryCopy.setDeletedBy((String)results[index++]);
		aInMemoryCopy.setDeletedOn((Date)results[index++]);
		aInMemoryCopy.setLastUpdatedBy((String)results[index++]);
		aInMemoryCopy.setLastUpdatedOn((Date)results[index++]);
		
	}
	
	@Override
	public int setStatusForAllPendingRers(ReportExecutionStatusEnum aStatus) {
		Validate.notNull(aStatus, "status cannot be null");
		// Moves every row whose status_enum is in the half-open range from INITIAL's value up to
		// but not including FINISHED's value; rows outside that range keep their status.
		final String sql = "UPDATE rcl_rer SET status_enum = :status WHERE status_enum >= " + ReportExecutionStatusEnum.INITIAL.getValue() +
		" AND status_enum < " + ReportExecutionStatusEnum.FINISHED.getValue();
	
		
		// Native bulk update across the whole table; returns the count of rows moved.
		return super.getHibernateSession().createNativeQuery(sql).setParameter("status", aStatus.getValue()).executeUpdate(); 
	}

	/*
	 *  ( non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#selectRerOwnerId(java.lang.Long)
	 */
	@Override
	public Long selectRerOwnerId(Long anRerId) {
		try {
			// Returns the submitter's user id, or null when the id has no row; any failure is
			// logged and wrapped unchecked.
			List results = super.selectByNamedParam("select RER.userId from " + getDomainClass().getName() + " as RER where RER.id = :anRerId", 
					new String[] { "anRerId" }, new Object[] { anRerId });
			if (results.size() == 0) {
				return null;
			}
			return (Long) results.get(0);
		} catch (Exception e) {
			log.error(e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public ReportExecutionStatusEnum getLatestRERStatusByScheduleId(Long aScheduleId, Long aTargetId) {
		
		
		// Native join from requests to schedule associations through the target content node,
		// newest request id first and capped at one row, giving the latest request status for that
		// schedule and target.
		SQLQuery sqlQuery = super.currentSession().createNativeQuery("select rer.STATUS_ENUM from RCL_RER rer inner join RCL_SCHEDULE_ASC sa on rer.RER_TARGET_ID = sa.RCL_CONTENT_NODE_ID inner join RCL_SCHEDULE sch"
				+ " on sa.SCHEDULE_ID = sch.SCHEDULE_ID where sch.SCHEDULE_ID = :aScheduleId and rer.RER_TARGET_ID = :aTargetId"
				+ " order by rer.REPORT_EXECUTION_REQUEST_ID desc");
		sqlQuery.setLong("aScheduleId", aScheduleId);
		sqlQuery.setLong("aTargetId", aTargetId);
		sqlQuery.setMaxResults(1);
		
		// getSingleResult throws when the join yields no row.
		Integer intValue = (Integer) sqlQuery.getSingleResult();
		
		// The stored integer status is converted back to the enum.
		return ReportExecutionStatusEnum.parseFromValue(intValue);

	}
	
	/*
	 *  (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#deleteByOwnerId(Long)
	 */
	@Override
	public void deleteByOwnerId(Long anOwnerId) {
		log.debug("removing all rer's who's owner is [" + anOwnerId + "]");
		// Bulk HQL delete runs directly in the database, so unlike deleteRequests it does no
		// per-entity work such as detaching drill targets.
		int count = getHibernateSession().createQuery(
			    "delete from " + getDomainClass().getName() + " where owner.id = :ownerId")
			  .setParameter("ownerId", anOwnerId)
			  .executeUpdate();
		log.debug("removed " + count + " users ");
		
	
	}
	
	
	@Override
	public boolean canUserViewOutput(Long aUserId, Long aRerId) {
		// Counts requests owned by aUserId that reused aRerId's output: if user 3 submitted a
		// request that reused RER 12, canUserViewOutput(3, 12) is true; the owner of RER 12 itself
		// is not counted.
		Number count = (Number)super.selectSingleObjectByNamedParam(
				"select count(rer.id) from " + 
				getDomainClass().getName() + 
				" as rer where rer.reUseRerId = :aRerId and rer.userId = :aUserId", 
				new String[] { "aRerId", "aUserId" }, new Object[] { aRerId, aUserId });
		return count.intValue () > 0;
	}

	/*
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#getLatestRERStatus(java.lang.Long, java.lang.Long)
	 */
	@Override
	public ReportExecutionStatusEnum getLatestRERStatus(Long aRerFolderId, Long aTargetId) {
		// The template's row limit is shared state, so it is set to 1 here and restored in finally
		// even when the select throws, which keeps later queries uncapped.
		int previousMaxResults = getHibernateTemplate().getMaxResults();
		getHibernateTemplate().setMaxResults(1);
		List results;
		try {
		results = super.selectByNamedParam(
				"select RER.status from " + getDomainClass().getName() + 
				" as RER where RER.target.id = :aTargetId and RER.parentFolder.id = :aRerFolderId order by RER.transitionTimes.createdTime DESC",				
				new String[] {"aTargetId", "aRerFolderId" },
				new Object[] {aTargetId, aRerFolderId });
		} finally {
			getHibernateTemplate().setMaxResults(previousMaxResults);
		}
		
		// Returns the newest request's status for that target and folder, or null when there is
		// none; deleted rows are not excluded.
		if(results.size() >0){
			return (ReportExecutionStatusEnum)results.get(0);
		}
		return null;
	}

	@Override
	public String selectOriginalReportSpec(Long aRerId) {
		// Reads only the original spec column, so the full entity is not loaded.
		return (String)super.selectSingleObjectByNamedParam(
				"select rer.originalReportSpecXml from " + getDomainClass().getName() + " rer where rer.id = :aRerId", 
				"aRerId", aRerId);
				
	}
	
	@Override
	public String selectModifiedReportSpec(Long aRerId) {
		// Reads only the modified spec column for the given request.
		return (String)super.selectSingleObjectByNamedParam(
				"select rer.modifiedReportSpecXml from " + getDomainClass().getName() + " rer where rer.id = :aRerId", 
				"aRerId", aRerId);
				
	}
	
	@Override
	public int updateModifiedReportSpec(final Long aRerId, final String aModifiedReportSpec) {
		// Bulk HQL update of one column; the count is returned and loaded entities are not
		// refreshed.
		return (Integer)super.getHibernateTemplate()
		.execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session aSession)
							throws HibernateException {
						
						Query query = aSession.createQuery(
								"update " + getDomainClass().getName() + " rer " +
								"set rer.modifiedReportSpecXml = :aSpec " +
								"where rer.id = :aRerId")
						.setString("aSpec", aModifiedReportSpec )
						.setLong("aRerId", aRerId);
						return (Integer) query.executeUpdate();
					}
				}
		);
	}
	
	@Override
	public int updateReportExecutionInputs(final Long aRerId, final String aReiXml) {
		// Same single-column bulk update pattern, writing the report execution inputs text.
		return (Integer)super.getHibernateTemplate()
		.execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session aSession)
							throws HibernateException {
						
						Query query = aSession.createQuery(
								"update " + getDomainClass().getName() + " rer " +
								"set rer.reportExecutionInputs = :aReiXml " +
								"where rer.id = :aRerId")
						.setString("aReiXml", aReiXml )
						.setLong("aRerId", aRerId);
						return (Integer) query.executeUpdate();
					}
				}
		);
	}
	
	@Override
	public int updateStatusAndTransitionTimes(final Long aRerId, final ReportExecutionStatusEnum aStatus, final TransitionTimes aTransitionTimes, 
			final String aPackagePath, final int aReUseHashCode, final Long aReUsedFromRerId,
			final String aAdfHostName, final String aAdfProcessName, final ContentStorePath aModifiedSpecContentStorePath) {
		// Every transition time is overwritten from aTransitionTimes, so null times clear their
		// columns; aStatus and aTransitionTimes must be non-null or the binding fails.
		return (Integer)super.getHibernateTemplate()
				.execute(
						new HibernateCallback() {
							@Override
							public Object doInHibernate(Session aSession)
									throws HibernateException {
								
								// The reUseRerId assignment is added only for a non-null source
								// id, so a null leaves the stored value unchanged instead of
								// clearing it.
								Query query = aSession.createQuery(
										"update " + getDomainClass().getName() + " rer " +
										"set " +
											"rer.status = :aStatus, " + 										
											" rer.packagePath = :aPackagePath, " +
											"rer.reUseHashCode = :aReUseHashCode, " +
											(aReUsedFromRerId != null ? "rer.reUseRerId = :aReUseRerId, " : "") +
											"rer.transitionTimes.createdTime = :aCreatedTime, " +
											" rer.transitionTimes.enquedTime = :aEnqueuedTime, " +
											" rer.transitionTimes.preExecutionStartTime = :aPreExecutionStartTime, " +
											" rer.transitionTimes.preExecutionEndTime = :aPreExecutionEndTime, " +
											" rer.transitionTimes.executionStartTime = :aExecutionStartTime, " + 
											" rer.transitionTimes.executionEndTime = :aExecutionEndTime, " +
											" rer.transitionTimes.downloadStartTime = :aDownloadStartTime, " +
											" rer.transitionTimes.downloadEndTime = :aDownloadEndTime, " +
											" rer.transitionTimes.postExecutionStartTime = :aPostExecutionStartTime, " +
											" rer.transitionTimes.postExecutionEndTime = :aPostExecutionEndTime, " +
											" rer.transitionTimes.cancelledTime = :aCancelledTime, " +
											" rer.transitionTimes.finishedTime = :aFinishedTime, " +
											" rer.transitionTimes.failedTime = :aFailedTime, " +
											" rer.transitionTimes.interruptedTime = :aInterruptedTime, " +
											" rer.adfHostName = :aAdfHostName, " +
											" rer.adfProcessName = :aAdfProcessName, " +
											"rer.modifiedSpecContentStorePath = :aModifiedSpecContentStorePath " + 
										" where rer.id = :aRerId")
									.setInteger("aStatus", aStatus.getValue())										
									.setString("aPackagePath", aPackagePath)
									.setTimestamp("aCreatedTime", aTransitionTimes.getCreatedTime())
									.setTimestamp("aEnqueuedTime", aTransitionTimes.getEnquedTime())
									.setTimestamp("aPreExecutionStartTime", aTransitionTimes.getPreExecutionStartTime())
									.setTimestamp("aPreExecutionEndTime", aTransitionTimes.getPreExecutionEndTime())
									.setTimestamp("aExecutionStartTime", aTransitionTimes.getExecutionStartTime())
									.setTimestamp("aExecutionEndTime", aTransitionTimes.getExecutionEndTime())
									.setTimestamp("aDownloadStartTime", aTransitionTimes.getDownloadStartTime())
									.setTimestamp("aDownloadEndTime", aTransitionTimes.getDownloadEndTime())
									.setTimestamp("aPostExecutionStartTime", aTransitionTimes.getPostExecutionStartTime())
									.setTimestamp("aPostExecutionEndTime", aTransitionTimes.getPostExecutionEndTime())
									.setTimestamp("aCancelledTime", aTransitionTimes.getCancelledTime())
									.setTimestamp("aFinishedTime", aTransitionTimes.getFinishedTime())
									.setTimestamp("aFailedTime", aTransitionTimes.getFailedTime())
									.setTimestamp("aInterruptedTime", aTransitionTimes.getInterruptedTime())
									.setString("aAdfHostName", aAdfHostName)
									.setString("aAdfProcessName", aAdfProcessName)
									.setString("aModifiedSpecContentStorePath", (aModifiedSpecContentStorePath != null) ? aModifiedSpecContentStorePath.getValue() : null)
									.setInteger("aReUseHashCode", aReUseHashCode)
									.setLong("aRerId", aRerId);
									
								// Must mirror the conditional clause above, since the aReUseRerId
								// parameter only exists in the query when that clause was added.
								if (aReUsedFromRerId != null) {
									query.setLong("aReUseRerId", aReUsedFromRerId);
								}
								return (Integer) query.executeUpdate();
							}
						}
				);
		
	}
	
	@Override
	public int updateCustomerDefined1TransitionTimes(final Long aRerId, final Date aCustomerDefined1StartTime, final Date aCustomerDefined1EndTime) {
		// Start and end of the first customer-defined interval are always written together; a null
		// date clears its column.
		return (Integer)super.getHibernateTemplate()
				.execute(
						new HibernateCallback() {
							@Override
							public Object doInHibernate(Session aSession)
									throws HibernateException {
								
								Query query = aSession.createQuery(
										"update " + getDomainClass().getName() + " rer " +
										"set " +											
											"rer.transitionTimes.customerDefined1StartTime = :aCustomerDefined1StartTime, " + 
											" rer.transitionTimes.customerDefined1EndTime = :aCustomerDefined1EndTime " +
										" where rer.id = :aRerId")									
									.setLong("aRerId", aRerId)									
									.setTimestamp("aCustomerDefined1StartTime", aCustomerDefined1StartTime)
									.setTimestamp("aCustomerDefined1EndTime", aCustomerDefined1EndTime);																		
									
								return (Integer) query.executeUpdate();
							}
						}
				);
		
	}
	
	@Override
	public int updateCustomerDefined2TransitionTimes(final Long aRerId, final Date aCustomerDefined2StartTime, final Date aCustomerDefined2EndTime) {
		// Same as the first customer-defined interval, for the second pair of columns.
		return (Integer)super.getHibernateTemplate()
				.execute(
						new HibernateCallback() {
							@Override
							public Object doInHibernate(Session aSession)
									throws HibernateException {
								
								Query query = aSession.createQuery(
										"update " + getDomainClass().getName() + " rer " +
										"set " +											
											"rer.transitionTimes.customerDefined2StartTime = :aCustomerDefined2StartTime, " + 
											" rer.transitionTimes.customerDefined2EndTime = :aCustomerDefined2EndTime " +
										" where rer.id = :aRerId")									
									.setLong("aRerId", aRerId)									
									.setTimestamp("aCustomerDefined2StartTime", aCustomerDefined2StartTime)
									.setTimestamp("aCustomerDefined2EndTime", aCustomerDefined2EndTime);																		
									
								return (Integer) query.executeUpdate();
							}
						}
				);
		
	}
	
	@Override
	public int updateCustomerDefined3TransitionTimes(final Long aRerId, final Date aCustomerDefined3StartTime, final Date aCustomerDefined3EndTime) {
		// Same as the first customer-defined interval, for the third pair of columns.
		return (Integer)super.getHibernateTemplate()
				.execute(
						new HibernateCallback() {
							@Override
							public Object doInHibernate(Session aSession)
									throws HibernateException {
								
								Query query = aSession.createQuery(
										"update " + getDomainClass().getName() + " rer " +
										"set " +											
											"rer.transitionTimes.customerDefined3StartTime = :aCustomerDefined3StartTime, " + 
											" rer.transitionTimes.customerDefined3EndTime = :aCustomerDefined3EndTime " +
										" where rer.id = :aRerId")									
									.setLong("aRerId", aRerId)									
									.setTimestamp("aCustomerDefined3StartTime", aCustomerDefined3StartTime)
									.setTimestamp("aCustomerDefined3EndTime", aCustomerDefined3EndTime);																		
									
								return (Integer) query.executeUpdate();
							}
						}
				);
		
	}
	
	/* (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#findUncomputedRer()
	 */
	@Override
	public List<Long> findUncomputedRer() {
		// Lists ids whose statsComputed is unset and whose status is FINISHED or has a negative
		// numeric value.
		return super.select(
				"select id from " + ReportExecutionRequest.class.getName() + " as RER where RER.statsComputed = null and (RER.status = " + ReportExecutionStatusEnum.FINISHED.getValue() + " or RER.status < 0)");
	}

	/* (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#updateStatsComputedToNull()
	 */
	@Override
	public int updateStatsComputedToNull() {
		return (Integer)super.getHibernateTemplate()
				.execute(
						new HibernateCallback() {
							@Override
							public Object doInHibernate(Session aSession)
									throws HibernateException {
								// No where clause: statsComputed is cleared on every row, and the
								// count of all updated rows is returned.
								Query query = aSession.createQuery("update " + getDomainClass().getName() + " rer set rer.statsComputed = null");
								return (Integer) query.executeUpdate();
							}

						});

	}

	/* (non-Javadoc)
	 * @see com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao#getViewerSummaryMap(java.lang.Long)
	 */
	@Override
	public Map getViewerSummaryMap(final Long aRerId) {	
		// Map keys are id, gatewayEndpoint, modifiedContentStorePath and reportExecutionInputs;
		// note that the key for modifiedSpecContentStorePath is named differently from the
		// property.
		final String hql = "select new map(RER.id as id, RER.gatewayEndpoint as gatewayEndpoint, RER.modifiedSpecContentStorePath as modifiedContentStorePath, RER.reportExecutionInputs as reportExecutionInputs) from " + ReportExecutionRequest.class.getName() + " as RER where RER.id = :aRerId";	

		return (Map) super.getHibernateTemplate().execute(
				new HibernateCallback() {
					@Override
					public Object doInHibernate(Session aSession) throws HibernateException {
						Query query = aSession	.createQuery(hql).setLong("aRerId", aRerId);
					    // get(0) on an empty list throws, so an unknown id raises an exception
					    // instead of returning null.
					    return query.list().get(0);
					}
				}
			);
	}

	

	
	
}
