/*
 * Hibernate data access for ReportGroup content nodes. It looks groups up by id, by name, by
 * content path, by parent folder, and by a member report. Queries are HQL strings built from the
 * domain class name, and their parameters go to the inherited named-parameter helpers.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.ReportGroup;
import com.zennoza.rcl.core.dao.IReportGroupDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportGroupDao extends AbstractContentNodeDao implements IReportGroupDao {

  private static final Log log = LogFactory.getLog(ReportGroupDao.class);

  @Override
  protected Class getDomainClass() {
    return ReportGroup.class;
  }

  @Override
  public ReportGroup selectById(Long anId) {
    return (ReportGroup) super.selectObjectById(anId);
  }

  @Override
  public ReportGroup selectByName(String aGroupName) {
    // Expects at most one group per name; the single-object helper returns just one result.
    return (ReportGroup) super.selectSingleObjectByNamedParam("from "
        + this.getDomainClass().getName() + " rg where rg.name = :name", new String[] { "name" },
        new Object[] { aGroupName });
  }

  @Override
  public List selectByReportId(Long anId) {
    // Joins the group's reports collection, so a group is returned when any of its reports has the
    // given id.
    return super.selectByNamedParam("select rg from " + this.getDomainClass().getName()
        + " as rg join rg.reports as reports where reports.id = :anId", new String[] { "anId" },
        new Object[] { anId });

  }

  @Override
  public List selectByFolderId(Long anId) {
    // Returns only groups placed directly in the given folder, not those in its subfolders.
    return super.selectByNamedParam("from " + this.getDomainClass().getName()
        + " as rg where rg.parentFolder.id = :anId ", new String[] { "anId" },
        new Object[] { anId });
  }

  @Override
  public ReportGroup selectByPath(String aPath) {
    return (ReportGroup) super.selectContentNodeByPath(aPath, this.getDomainClass());
  }
}
