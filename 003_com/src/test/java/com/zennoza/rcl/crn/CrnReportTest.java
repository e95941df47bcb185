/*
 * Exercises CrnReport and the layout wrappers it hands out. Each test builds a report
 * specification, edits it through the API and reads the resulting XML back with XPath. Most tests
 * start from ListReportWrapper or from an inline XML string wrapped with createTransientInstance,
 * call one editing method and assert on element order or attribute values. Tests that need the
 * wizardable wrappers or another template folder set a system property before creating the report
 * and clear it in a finally block, so the setting does not leak into later tests in the same JVM.
 * The members helper turns matched nodes into their refDataItem values for order checks.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.zennoza.rcl.crn.reportspec.AbstractCrnChart;
import com.zennoza.rcl.crn.reportspec.CrnChartQueryItemHierarchy;
import com.zennoza.rcl.crn.reportspec.CrnChartTypeEnum;
import com.zennoza.rcl.crn.reportspec.CrnList;
import com.zennoza.rcl.crn.reportspec.CrnPieChart;
import com.zennoza.rcl.crn.reportspec.QueryItemRef;
import com.zennoza.rcl.crn.reportspec.RelationalInsertionPointEnum;
import com.zennoza.rcl.crn.reportspec.SortOverride;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.Element;
import org.junit.Test;

public class CrnReportTest {

    /**
     * Search path of the model the generated specs point at; the first test reads it back through
     * getSpecModelPath to show it survives a round trip through the specification string.
     */
    private static final String MODEL = "/content/package[@name='GO Sales']/model[@name='model']";

    /** A list report built from the default template, as a report spec document. */
    private static CrnReport newListReport() {
        ListReportWrapper wrapper = new ListReportWrapper(MODEL);
        wrapper.addColumn("Product line", "[Sales].[Products].[Product line]");
        wrapper.addColumn("Revenue", "[Sales].[Sales].[Revenue]", "total");
        // The report is built straight from a parsed DOM document, with no facade argument, so
        // these tests edit the spec in memory. Its query Query1 starts with two data items,
        // Product line and Revenue, which later counts build on.
        return CrnReport.createTransientInstance("list", CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml()));
    }

    @Test
    public void listReportFromTemplateTakesADataItemAndAGroup() {
        String url = "http://localhost:9300/p2pd/servlet/dispatch";
        // The facade is passed to both reports; the assertions below all read values out of the
        // specification string.
        CrnFacade facade = new CrnFacade(CrnSettings.createFromUrlString(url, url), new DefaultCrnCredentials("samplens", "RCLSDK", "rclsdk"));
        ListReportWrapper wrapper = new ListReportWrapper(MODEL);
        wrapper.addColumn("Product line", "[Sales].[Products].[Product line]");
        wrapper.addColumn("Revenue", "[Sales].[Sales].[Revenue]", "total");
        wrapper.addGroupBy("Product line", "none", true);
        // The report starts from the facade alone and gets its XML from setSpecification, so the
        // data item added next is written into the wrapper's spec.
        CrnReport report = CrnReport.createTransientInstance("list", facade);
        report.setSpecification(wrapper.getReportSpecXml());
        // Quantity is a new name, so this appends a third data item to Query1 after Product line
        // and Revenue, giving the count of 3 checked below.
        report.addOrUpdateQueryDataItem("Query1", "Quantity", "[Sales].[Sales].[Quantity]", RegularAggregateEnum.SUM, AggregateFunctionEnum.TOTAL);

        // read both back from the specification written into the report
        CrnReport reread = CrnReport.createTransientInstance("reread", report.getSpecification(), facade);
        // Reading from the reread report shows the model path written by the wrapper survived
        // getSpecification and re-parsing.
        assertEquals(MODEL, reread.getSpecModelPath());
        assertEquals("[Sales].[Sales].[Quantity]", reread.getQueryDataItem("Query1", "Quantity").getExpression());
        assertEquals(AggregateFunctionEnum.TOTAL, reread.getQueryDataItem("Query1", "Quantity").getAggregate());
        assertEquals(3, reread.getQuerySet().getBiQuery("Query1").getDataItems().size());
        // The first list in the layout is the one the wrapper built.
        CrnList list = reread.getListObjects()[0];
        // The grouped column carries a group directive with order 0, the first group level, while
        // the ungrouped Revenue column carries none.
        assertEquals(0, ((QueryItemRef) list.getQueryItemRefs("Product line").iterator().next()).getGroupDirective().getOrder());
        assertNull(((QueryItemRef) list.getQueryItemRefs("Revenue").iterator().next()).getGroupDirective());
    }

    @Test
    public void aGroupFooterOnALaterColumnSpansEveryColumnOfTheList() {
        ListReportWrapper wrapper = new ListReportWrapper(MODEL);
        wrapper.addColumn("Region", "[Sales].[Retailers].[Region]");
        wrapper.addColumn("Product line", "[Sales].[Products].[Product line]");
        // Revenue is the only column with summaries, so the group footer needs one cell under it
        // and one cell spanning the other two columns.
        wrapper.addColumn("Revenue", "[Sales].[Sales].[Revenue]", "total", "total");
        wrapper.addGroupBy("Product line", "none", true);
        // The XPath takes the footer rowCells of the Product line group wherever they sit below
        // listFooter.
        Element footer = (Element) CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml())
            .selectSingleNode("//listGroup[@refDataItem='Product line']/listFooter//rowCells");
        // the group value covers Region and Product line, and the summary stays under Revenue
        assertEquals("2", footer.valueOf("rowCell[1]/@colSpan"));
        assertEquals("Revenue", footer.valueOf("rowCell[2]//dataItemValue/@refDataItem"));
    }

    @Test
    public void theTemplateComesFromTheClasspathWhenTheConfiguredFolderLacksIt() {
        // Points the template folder at the temp directory, which the test expects to hold no
        // template, so the report has to fall back to the classpath copy.
        System.setProperty("rcl.defaultTemplateReportSpecProvider.dir", System.getProperty("java.io.tmpdir"));
        try {
            // One list object shows the fallback template was found and parsed.
            assertEquals(1, newListReport().getListObjects().length);
        } finally {
            // Cleared in finally so that even a failed assertion restores the default template
            // lookup for the tests that follow.
            System.clearProperty("rcl.defaultTemplateReportSpecProvider.dir");
        }
    }

    @Test
    public void deletingAColumnOfAWizardableListKeepsTheSortsOfTheOthers() {
        // Switches CrnReport to the wizardable wrappers for this test only.
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            CrnReport report = newListReport();
            CrnList list = report.getListObjects()[0];
            // Replaces the list's sorts with two: Product line ascending at position 0 and Revenue
            // descending at position 1.
            list.resetSorts(new ArrayList<SortOverride>(Arrays.asList(
                new SortOverride("Product line", new SortDirective(SortEnum.SORT_ASCENDING, 0)),
                new SortOverride("Revenue", new SortDirective(SortEnum.SORT_DESCENDING, 1)))));
            // Deleting a column must remove only its own sortItem, leaving Revenue's sort in
            // place.
            list.deleteContent("Product line");
            assertEquals("[Revenue]", members(report, "//list/sortList/sortItem").toString());
            // the sortList goes with its last sort item
            list.deleteContent("Revenue");
            assertNull(report.getReportSpecDocument().selectSingleNode("//list/sortList"));
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }

    @Test
    public void addOrUpdateReplacesTheExistingItemAndReplaceNeedsOne() {
        CrnReport report = newListReport();
        // Revenue already exists, so the item is updated in place rather than appended: the count
        // stays at 2, aggregate becomes average and solveOrder takes the last argument, 2.
        report.addOrUpdateQueryDataItem("Query1", "Revenue", "[Sales].[Sales].[Gross profit]", null, AggregateFunctionEnum.AVERAGE, 2);
        assertEquals(2, report.getQuerySet().getBiQuery("Query1").getDataItems().size());
        Element revenue = (Element) report.getReportSpecDocument().selectSingleNode("//dataItem[@name='Revenue']");
        assertEquals("average", revenue.attributeValue("aggregate"));
        assertEquals("2", revenue.attributeValue("solveOrder"));
        // With null passed for the regular aggregate, the updated element carries no
        // rollupAggregate attribute.
        assertNull(revenue.attributeValue("rollupAggregate"));

        // Replacing renames as well as redefines, so Revenue disappears and Profit stands in its
        // place.
        report.replaceExistingQueryDataItem("Query1", "Revenue", "Profit", "[Sales].[Sales].[Gross profit]", RegularAggregateEnum.SUM, AggregateFunctionEnum.TOTAL);
        assertNull(report.getQueryDataItem("Query1", "Revenue"));
        // Index 1 of the selection is where Revenue sat, after Product line at index 0, so the new
        // item keeps the old position instead of moving to the end.
        assertEquals("Profit", ((Element) report.getReportSpecDocument().selectNodes("/report/queries/query/selection/dataItem").get(1)).attributeValue("name"));
        try {
            // Revenue no longer exists after the first replace, so this call has nothing to
            // replace and must throw.
            report.replaceExistingQueryDataItem("Query1", "Revenue", "Other", "1", null, null);
            fail("replacing a missing data item must fail");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void footerPageGoesIntoAPageSetAroundTheReportPages() {
        CrnReport report = newListReport();
        // Adding a footer page wraps the existing pages: Page1 moves under pageSet/detailPages and
        // the new page goes under pageOverallGroup/footerPages.
        Element footer = report.addFooterPage("footer");
        assertNotNull(footer.selectSingleNode("pageBody/contents"));
        // Page1 and its list must now be reachable under detailPages of the pageSet.
        assertNotNull(report.getReportSpecDocument().selectSingleNode("/report/layouts/layout/reportPages/pageSet/detailPages/page[@name='Page1']//list"));
        assertEquals(footer, report.getReportSpecDocument().selectSingleNode("//pageSet/pageOverallGroup/footerPages/page[@name='footer']"));
        // the list keeps working inside the page set
        assertEquals("Query1", report.getListObjects()[0].getQueryName());
    }

    /** The refDataItems of the chart members the xpath selects, in document order. */
    private static List<String> members(CrnReport aReport, String anXpath) {
        // Each node is cast to Element because selectNodes returns an untyped list; a node without
        // refDataItem adds null, since dom4j's attributeValue returns null for a missing
        // attribute.
        List<String> names = new ArrayList<String>();
        for (Object each : aReport.getReportSpecDocument().selectNodes(anXpath)) {
            names.add(((Element) each).attributeValue("refDataItem"));
        }
        return names;
    }

    @Test
    public void chartMembersGoDirectlyBeforeTheReferenceAndKeepTheirSiblings() {
        // Template for one chart node with a single member; %s is filled with the member name.
        String node = "<chartNode>\n <chartNodeMembers>\n  <chartNodeMember refDataItem=\"%s\"/>\n </chartNodeMembers>\n</chartNode>\n";
        // The pie has two slice chart nodes, [A, B] and [C]; the combination chart has one
        // category node [X, Y] and one bar series [S]. The newlines leave whitespace text nodes
        // between the elements, so each chart node sits among text siblings.
        String spec = "<report xmlns=\"http://developer.cognos.com/schemas/report/6.0/\">\n<queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n"
                + "<pieChart name=\"Pie\" refQuery=\"Query1\">\n<pieSlices>\n<chartNodes>\n"
                + "<chartNode>\n <chartNodeMembers>\n  <chartNodeMember refDataItem=\"A\"/>\n  <chartNodeMember refDataItem=\"B\"/>\n </chartNodeMembers>\n</chartNode>\n"
                + String.format(node, "C") + "</chartNodes>\n</pieSlices>\n</pieChart>\n"
                + "<combinationChart name=\"Bar\" orientation=\"horizontal\" refQuery=\"Query1\">\n<commonClusters>\n<chartNodes>\n"
                + "<chartNode>\n <chartNodeMembers>\n  <chartNodeMember refDataItem=\"X\"/>\n  <chartNodeMember refDataItem=\"Y\"/>\n </chartNodeMembers>\n</chartNode>\n"
                + "</chartNodes>\n</commonClusters>\n<combinationChartTypes>\n<bar>\n<chartNodes>\n" + String.format(node, "S")
                + "</chartNodes>\n</bar>\n</combinationChartTypes>\n</combinationChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        CrnReport report = CrnReport.createTransientInstance("charts", CrnUtil.reportSpecXmlToDomDocument(spec));
        AbstractCrnChart pie = report.getChartObject("//pieChart");
        // BEFORE puts N into B's own chartNodeMembers, just ahead of B, rather than into a new
        // chart node: [A, B] becomes [A, N, B]. The trailing nulls leave aggregate and sort unset.
        pie.addNewSeries("B", RelationalInsertionPointEnum.BEFORE, "N", "[n]", null, null, null);
        assertEquals("[A, N, B, C]", members(report, "//pieChart//chartNodeMember").toString());
        // the new parent takes the place of C's chart node; A's chart node stays beside it
        pie.addNewSeries("C", RelationalInsertionPointEnum.AS_PARENT, "P", "[p]", null, null, null);
        // AS_PARENT puts P where C's node was and moves C below it, so document order reads A, N,
        // B, P, C.
        assertEquals("[A, N, B, P, C]", members(report, "//pieChart//chartNodeMember").toString());
        // Only P's chart node holds chartNestedNodes, which shows C was nested under P rather than
        // placed beside it.
        assertEquals("[P]", members(report, "//pieChart/pieSlices/chartNodes/chartNode/chartNestedNodes/../chartNodeMembers/chartNodeMember").toString());

        AbstractCrnChart bar = report.getChartObject("//combinationChart");
        // The category axis lives under commonClusters; W lands before X inside the same member
        // list.
        bar.addNewCategory("X", RelationalInsertionPointEnum.BEFORE, "W", "[w]", null, null, null);
        assertEquals("[W, X, Y]", members(report, "//commonClusters//chartNodeMember").toString());
    }

    @Test
    public void wizardableBarChartMembersGoDirectlyBeforeTheReference() {
        // Each formatted copy is a separate bar element with one member, so S1 and S2 sit in
        // sibling bar series.
        String bar = "<bar>\n<chartNodes>\n<chartNode>\n <chartNodeMembers>\n  <chartNodeMember refDataItem=\"%s\"/>\n </chartNodeMembers>\n</chartNode>\n</chartNodes>\n</bar>\n";
        String spec = "<report><queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n"
                + "<combinationChart name=\"Bar\" orientation=\"horizontal\" refQuery=\"Query1\">\n<commonClusters>\n<chartNodes>\n"
                + "<chartNode>\n <chartNodeMembers>\n  <chartNodeMember refDataItem=\"X\"/>\n  <chartNodeMember refDataItem=\"Y\"/>\n </chartNodeMembers>\n</chartNode>\n"
                + "</chartNodes>\n</commonClusters>\n<combinationChartTypes>\n" + String.format(bar, "S1") + String.format(bar, "S2")
                + "</combinationChartTypes>\n</combinationChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            CrnReport report = CrnReport.createTransientInstance("charts", CrnUtil.reportSpecXmlToDomDocument(spec));
            AbstractCrnChart chart = report.getChartObject("//combinationChart");
            // N must land before S2 even though S2 is the second series and not the first: [S1,
            // S2] becomes [S1, N, S2].
            chart.addNewSeries("S2", RelationalInsertionPointEnum.BEFORE, "N", "[n]", RegularAggregateEnum.SUM, SortEnum.DONT_SORT);
            assertEquals("[S1, N, S2]", members(report, "//combinationChartTypes//chartNodeMember").toString());
            // Y is the second category member, so W goes between X and Y.
            chart.addNewCategory("Y", RelationalInsertionPointEnum.BEFORE, "W", "[w]", RegularAggregateEnum.SUM, SortEnum.DONT_SORT);
            assertEquals("[X, W, Y]", members(report, "//commonClusters//chartNodeMember").toString());
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }

    @Test
    public void aWizardablePieTakesTheNestedOrderIntoItsExistingNestedNode() {
        // Chart node template with two members; the two %s are filled in order.
        String members = "<chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem=\"%s\"/><chartNodeMember refDataItem=\"%s\"/></chartNodeMembers></chartNode></chartNodes>";
        String spec = "<report><queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n<pieChart name=\"Pie\" refQuery=\"Query1\"><pieSlices>"
                + String.format(members, "A", "B") + "<chartNestedNodes><chartNode>" + String.format(members, "Q", "R") + "</chartNode></chartNestedNodes>"
                + "</pieSlices></pieChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            CrnReport report = CrnReport.createTransientInstance("pie", CrnUtil.reportSpecXmlToDomDocument(spec));
            // The requested order reverses both levels: B before A at the top, R before Q in the
            // nested level.
            CrnChartQueryItemHierarchy order = new CrnChartQueryItemHierarchy();
            order.addQueryItemRef(new QueryItemRef("B"));
            order.addQueryItemRef(new QueryItemRef("A"));
            // An empty nested hierarchy is attached first and then filled through
            // getNestedCategory.
            order.setNestedHierarchy(new CrnChartQueryItemHierarchy());
            order.getNestedCategory().addQueryItemRef(new QueryItemRef("R"));
            order.getNestedCategory().addQueryItemRef(new QueryItemRef("Q"));
            // The nested order is applied to the chartNestedNodes already in the spec, so the
            // result still holds four members in the new order B, A, R, Q.
            report.getChartObject("//pieChart").changeSeriesOrder(order);
            assertEquals("[B, A, R, Q]", members(report, "//pieSlices//chartNodeMember").toString());
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }

    @Test
    public void aWizardablePieKeepsItsOnlySliceWhenItIsMovedUp() {
        String spec = "<report><queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n<pieChart name=\"Pie\" refQuery=\"Query1\"><pieSlices>"
                + "<chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem=\"A\"/></chartNodeMembers></chartNode></chartNodes>"
                + "</pieSlices></pieChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            CrnReport report = CrnReport.createTransientInstance("pie", CrnUtil.reportSpecXmlToDomDocument(spec));
            // A is the first and only slice, so there is nothing to swap with; the move must leave
            // the slice in place rather than remove it.
            report.getChartObject("//pieChart").moveSeriesUp("A");
            assertEquals("[A]", members(report, "//pieSlices//chartNodeMember").toString());
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }

    @Test
    public void aGaugeChartReadsItsGaugesAsCategories() {
        String spec = "<report><queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n"
                + "<gaugeChart name=\"Gauge\" refQuery=\"Query1\"><gauges><chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem=\"G\"/>"
                + "</chartNodeMembers></chartNode></chartNodes></gauges></gaugeChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        CrnReport report = CrnReport.createTransientInstance("gauge", CrnUtil.reportSpecXmlToDomDocument(spec));
        // The gauges element is read as the category axis, so the first category ref is G.
        assertEquals("G", ((QueryItemRef) report.getChartObject("//gaugeChart").getCategories().getQueryItemRefs().get(0)).getRefItem());
    }

    @Test
    public void aCategoryLevelHoldingOnlyANestedLevelConvertsToAPie() {
        // The category axis holds a chart node whose only content is a nested node with member Y,
        // and the combination chart has one bar series, S.
        String spec = "<report><queries><query name=\"Query1\"><selection/></query></queries>\n"
                + "<layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>\n"
                + "<combinationChart name=\"Bar\" orientation=\"horizontal\" refQuery=\"Query1\"><commonClusters><chartNodes><chartNode><chartNestedNodes>"
                + "<chartNode><chartNodeMembers><chartNodeMember refDataItem=\"Y\"/></chartNodeMembers></chartNode></chartNestedNodes></chartNode></chartNodes></commonClusters>"
                + "<combinationChartTypes><bar><chartNodes><chartNode><chartNodeMembers><chartNodeMember refDataItem=\"S\"/></chartNodeMembers></chartNode></chartNodes></bar>"
                + "</combinationChartTypes></combinationChart>\n</contents></pageBody></page></reportPages></layout></layouts></report>";
        CrnReport report = CrnReport.createTransientInstance("bar", CrnUtil.reportSpecXmlToDomDocument(spec));
        // convert rewrites the combination chart into a pie chart in the same document: the nested
        // category level ends up under pieSlices and the series under pies.
        CrnPieChart.convert(report.getChartObject("//combinationChart"));
        assertEquals("[Y]", members(report, "//pieChart/pieSlices/chartNodes/chartNode/chartNestedNodes/chartNode/chartNodeMembers/chartNodeMember").toString());
        assertEquals("[S]", members(report, "//pieChart/pies//chartNodeMember").toString());
    }

    @Test
    public void everyChartTypeParsesBackFromItsValue() {
        // getEnumMembers is called on one constant to reach the full member set.
        for (Object each : CrnChartTypeEnum.BAR.getEnumMembers()) {
            // assertSame rather than assertEquals: parsing must return the shared constant
            // instance, so identity comparisons on chart types keep working.
            assertSame(each, CrnChartTypeEnum.parseFromValue(((CrnChartTypeEnum) each).getValue()));
        }
    }

    @Test
    public void aColumnWhoseNameHoldsAnApostropheIsReplaced() {
        ListReportWrapper wrapper = new ListReportWrapper(MODEL);
        // The apostrophe in the column name would end a single-quoted XPath literal.
        wrapper.addColumn("Owner's revenue", "[Sales].[Sales].[Revenue]");
        CrnReport report = CrnReport.createTransientInstance("list", CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml()));
        // The column is pointed at the data item Profit, with no sort applied.
        report.getListObjects()[0].replaceColumnWithExistingDataItem("Owner's revenue", "Profit", SortEnum.DONT_SORT);
        // The name is wrapped in double quotes because an XPath 1.0 string literal has no escape
        // for the quote character that delimits it.
        assertEquals("[]", members(report, "//list//*[@refDataItem=\"Owner's revenue\"]").toString());
        assertNotNull(report.getReportSpecDocument().selectSingleNode("//list//dataItemValue[@refDataItem='Profit']"));
    }
}
