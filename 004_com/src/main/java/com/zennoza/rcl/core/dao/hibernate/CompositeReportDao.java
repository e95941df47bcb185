/*
 * Hibernate DAO for CompositeReport that adds a typed selectById to the content-node queries
 * inherited from AbstractContentNodeDao. getDomainClass names the entity the base class loads.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.CompositeReport;
import com.zennoza.rcl.core.dao.ICompositeReportDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositeReportDao extends AbstractContentNodeDao implements ICompositeReportDao {

	private static final Log log = LogFactory.getLog(CompositeReportDao.class);
	
	public CompositeReportDao() {

	}

	@Override
	protected Class getDomainClass(){
		return CompositeReport.class;
	}

	public CompositeReport selectById(Long anId) {
		return (CompositeReport)super.selectObjectById(anId);
	}


}
