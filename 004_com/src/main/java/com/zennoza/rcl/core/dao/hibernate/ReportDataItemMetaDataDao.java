/*
 * Hibernate data access for ReportDataItemMetaData, supplying only the domain class and a typed
 * lookup by id on top of AbstractHibernateDao.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.ReportDataItemMetaData;
import com.zennoza.rcl.core.dao.IReportDataItemMetaDataDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDataItemMetaDataDao extends AbstractHibernateDao implements
    IReportDataItemMetaDataDao {

  private static final Log log = LogFactory.getLog(ReportDataItemMetaDataDao.class);

  @Override
  public ReportDataItemMetaData selectById(Long anId) {
    // Delegates to the inherited id lookup and narrows the result to the domain type.
    return (ReportDataItemMetaData) super.selectObjectById(anId);
  }

  @Override
  protected Class getDomainClass() {
    return ReportDataItemMetaData.class;
  }
}
