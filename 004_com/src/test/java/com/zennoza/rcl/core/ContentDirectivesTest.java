/*
 * Builds a small report spec in memory, applies booklet and pivot directives to it, and reads the
 * changed DOM back with XPath. Each test gets a fresh report from newReport, so changes made by
 * one test never reach another. A third test checks that every content type member parses back
 * from its own value.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Content adjustments of execution inputs applied to a report spec, as a report run applies them.
 */
public class ContentDirectivesTest {

	/**
	 * Page1 holds a crosstab named Sales that has only a corner, followed by the list List1 over
	 * Query1. Page2 is empty. Because Sales comes first on the page, an earlier crosstab exists
	 * that a pivot could wrongly fill.
	 */
	private static final String SPEC = "<report xmlns=\"http://developer.cognos.com/schemas/report/12.0/\">\n"
			+ "<queries><query name=\"Query1\"><selection>\n"
			+ "<dataItem name=\"Product line\"><expression>[Sales].[Products].[Product line]</expression></dataItem>\n"
			+ "<dataItem name=\"Revenue\"><expression>[Sales].[Sales].[Revenue]</expression></dataItem>\n"
			+ "</selection></query></queries>\n"
			+ "<layouts><layout><reportPages>\n"
			+ " <page name=\"Page1\"><pageBody><contents>\n"
			+ "  <crosstab name=\"Sales\" refQuery=\"Query1\"><crosstabCorner><contents/></crosstabCorner></crosstab>\n"
			+ "  <list name=\"List1\" refQuery=\"Query1\"/>\n"
			+ " </contents></pageBody></page>\n"
			+ " <page name=\"Page2\"/>\n"
			+ "</reportPages></layout></layouts></report>";

	private static CrnReport newReport() {
		// Parses SPEC again on every call, so each report has its own DOM to change.
		return CrnReport.createTransientInstance("pages", CrnUtil.reportSpecXmlToDomDocument(SPEC));
	}

	/**
	 * Points the booklet at a Samples report named aName, with no table of contents, to be placed
	 * at page index anIndex.
	 */
	private static AddBookletDirective booklet(String aName, int anIndex) {
		AddBookletDirective booklet = new AddBookletDirective();
		booklet.setBookletReportPath("/content/folder[@name='Samples']/report[@name='" + aName + "']");
		booklet.setAddToc(false);
		booklet.setIndex(anIndex);
		return booklet;
	}

	@Test
	public void aBookletGoesBeforeThePageAtItsIndexOrAfterTheLastPage() {
		CrnReport report = newReport();
		// The pages start as [Page1, Page2], so index 1 puts booklet_Sales before Page2, giving
		// [Page1, booklet_Sales, Page2].
		assertTrue(booklet("Sales", 1).applyToReport(report));
		// Index 3 is past the last of the three pages, so booklet_Costs goes at the end.
		assertTrue(booklet("Costs", 3).applyToReport(report));

		List<String> names = new ArrayList<String>();
		for (Object each : report.getReportSpecDocument().selectNodes("/report/layouts/layout/reportPages/*")) {
			names.add(((Element) each).attributeValue("name"));
		}
		assertEquals("[Page1, booklet_Sales, Page2, booklet_Costs]", names.toString());
	}

	@Test
	public void aPivotedListFillsItsOwnCrosstabAndNotAnEarlierOne() {
		CrnReport report = newReport();
		PivotListDirective pivot = new PivotListDirective("//list[@name='List1']");
		pivot.setColumnExpressions(Arrays.asList("Product line"));
		pivot.getMeasures().add("Revenue");
		pivot.applyToReport(report);

		Element page = (Element) report.getReportSpecDocument().selectSingleNode("//page[@name='Page1']");
		// Only the corner may remain in Sales, which shows the pivot left the earlier crosstab
		// untouched.
		assertEquals(0, page.selectNodes(".//crosstab[@name='Sales']/*[name() != 'crosstabCorner']").size());
		// The pivot builds a new crosstab named Crosstab1, with Product line as its column and
		// Revenue as its default measure.
		assertEquals(1, page.selectNodes(".//crosstab[@name='Crosstab1']/crosstabColumns").size());
		assertEquals("Revenue", page.valueOf(".//crosstab[@name='Crosstab1']/defaultMeasure/@refDataItem"));
	}

	@Test
	public void everyContentTypeParsesBackFromItsValue() {
		// LIST_COLUMN only gives access to the full member list, and each member is checked.
		for (Object each : ModifiableContentTypeEnum.LIST_COLUMN.getEnumMembers()) {
			ModifiableContentTypeEnum type = (ModifiableContentTypeEnum) each;
			assertSame(type, ModifiableContentTypeEnum.parseFromValue(type.getValue()));
		}
	}
}
