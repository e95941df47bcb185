package com.zennoza.rcl.metadata.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.util.List;

/**
 * Data access object for <code>QueryItemMetaData</code> domain objects.
 */
public interface IQueryItemMetaDataDao extends IDao {

    String BEAN_NAME = "queryItemMetaDataDao";

    /**
     * Looks up one item by its composite key of package path and ref.
     */
    QueryItemMetaData selectByRef(String aPackagePath, String aRef);

    /**
     * Returns the items of the given package whose ref is one of aRefs.
     */
    List selectByRefs(String aPackagePath, String[] aRefs);

    List selectAllForPackage(String aPackagePath);

    /**
     * Delete all metadata for the given package.
     *
     * @param aPackagePath the package for which all metadata will be deleted.  All metadata for the given package will
     *                     be deleted.
     */
    void deleteAllForPackage(String aPackagePath);

}
