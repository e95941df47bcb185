/*
 * Checks that the reference data cache loads the metadata of the stub server's Sales Sample
 * package once and then reuses it. It walks the loaded tree by reference and by path down to the
 * query items of Orders, their types and a named filter. It then reads the function metadata and
 * two facade lookups against the same package.
 */
package com.zennoza.rcl.crn.metadata;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReportExecutionRequestTest;

import org.junit.Test;

/**
 * Package and function metadata of the package Sales Sample of the in-memory BI server of stubs/,
 * whose seed holds the table Orders of the namespace Sales.
 */
public class ReferenceDataCacheTest {

	private static final String PACKAGE = "/content/package[@name='Sales Sample']";

	@Test
	public void packageMetaDataHoldsTheQueryItemsOfTheSeedTable() {
		// The facade supplies the settings and credentials that every cache and metadata call
		// below is given.
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		PackageMetaData metaData = ReferenceDataCache.getInstance().getPackageMetaData(facade.getCrnSettingsAndCredentials(), PACKAGE);
		// assertSame shows that a second lookup with the same settings and package path returns
		// the cached object and does not load a new tree.
		assertSame(metaData, ReferenceDataCache.getInstance().getPackageMetaData(facade.getCrnSettingsAndCredentials(), PACKAGE));
		assertTrue(metaData.getRootFolder().isNameSpace());
		// A lookup by reference needs the full namespace.table.item path; the cast holds because
		// that reference names a query item.
		QueryItem revenue = (QueryItem) metaData.getNodeByRef("[Sales].[Orders].[Revenue]");
		assertEquals("xs:decimal", revenue.getDataType());
		assertEquals(12, revenue.getPrecision());
		// The six children are the query items that the seed puts under Orders.
		assertEquals(6, ((QuerySubject) metaData.getNodeByPath("[Sales].[Orders]")).getChildren().size());
		assertEquals("[Sales].[Orders].[Revenue] > 1000", ((Filter) metaData.getNodeByRef("[Sales].[Large Orders]")).getExpression());
		assertNotNull(ReferenceDataCache.getInstance().getFunctionMetaData(facade.getCrnSettingsAndCredentials(), PACKAGE).getNodeByPath("/Summaries/total"));

		assertEquals("[sales]", facade.getPackageDataSourceReferences(PACKAGE).toString());
		assertEquals("Orders", facade.queryMetaDataNode(PACKAGE, "[Sales].[Orders]", "en-us").getName());
	}
}
