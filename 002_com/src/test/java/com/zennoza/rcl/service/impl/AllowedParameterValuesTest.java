package com.zennoza.rcl.service.impl;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.crn.CrnReportExecutionRequestTest;
import com.zennoza.rcl.service.ParameterValueRequest;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The values of the query item value picker (QueryItemValuePickerDialogAction), as the report
 * service fetches them from the in-memory BI server of stubs/.
 */
public class AllowedParameterValuesTest {

	@Test
	public void eachValueOfTheQueryItemIsListedOnce() {
		ParameterValueRequest request = new ParameterValueRequest("/content/package[@name='Sales Sample']/model[@name='model']",
				"[Sales].[Orders].[Region]", null, CrnReportExecutionRequestTest.facade().getCrnSettingsAndCredentials());
		assertEquals("[Americas, Asia Pacific, Europe]", values(request));
	}

	/**
	 * Requests that differ only in the values of the filter's parameters each get their own list.
	 */
	@Test
	public void valuesFollowTheExtraParamsOfEachRequest() {
		for (String region : new String[] { "Europe", "Asia Pacific" }) {
			ParameterValueRequest request = new ParameterValueRequest("/content/package[@name='Sales Sample']/model[@name='model']",
					"[Sales].[Orders].[Region]", null, CrnReportExecutionRequestTest.facade().getCrnSettingsAndCredentials());
			request.setRawFilterBy("[Sales].[Orders].[Region] = ?region?");
			request.setExtraParams("region=" + region);
			assertEquals("[" + region + "]", values(request));
		}
	}

	private static String values(ParameterValueRequest aRequest) {
		List<String> values = new ArrayList<String>();
		for (Object each : new ReportService().getAllowedParameterValues(aRequest).getValues()) {
			values.add(((IReportParameterValue) each).getValue());
		}
		return values.toString();
	}
}
