package com.zennoza.rcl.crn.dao;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.crn.ColumnReference;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnParameterSet;
import com.zennoza.rcl.crn.CrnReportExecutionRequestTest;
import com.zennoza.rcl.crn.DataSet;
import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.ReportFilter;

import java.util.List;

import org.junit.Test;

/**
 * A report-driven DAO over the in-memory BI server of stubs/: the spec of a list report wrapper
 * runs as XML through the server's HTTP side, and each row of the data set becomes an object.
 */
public class AbstractCrnDaoTest {

	/** Revenue per region, as "region=revenue". */
	private static class RevenueByRegionDao extends AbstractCrnDao {
		RevenueByRegionDao(CrnFacade aCrnFacade) {
			super("/content/package[@name='Sales Sample']/model[@name='model']", aCrnFacade);
		}

		List<String> revenueByRegion(String aFilter, CrnParameterSet aParams) {
			ListReportWrapper wrapper = new ListReportWrapper(getModelPath());
			wrapper.addColumn("Region", "[Sales].[Orders].[Region]");
			wrapper.addColumn("Revenue", "[Sales].[Orders].[Revenue]", "total");
			if (aFilter != null) {
				wrapper.addFilter(new ReportFilter("filter", aFilter, FilterUsageEnum.REQUIRED, false));
			}
			return executeMultiSelect(wrapper, aParams);
		}

		protected Object createInstanceFromRow(DataSet.Row aRow) {
			return aRow.getValueFor(new ColumnReference("[Region]")) + "=" + aRow.getValueFor(new ColumnReference("[Revenue]"));
		}
	}

	@Test
	public void rowsOfTheDataSetBecomeObjectsAndFollowTheParameter() {
		RevenueByRegionDao dao = new RevenueByRegionDao(CrnReportExecutionRequestTest.facade());
		List<String> all = dao.revenueByRegion(null, new CrnParameterSet());
		assertEquals(3, all.size());
		assertEquals("Europe=2360.75", all.get(1));

		CrnParameterSet params = new CrnParameterSet();
		params.addParameter("Minimum", "1000");
		assertEquals("[Americas=2510.40, Europe=1125.75, Asia Pacific=1790.20]",
				dao.revenueByRegion("[Sales].[Orders].[Revenue] >= ?Minimum?", params).toString());
	}
}
