/*
 * Reads execution inputs through JAXB, checking a parameter value, a sort override and the enabled
 * output format. It also writes a pre-submission result that has a failure and checks its outcome
 * attribute. The XML uses type and value attribute pairs for enum fields.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.SortEnum;
import com.zennoza.rcl.crn.reportspec.ContainerSortOverrides;
import com.zennoza.rcl.crn.reportspec.SortOverride;
import com.zennoza.rcl.service.RclLocaleCache;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Execution inputs as the REST and SOAP services read them: through JAXB, with the value classes the
 * services register beside them.
 */
public class ReportExecutionInputsJaxbTest {

	@Test
	public void parametersSortOverridesAndActiveOutputsAreRead() throws Exception {
		((RclLocaleCache) RclLocaleCache.getInstance()).failsafeInitialize();
		// XPath of List1. It is the container key in the XML and also the key used to find the
		// parsed overrides.
		String list = "/report/layouts/layout/reportPages/page/pageBody/contents/list[@name='List1']";
		// One enabled CSV active output, one Region parameter with the value Europe, and one
		// descending sort on Revenue inside List1.
		String xml = "<reportExecutionInputs><outputPreferences><activeOutputPreferences><isEnabled>true</isEnabled>"
				+ "<outputFormat type=\"com.zennoza.rcl.crn.OutputFormatEnum\" value=\"CSV\"/></activeOutputPreferences></outputPreferences>"
				+ "<parameterSet><parameters name=\"Region\"><concreteReportParameterValue value=\"Europe\" displayText=\"Europe\"/>"
				+ "</parameters></parameterSet><sortOverrides><sortOverrides containerXpath=\"" + list + "\"><sortOverrides refItemName=\"Revenue\">"
				+ "<sortDirective order=\"1\"><sortDirection type=\"com.zennoza.rcl.crn.SortEnum\" value=\"SORT_DESCENDING\"/></sortDirective>"
				+ "</sortOverrides></sortOverrides></sortOverrides></reportExecutionInputs>";

		// ConcreteReportParameterValue is registered beside the root class, as the services
		// register it, so the concreteReportParameterValue element has a class to bind to.
		ReportExecutionInputs rei = (ReportExecutionInputs) JAXBContext.newInstance(ReportExecutionInputs.class, ConcreteReportParameterValue.class)
				.createUnmarshaller().unmarshal(new StringReader(xml));

		IReportParameterValue region = rei.getParameterSet().getParameter("Region").getValues().get(0);
		assertEquals("Europe", region.getValue());
		// Sort overrides are keyed by the container XPath given in containerXpath.
		ContainerSortOverrides sorts = (ContainerSortOverrides) rei.getSortOverrides().getSortOverridesByContainerName().get(list);
		SortOverride revenue = sorts.getSortOverrides().get(0);
		assertEquals("Revenue", revenue.getRefItemName());
		assertEquals(SortEnum.SORT_DESCENDING, revenue.getSortDirective().getSortDirection());
		assertEquals("CSV", rei.getOutputPreferences().getEnabledOutputFormatsText());
	}

	@Test
	public void aPreSubmissionTestResultIsWrittenWithItsOutcome() throws Exception {
		RerPreSubmissionTestResult result = new RerPreSubmissionTestResult();
		// A single failure with a reason code is enough for the result to be written with
		// succeeded set to false.
		result.addFailure("report is missing", RerPreSubmissionTestResult.FailureReason.Code.MISSING_REPORT_IN_CRN);
		StringWriter xml = new StringWriter();

		JAXBContext.newInstance(RerPreSubmissionTestResult.class).createMarshaller().marshal(result, xml);

		// The written XML is the assertion message, so a failure shows what was produced.
		assertTrue(xml.toString(), xml.toString().contains("succeeded=\"false\""));
	}
}
