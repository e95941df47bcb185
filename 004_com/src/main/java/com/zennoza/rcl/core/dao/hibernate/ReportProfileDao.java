/*
 * Hibernate data access for ReportProfile content nodes. Profiles are selected by id, path,
 * creator, owner or target report, and for each target report there is a default-profile lookup.
 * Every delete method first runs the matching select and then passes the resulting list to the
 * Hibernate template's deleteAll. A final query builds display labels that pair each profile's
 * name with its target report's name.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.core.dao.IReportProfileDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportProfileDao extends AbstractContentNodeDao implements
    IReportProfileDao {

  private static final Log log = LogFactory.getLog(ContentFolderDao.class);

  @Override
  protected Class getDomainClass() {
    return ReportProfile.class;
  }

  @Override
  public ReportProfile selectById(Long anId) {
    return (ReportProfile) super.selectObjectById(anId);
  }

  @Override
  public List selectByCreatedBy(String aUserLogon) {
    // Matches on the creator recorded in the audit data, which can differ from the current owner
    // used by selectByOwner.
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.auditSupport.createdBy = :aUserLogon",
        new String[] { "aUserLogon" }, new Object[] { aUserLogon });
  }

  @Override
  public List selectByOwner(String aUserLogon) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " r where r.owner.logon = :aUserLogon", new String[] { "aUserLogon" }, new Object[] { aUserLogon });
  }


  @Override
  public ReportProfile selectByPath(String aPath) {
    return (ReportProfile) super.selectContentNodeByPath(aPath, this.getDomainClass());
  }

  @Override
  public void deleteByTargetReportId(Long anId) {
    // Wraps the single id in an array so both overloads share one query.
    this.deleteByTargetReportId(new Long[] { anId });
  }

  @Override
  public void deleteByTargetReportId(Long[] aIds) {
    // Loads the matching profiles before deleting them, so deletion goes through Hibernate
    // entities rather than a bulk statement.
    super.getHibernateTemplate().deleteAll(this.selectByTargetReportId(aIds));
  }

  @Override
  public void deleteByUserName(String aUserName) {
    // Deletes by owner logon, not by the creator recorded in the audit data.
    super.getHibernateTemplate().deleteAll(this.selectByOwner(aUserName));
  }

  @Override
  public List selectByTargetReportId(Long anId) {
    return this.selectByTargetReportId(new Long[] { anId });
  }

  @Override
  public List selectByTargetReportId(Long[] aIds) {
    return super.selectByNamedParam("from " + this.getDomainClass().getName() +
        " rp where rp.targetReport.id in (:aIds)",
        new String[] {"aIds"}, new Object[] {aIds});
  }

  @Override
  public ReportProfile selectDefaultProfileByTargetReportId(Long anId) {
    // Filters on the default flag being 1; the single-object helper returns just one profile even
    // if several are flagged.
    return (ReportProfile) super.selectSingleObjectByNamedParam("from " +
        this.getDomainClass().getName() + " rp where " +
        "rp.targetReport.id in (:anId) and rp.isDefaultProfile = 1", 
        new String[] {"anId"}, new Object[] {anId});
  }
  
  @Override
  public List<String> getProfileAndReportNames(Long[] anIds) {
    // Builds one label per profile: a profile named "Monthly" targeting a report named "Sales"
    // yields "Monthly(Sales)".
    String sql = "select concat(rp.defaultName, '(', "+
    "rp.targetReport.defaultName, ')') from " +
    this.getDomainClass().getName() + " rp" +
    " where rp.id in (:anIds)";
    return super.selectByNamedParam(sql, "anIds", anIds);
  }

}
