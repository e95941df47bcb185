/*
 * Builds CrnReport objects over the saved Order List using the shared facade, and checks validate,
 * getSql and getParameterInfoFromSdk. Each faulty variant is made by text replacement on the saved
 * spec and run as a transient report, so the saved report stays unchanged.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

/**
 * Validation, parameters and generated SQL of report specs, answered by the in-memory BI server
 * of stubs/ from the spec and the metadata of its package.
 */
public class AbstractCrnAuthoredReportTest {

	@Test
	public void aSpecWithAnUnknownDataItemFailsValidationWithADefect() {
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		CrnReport saved = new CrnReport(CrnReportExecutionRequestTest.ORDER_LIST, facade);
		// The unchanged spec is valid, so any later failure comes from the replacement alone.
		assertTrue(saved.validate().isValid());

		// The package has no Discount item, so the query selection reports it.
		String unknownItem = saved.getSpecification().replace("[Sales].[Orders].[Revenue]", "[Sales].[Orders].[Discount]");
		ReportValidationResult result = CrnReport.createTransientInstance("unknown item", unknownItem, facade).validate();
		assertFalse(result.isValid());
		assertTrue(result.getQuerySelectionErrors().toString(), result.getQuerySelectionErrors().toString().contains("[Sales].[Orders].[Discount] is unknown"));

		String unknownColumn = saved.getSpecification().replace("dataItemValue refDataItem=\"Region\"", "dataItemValue refDataItem=\"Country\"");
		result = CrnReport.createTransientInstance("unknown column", unknownColumn, facade).validate();
		assertTrue(result.getLayoutErrors().toString(), result.getLayoutErrors().toString().contains("unknown data item Country"));
		// A layout reference to a data item that no query defines is a layout error only; the
		// query selections stay clean.
		assertTrue(result.getQuerySelectionErrors().isEmpty());

		// With an empty parameter set the filter keeps its :Region: placeholder; the map is keyed
		// by the query name.
		assertEquals("select \"Order Number\" as \"Order Number\", \"Region\" as \"Region\", \"Revenue\" as \"Revenue\" from \"Orders\" where \"Region\" in :Region:",
				saved.getSql(new CrnParameterSet()).get("Query1"));
	}

	@Test
	public void parametersOfTheQueriesComeWithTheirFilterItemTypeAndUse() {
		Map parameters = new CrnReport(CrnReportExecutionRequestTest.ORDER_LIST, CrnReportExecutionRequestTest.facade()).getParameterInfoFromSdk();
		ParameterInfo region = (ParameterInfo) parameters.get("Region");
		// Region is the only parameter of the report.
		assertEquals(1, parameters.size());
		assertEquals("xsdString", region.getDataType());
		assertEquals("[Sales].[Orders].[Region]", region.getModelFilterItem());
		assertTrue(region.isOptional());
		assertTrue(region.isMultiValue());
	}
}
