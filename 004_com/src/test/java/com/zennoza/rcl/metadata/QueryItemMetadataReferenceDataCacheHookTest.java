/*
 * Stores two metadata records for the same query item reference under different packages. The
 * cache hook is then told that the Sales package was loaded, and the query item is expected to
 * carry the Sales record. Saving and loading run in separate transactions, and the check runs
 * afterwards.
 */
package com.zennoza.rcl.metadata;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.zennoza.rcl.crn.metadata.MetaDataFolder;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.metadata.dao.IQueryItemMetaDataDao;

public class QueryItemMetadataReferenceDataCacheHookTest {

	/**
	 * The one reference shared by both packages' records.
	 */
	private static final String REF = "[Sales].[Products].[Product line]";

	@Test
	public void aLoadedPackageGetsItsOwnMetadataForASharedRef() {
		final IQueryItemMetaDataDao dao = (IQueryItemMetaDataDao) getBean(IQueryItemMetaDataDao.BEAN_NAME);
		final QueryItem item = new QueryItem();
		item.setReference(REF);
		// The item has to sit inside the package's folder tree for the hook to reach it.
		final MetaDataFolder root = new MetaDataFolder("root");
		root.addChildNode(item);

		// Two records share REF and differ only by package path and column name.
		inTransaction(aStatus -> {
			dao.save(metaData("/content/package[@name='Sales']", "SALES_LINE"));
			dao.save(metaData("/content/package[@name='Returns']", "RETURNS_LINE"));
			return null;
		});
		inTransaction(aStatus -> {
			// Only the Sales package is reported as loaded, with the folder tree that holds the
			// item.
			QueryItemMetadataReferenceDataCacheHook.getInstance().newPackageWasLoaded(
					new PackageMetaData(null, "/content/package[@name='Sales']", root), null);
			return null;
		});

		// The item gets the Sales record, not the Returns record that has the same reference.
		assertEquals("SALES_LINE", QueryItemMetaData.retrieveFromQueryItem(item).getDbColumnName());
	}

	private static QueryItemMetaData metaData(String aPackagePath, String aDbColumnName) {
		QueryItemMetaData qimd = new QueryItemMetaData();
		qimd.setPackagePath(aPackagePath);
		qimd.setRef(REF);
		qimd.setDbColumnName(aDbColumnName);
		return qimd;
	}
}
