/*
 * Hibernate data access for ReportQueryMetaData, providing the domain class and a lookup by id
 * typed to that class.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.ReportQueryMetaData;
import com.zennoza.rcl.core.dao.IReportQueryMetaDataDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportQueryMetaDataDao extends AbstractHibernateDao implements
    IReportQueryMetaDataDao {

  private static final Log log = LogFactory.getLog(ReportQueryMetaDataDao.class);
  
  @Override
  public ReportQueryMetaData selectById(Long anId) {
    // Casts the result of the inherited id lookup to the domain type.
    return (ReportQueryMetaData)super.selectObjectById(anId);
  }

  @Override
  protected Class getDomainClass() {
    return ReportQueryMetaData.class;
  }
  
}
