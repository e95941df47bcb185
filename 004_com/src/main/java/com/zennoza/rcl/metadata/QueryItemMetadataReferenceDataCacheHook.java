package com.zennoza.rcl.metadata;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.metadata.AbstractMetaDataVisitor;
import com.zennoza.rcl.crn.metadata.FunctionMetaData;
import com.zennoza.rcl.crn.metadata.MetaDataFolder;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.metadata.dao.IQueryItemMetaDataDao;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton listener that, whenever a package is loaded, attaches stored query item metadata to
 * the matching query items in its tree.
 */
public class QueryItemMetadataReferenceDataCacheHook implements ReferenceDataCache.IMetaDataLoadListener {

  private static final Log log = LogFactory.getLog(QueryItemMetadataReferenceDataCacheHook.class);
  private static final QueryItemMetadataReferenceDataCacheHook instance = new QueryItemMetadataReferenceDataCacheHook();

  /**
   * Constructing this bean registers the singleton instance as a load listener
   */
  public static class RegistrationBean {

    /**
     * Registration is a side effect of construction, so declaring this bean is what installs the
     * listener.
     */
    public RegistrationBean() {
      QueryItemMetadataReferenceDataCacheHook.getInstance().installAsReferenceDataCacheListener();
    }
  }

  /**
   * Singleton; use <code>getInstance</code>
   */
  private QueryItemMetadataReferenceDataCacheHook() {
  }

  public static QueryItemMetadataReferenceDataCacheHook getInstance() {
    return instance;
  }

  /**
   * Should be called by the client to have this listener receive notifications from the <code>ReferenceDataCache</code>
   */
  public void installAsReferenceDataCacheListener() {
    ReferenceDataCache.getInstance().registerLoadListener(this);
  }

  public void newPackageWasLoaded(final PackageMetaData aPackageMetaData, FunctionMetaData aFunctionMetaData) {

    //
    // Retrieve the meta data in question
    //

    log.debug("loading queryItemMetaData for package [" + aPackageMetaData.getPackagePath() + "]");

    final MetaDataFolder packageMdRoot = aPackageMetaData.getRootFolder();
    final IQueryItemMetaDataDao queryItemMetaDataDao = (IQueryItemMetaDataDao)AbstractRclAppContext.getAppContext().getBean("queryItemMetaDataDao");
    // Reads only the loaded package's rows, since a ref is unique only within its package.
    List allMetaData = queryItemMetaDataDao.selectAllForPackage(aPackageMetaData.getPackagePath());
    final Map allMetaDataByRef = new HashMap();
    Iterator itor = allMetaData.iterator();
    while (itor.hasNext()) {
      QueryItemMetaData eachQimd = (QueryItemMetaData)itor.next();
      allMetaDataByRef.put(eachQimd.getRef(), eachQimd);
    }

    //
    // Now attach the matching QueryItemMetaData to each query item in the meta data tree
    //

    packageMdRoot.accept(
      new AbstractMetaDataVisitor() {
       public void visit(QueryItem aNode) {
         // Query items with no stored row are left unchanged.
         QueryItemMetaData qimd = (QueryItemMetaData)allMetaDataByRef.get(aNode.getReference());
         if (qimd != null) {
           qimd.attachToQueryItem(aNode);
         }
       }
    });
  }
}
