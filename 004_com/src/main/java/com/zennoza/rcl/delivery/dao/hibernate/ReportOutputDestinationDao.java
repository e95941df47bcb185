/*
 * Hibernate DAO for ReportOutputDestination that builds HQL queries against the domain class name
 * and binds their named parameters through the inherited select helpers; find narrows an example
 * destination down to the name-and-organization lookup.
 */
package com.zennoza.rcl.delivery.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.delivery.dao.IReportOutputDestinationDao;

import java.util.List;

public class ReportOutputDestinationDao extends AbstractHibernateDao implements IReportOutputDestinationDao {

  protected Class getDomainClass() {
    return ReportOutputDestination.class;
  }

  public ReportOutputDestination selectById(Long anId) {
    return (ReportOutputDestination)super.selectObjectById(anId);
  }

  public List selectByOrganizationId(Long anOrganizationId) {
    // Parameter names and values are parallel arrays, so index 0 of each pairs up; the result
    // holds every destination whose organization has this id.
    return super.selectByNamedParam("from " + getDomainClass().getName() + " r where r.organization.id = :anOrganizationId", new String[]{"anOrganizationId"}, new Object[]{anOrganizationId});
  }

  public ReportOutputDestination selectByNameAndOrganizationId(String aName, Long anOrganizationId) {
    return (ReportOutputDestination)super.selectSingleObjectByNamedParam("from " + getDomainClass().getName() + " r where r.name = :aName and r.organization.id = :anOrganizationId",
      new String[]{"aName", "anOrganizationId"}, new Object[]{aName, anOrganizationId});
  }

  /**
   * Returns null without querying when the destination, its organization or that organization's id
   * is null.
   */
  public ReportOutputDestination find(ReportOutputDestination aDestination) {
    if (aDestination == null) {
      return null;
    }
    if (aDestination.getOrganization() == null || aDestination.getOrganization().getId() == null) {
      return null;
    }
    return selectByNameAndOrganizationId(aDestination.getName(), aDestination.getOrganization().getId());
  }
}
