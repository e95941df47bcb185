package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.crn.reportspec.CrnCrosstab;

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

        Document spec = CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml());
        assertEquals("Revenue", spec.valueOf("//crosstabColumns/crosstabNode[crosstabNodeMembers/crosstabNodeMember/@refDataItem='Year']"
            + "/crosstabNestedNodes/crosstabNode/crosstabNodeMembers/crosstabNodeMember/@refDataItem"));
        assertEquals(1, spec.selectNodes("//crosstabNodeMember[@refDataItem='Revenue']").size());
    }

    @Test
    public void readingTheColumnsOfANestedCrosstabKeepsItsLeafColumns() {
        CrosstabReportWrapper wrapper = new CrosstabReportWrapper("/content/package[@name='Sales Sample']");
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Year]", "Year", "xsdString", RegularAggregateEnum.NONE, ReportColumnTypeEnum.COLUMN_EDGE));
        wrapper.addColumn(new ReportColumn("[Sales].[Orders].[Revenue]", "Revenue", "xsdDecimal", RegularAggregateEnum.SUM,
            ReportColumnTypeEnum.MEASURE, AggregateFunctionEnum.TOTAL, false));
        System.setProperty("rcl.use.wizardable.report.wrappers", "true");
        try {
            CrnCrosstab crosstab = CrnReport.createTransientInstance("crosstab", CrnUtil.reportSpecXmlToDomDocument(wrapper.getReportSpecXml()))
                .getCrosstabObject(CrnCrosstab.CROSSTAB_XPATH);
            // the leaves are left out of the column edges, but stay among the crosstab's refs
            assertEquals(1, crosstab.getColumnQueryItemRefs().size());
            assertEquals(3, crosstab.getQueryItemRefs().size());
        } finally {
            System.clearProperty("rcl.use.wizardable.report.wrappers");
        }
    }
}
