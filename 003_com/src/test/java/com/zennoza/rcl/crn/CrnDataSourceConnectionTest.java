package com.zennoza.rcl.crn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The connection test of the in-memory BI server of stubs/ (seed: data source sales in /configuration). */
public class CrnDataSourceConnectionTest {

	@Test
	public void onlyTheSignonOfTheConnectionOpensIt() {
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		CrnDataSourceSignon signon = new CrnDataSourceSignon(
				"/configuration/dataSource[@name='sales']/dataSourceConnection[@name='sales']/dataSourceSignon[@name='sales']", facade);
		assertTrue(new CrnDataSourceConnection("sales", facade, "LOCAL;Catalog=sales").verify(signon));
		assertFalse(new CrnDataSourceConnection("sales", facade, "LOCAL;Catalog=other").verify(signon));
	}
}
