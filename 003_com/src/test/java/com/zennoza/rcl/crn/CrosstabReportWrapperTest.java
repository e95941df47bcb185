/*
 * Checks the crosstab specs that CrosstabReportWrapper generates from columns typed as column
 * edge, row edge or measure, and how the CrnCrosstab wrapper reads and edits them. Each test
 * builds or writes the spec XML, parses it with CrnUtil and asserts on crosstab nodes with XPath,
 * or on the refs CrnCrosstab reports. The wizardable wrapper property is set only around the test
 * that needs it and cleared in finally.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.crn.reportspec.CrnCrosstab;
import com.zennoza.rcl.crn.reportspec.CrosstabNodeTypeEnum;

import org.dom4j.Document;
import org.junit.Test;

/**
 * The crosstab that the ad-hoc wizard builds from its edges and measures.
 */
public class CrosstabReportWrapperTest {

    @Test
    public void measuresNestUnderTheInnermostColumnWhenTheEdgesShowTotals() {
        CrosstabReportWrapper wrapper = new CrosstabReportWrapper("/content/package[@name='Sales Sample']");
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Year]", "Year", "xsdString", RegularAggregateEnum.NONE, ReportColumnTypeEnum.COLUMN_EDGE));
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Region]", "Region", "xsdString", RegularAggregateEnum.NONE, ReportColumnTypeEnum.ROW_EDGE));
        // a summary function on a measure gives every edge a total
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Revenue]", "Revenue", "xsdDecimal", RegularAggregateEnum.SUM,
            ReportColumnTypeEnum.MEASURE, AggregateFunctionEnum.TOTAL, false));

        // The generated spec string is parsed back into a DOM document so the layout can be
        // checked with XPath.
        Document spec = CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml());
        // Revenue must be the member of the node nested directly under the Year node on the column
        // edge.
        assertEquals("Revenue", spec.valueOf("//crosstabColumns/crosstabNode[crosstabNodeMembers/crosstabNodeMember/@refDataItem='Year']"
            + "/crosstabNestedNodes/crosstabNode/crosstabNodeMembers/crosstabNodeMember/@refDataItem"));
        // Exactly one member refers to Revenue, so the measure is placed once and not on both
        // edges.
        assertEquals(1, spec.selectNodes("//crosstabNodeMember[@refDataItem='Revenue']").size());
    }

    @Test
    public void readingTheColumnsOfANestedCrosstabKeepsItsLeafColumns() {
        CrosstabReportWrapper wrapper = new CrosstabReportWrapper("/content/package[@name='Sales Sample']");
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Year]", "Year", "xsdString", RegularAggregateEnum.NONE, ReportColumnTypeEnum.COLUMN_EDGE));
        // Only the Year column edge and the Revenue measure with a total summary are added.
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Revenue]", "Revenue", "xsdDecimal", RegularAggregateEnum.SUM,
            ReportColumnTypeEnum.MEASURE, AggregateFunctionEnum.TOTAL, false));
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            // The spec is read back with the wizardable property set, so CrnCrosstab's wizardable
            // reading of the nested structure is what gets checked.
            CrnCrosstab crosstab = CrnReport.createTransientInstance("crosstab", CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml()))
                .getCrosstabObject(CrnCrosstab.CROSSTAB_XPATH);
            // the leaves are left out of the column edges, but stay among the crosstab's refs
            assertEquals(1, crosstab.getColumnQueryItemRefs().size());
            // The nested leaf accounts for the gap between the two counts: 1 column-edge ref
            // against 3 refs in all.
            assertEquals(3, crosstab.getQueryItemRefs().size());
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }

    @Test
    public void summarisingTheDefaultMeasureSummarisesAColumnWhoseNameHoldsAnAggregateWord() {
        // A minimal spec: one column edge on Country and Revenue as the default measure, with no
        // nested measure nodes.
        String spec = "<report xmlns=\"http://developer.cognos.com/schemas/report/12.0/\"><queries><query name=\"Query1\"><selection>"
            + "<dataItem name=\"Country\"><expression>[Sales].[Retailers].[Country]</expression></dataItem>"
            + "<dataItem name=\"Revenue\"><expression>[Sales].[Sales].[Revenue]</expression></dataItem>"
            + "</selection></query></queries><layouts><layout><reportPages><page name=\"Page1\"><pageBody><contents>"
            + "<crosstab name=\"Crosstab1\" refQuery=\"Query1\"><defaultMeasure refDataItem=\"Revenue\"/><crosstabColumns><crosstabNode>"
            + "<crosstabNodeMembers><crosstabNodeMember refDataItem=\"Country\"/></crosstabNodeMembers></crosstabNode></crosstabColumns></crosstab>"
            + "</contents></pageBody></page></reportPages></layout></layouts></report>";
        CrnReport report = CrnReport.createTransientInstance("crosstab", CrnUtil.reportSpecXmlToDomDocument(spec));
        // Summarising the default measure adds a total member to the Country column edge, named by
        // wrapping the column name in the function word: total(Country).
        report.getCrosstabObject(CrnCrosstab.CROSSTAB_XPATH).addSummary("Revenue", AggregateFunctionEnum.TOTAL);
        assertEquals(1, report.getReportSpecDocument().selectNodes("//crosstabNodeMember[@refDataItem='total(Country)']").size());
        // getSummary has to read TOTAL back from that generated name for the Country column, even
        // though the column's own name begins with another aggregate word.
        assertEquals(AggregateFunctionEnum.TOTAL, report.getCrosstabObject(CrnCrosstab.CROSSTAB_XPATH).getSummary("Country", CrosstabNodeTypeEnum.COLUMN));
    }
}
