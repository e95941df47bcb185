/*
 * Looks up DataSourceVersion rows by id or by name, using the generic Hibernate base DAO with
 * getDomainClass supplying the mapped type.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.core.DataSourceVersion;
import com.zennoza.rcl.core.dao.IDataSourceVersionDao;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>DataSourceVersion data access for rcl tables.</p>
 */
public class DataSourceVersionDao extends AbstractHibernateDao implements IDataSourceVersionDao {
    private static final Log log = LogFactory.getLog(DataSourceVersionDao.class);

    public DataSourceVersion selectById(Long anId) {
        return (DataSourceVersion) super.selectObjectById(anId);
    }

    /**
     * Binds aName to the :aName parameter, so the name is never spliced into the HQL. It then
     * casts the single object the base helper returns.
     */
    public DataSourceVersion selectByName(String aName) {
        return
            (DataSourceVersion) super.selectSingleObjectByNamedParam(
                "from " + getDomainClass().getName() + " dsv where dsv.name = :aName",
                "aName",
                aName);
    }

    protected Class getDomainClass() {
        return DataSourceVersion.class;
    }
}
