/*
 * Hibernate DAO for AnonymousReport. It loads one report by id, lists those that originated from a
 * profile, fetches only a report's stored spec XML, and bulk-deletes all reports of an owner.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.AnonymousReport;
import com.zennoza.rcl.core.dao.IAnonymousReportDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AnonymousReportDao extends AbstractHibernateDao implements
		IAnonymousReportDao {

	private static final Log log = LogFactory
			.getLog(AnonymousReportDao.class);

	@Override
	protected Class getDomainClass() {
		return AnonymousReport.class;
	}

	public AnonymousReport selectById(Long aId) {
		return (AnonymousReport) super.selectObjectById(aId);
	}

	public void deleteByOwnerId(Long anOwnerId) {
		log.debug("removing all AnonymousReports who\'s owner is ["+ anOwnerId + "]");
		String jpql = "delete from " + getDomainClass().getName()
				+ " ar where ar.owner.id = :ownerId";

		// Bulk HQL delete executed in the database without loading the reports. The affected row
		// count is only used for logging.
		int count = getHibernateSession().createQuery(jpql).setParameter(
				"ownerId", anOwnerId).executeUpdate();
		
		log.debug("deleted " + count + " users with id " + anOwnerId);
	}
	
	public List selectByProfileId(Long aProfileId) {
		// The in clause is bound to a single profile id, so it acts as an equality test on
		// originatedFromProfile.id.
		return super.selectByNamedParam("from " + getDomainClass().getName()
						+ " ar where ar.originatedFromProfile.id in (:aIds)",
				new String[] { "aIds" }, new Object[] { aProfileId });
	}
	
	public String selectReportSpecXml(Long aAnonymousReportId) {
		// Projects only the reportSpecXml property, so the report entity itself is not loaded.
		// Returns that string for the given report id.
		return (String) super.selectSingleObjectByNamedParam("select ar.reportSpecXml from "
						+ getDomainClass().getName()
						+ " ar where ar.id = :aAnonymousReportId",
				"aAnonymousReportId", aAnonymousReportId);
	}


}
