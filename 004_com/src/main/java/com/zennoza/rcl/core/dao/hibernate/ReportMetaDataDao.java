/*
 * Hibernate data access for ReportMetaData, with lookup by its own id or by the id of the report
 * it belongs to.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.ReportMetaData;
import com.zennoza.rcl.core.dao.IReportMetaDataDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportMetaDataDao extends AbstractHibernateDao implements
    IReportMetaDataDao {

  private static final Log log = LogFactory.getLog(ReportMetaDataDao.class);
  
  @Override
  public ReportMetaData selectById(Long anId) {
    return (ReportMetaData)super.selectObjectById(anId);
  }

  @Override
  public ReportMetaData selectByParentReportId(Long aParentReportId) {
    // Navigates from the metadata to its report, and expects at most one metadata record per
    // report.
    return (ReportMetaData) super.selectSingleObjectByNamedParam(
        "from " + this.getDomainClass().getName() + " rmd where" +
        " rmd.report.id = :aParentReportId", 
        new String[] {"aParentReportId"}, 
        new Object[] {aParentReportId});
  }

  @Override
  protected Class getDomainClass() {
    return ReportMetaData.class;
  }
  
}
