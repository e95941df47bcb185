/*
 * Hibernate data access for WizardReportFilter that only names the domain class, which the
 * inherited AbstractHibernateDao operations use.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.adhoc.WizardReportFilter;
import com.zennoza.rcl.core.dao.IWizardReportFilterDao;

public class WizardReportFilterDao extends AbstractHibernateDao
implements IWizardReportFilterDao
{

  @Override
  public Class getDomainClass()
  {
    return WizardReportFilter.class;
  }

}
