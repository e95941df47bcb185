/*
 * Looks up QueryStudioReport content nodes by a single id, by an array of ids, or by content store
 * path. The path lookup can also be narrowed to a parent folder. Queries name the entity through
 * getDomainClass.
 */
package com.zennoza.rcl.core.dao.hibernate;

import com.zennoza.rcl.core.QueryStudioReport;
import com.zennoza.rcl.core.dao.IQueryStudioReportDao;
import com.zennoza.rcl.crn.ContentStorePath;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Report data access.</p>
 */
public class QueryStudioReportDao extends AbstractContentNodeDao implements IQueryStudioReportDao {
    private static final Log log = LogFactory.getLog(QueryStudioReportDao.class);

    protected Class getDomainClass() {
        return QueryStudioReport.class;
    }

    public QueryStudioReport selectById(Long anId) {
        return (QueryStudioReport) super.selectObjectById(anId);
    }

    /**
     * Binds the whole id array to one IN parameter. The query has no ORDER BY, so results do not
     * follow the array order.
     */
    public List selectById(Long aIds[]) {
        return super.selectByNamedParam(
                "from " + getDomainClass().getName() + " r where r.id in (:aIds)",
                new String[]{"aIds"},
                new Object[]{aIds});

    }

    /**
     * Binds the path's string value. When several reports share the path only the first row is
     * returned, and an empty result yields null.
     */
    public QueryStudioReport selectByCrnPath(ContentStorePath aPath) {
        List results = super.selectByNamedParam(
            "from " + getDomainClass().getName() + " r where r.contentStorePath = :path",
            new String[]{"path"},
            new Object[]{aPath.getValue()});

        return results.size() > 0 ? (QueryStudioReport) results.get(0) : null;
    }

    /**
     * Expects at most one report for the path within the folder.
     */
    public QueryStudioReport selectByCrnPathAndRclFolder(ContentStorePath aPath, Long aContentFolder) {
        // Filters on both the content store path and the parent folder's id, casting the single
        // object returned by the base helper.
        return
            (QueryStudioReport) super.selectSingleObjectByNamedParam(
                "from " + getDomainClass().getName() + " r where r.contentStorePath = :path and r.parentFolder.id = :contentFolder",
                new String[]{"path", "contentFolder"},
                new Object[]{aPath, aContentFolder});
    }


}
