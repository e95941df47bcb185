/*
 * Hibernate-backed reads and deletes of query item metadata, each scoped to a package path. A
 * single item is fetched by a composite key of package path and ref, and lists come from HQL with
 * named parameters. Package deletion reuses the package query and loads every matching row before
 * removing them.
 */
package com.zennoza.rcl.metadata.dao.hibernate;

import com.zennoza.rcl.base.hibernate.AbstractHibernateDao;
import com.zennoza.rcl.metadata.QueryItemMetaData;
import com.zennoza.rcl.metadata.QueryItemMetaDataKey;
import com.zennoza.rcl.metadata.dao.IQueryItemMetaDataDao;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QueryItemMetaDataDao extends AbstractHibernateDao implements IQueryItemMetaDataDao {

    private static final Log log = LogFactory.getLog(QueryItemMetaDataDao.class);

    @Override
    protected Class getDomainClass() {
        return QueryItemMetaData.class;
    }

    public QueryItemMetaData selectByRef(String aPackagePath, String aRef) {
        // The key pairs package path with ref, so the same ref under another package is a
        // different row.
        QueryItemMetaDataKey aKey = new QueryItemMetaDataKey(aPackagePath, aRef);
        return (QueryItemMetaData) super.selectObjectById(aKey);
    }

    public List selectByRefs(String aPackagePath, String[] aRefs) {
        // The refs array is bound as the in-list, so a ref with no row in this package is simply
        // absent and the result may be shorter than the array.
        return super.selectByNamedParam("from " + getDomainClass().getName()
                + " qimd where qimd.queryItemMetaDataKey.ref in (:aRefs) and qimd.queryItemMetaDataKey.packagePath = :aPackagePath",
                new String[] { "aPackagePath", "aRefs" },
                new Object[] { aPackagePath, aRefs });
    }

    @Override
    public List selectAllForPackage(String aPackagePath) {
        return super.selectByNamedParam("from " + getDomainClass().getName()
                + " qimd where qimd.queryItemMetaDataKey.packagePath = :aPackagePath",
                new String[] { "aPackagePath" },
                new Object[] { aPackagePath });
    }


    @Override
    public void deleteAllForPackage(String aPackagePath) {
        log.info("deleting all metadata for package [" + aPackagePath + "]");
        getHibernateTemplate().deleteAll(selectAllForPackage(aPackagePath));
    }
}
