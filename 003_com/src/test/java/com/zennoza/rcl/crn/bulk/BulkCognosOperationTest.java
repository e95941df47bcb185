/*
 * Runs a bulk search-and-replace over every report below one folder, first as a test run and then
 * for real, against the content the facade reaches. The transformer swaps one query item
 * expression for another, while the predicate separately records which reports contain the Year
 * item. The test run reports what would change without saving it; the real run must return an
 * equal result, save the change and keep a backup copy of the report as it was.
 */
package com.zennoza.rcl.crn.bulk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.DefaultCrnCredentials;

import java.util.Collections;
import java.util.List;

import org.junit.Test;

/**
 * The upgrade that PackageUpgradeMain runs over the reports of the folder Sales Reports of the
 * in-memory BI server of stubs/: the list report uses [Order Number], the crosstab [Year].
 */
public class BulkCognosOperationTest {

	private static final String DISPATCHER = "http://localhost:1/bulk/servlet/dispatch";
	/**
	 * The double slash selects reports at any depth below the folder.
	 */
	private static final String REPORTS = "/content/folder[@name='Sales Reports']//report";
	private static final String ORDER_LIST = "/content/folder[@name='Sales Reports']/report[@name='Order List']";

	@Test
	public void aTestRunOnlyReportsWhatARealRunChangesAfterABackup() {
		CrnFacade facade = new CrnFacade(CrnSettings.createFromUrlString(DISPATCHER, DISPATCHER), new DefaultCrnCredentials("samplens", "RCLSDK", "rclsdk"));
		BulkCognosOperation operation = new BulkCognosOperation();
		operation.setTransformer(new ReportSpecSearchAndReplaceTransformer(Collections.singleton(new ReportSpecSearchAndReplaceTransformer.ReplacementDef(
				"[Sales].[Orders].[Order Number]", "[Sales].[Orders].[Order No]"))));
		operation.setPredicate(new ReportSpecContainsAnyPredicate(Collections.singleton("[Sales].[Orders].[Year]")));

		// testOperation fills both lists without writing anything: Order List is altered, while
		// Revenue by Region only matches the predicate.
		BulkOperationResult test = operation.testOperation(facade, REPORTS);
		assertEquals("[" + ORDER_LIST + "]", test.getAlteredObjectPaths().toString());
		assertEquals("[/content/folder[@name='Sales Reports']/report[@name='Revenue by Region']]", test.getPathsOfPredicateMatches().toString());
		assertTrue("a test run saves nothing", new CrnReport(ORDER_LIST, facade).getSpecification().contains("[Sales].[Orders].[Order Number]"));

		// assertEquals relies on BulkOperationResult equality, so both runs must report the same
		// paths.
		assertEquals(test, operation.performOperation(facade, REPORTS));
		assertTrue(new CrnReport(ORDER_LIST, facade).getSpecification().contains("[Sales].[Orders].[Order No]"));
		// The backups sit one folder level below the backup folder; one altered report gives one
		// backup.
		List backups = facade.query("/content/folder[@name='Zalvaza_Bulk_Backup']/folder/report");
		assertEquals(1, backups.size());
		// The backup object is cast to the content base class to get its search path.
		assertTrue("the backup is the report before the change", new CrnReport(((com.zalvaza.cogfusion.content.IBaseClass) backups.get(0)).getSearchPath(), facade)
				.getSpecification().contains("[Sales].[Orders].[Order Number]"));
	}
}
