package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvaza.cogfusion.content.IOutput;

import java.util.Map;

import org.junit.Test;

/**
 * A job of the in-memory BI server of stubs/ (seed: Nightly Reports, one step running Order List)
 * runs to its end, and its history leads to the saved output of its step.
 */
public class CrnJobUtilTest {

	@Test
	public void jobRunSavesTheOutputOfItsStep() throws Exception {
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		String job = "/content/folder[@name='Sales Reports']/jobDefinition[@name='Nightly Reports']";
		CrnJobUtil.executeJob(facade, job);

		Map outputs = CrnJobUtil.getReportListFromOutput(facade, job);
		String version = (String) outputs.get(CrnReportExecutionRequestTest.ORDER_LIST);
		IOutput html = (IOutput) facade.queryForSingleObject(version + "/output[@format='HTML']",
				java.util.Arrays.asList(facade.getCognosSession().getFactory().propEnum().Data()));
		assertTrue(new String(html.getData(), "UTF-8").contains("<td>1010</td>"));
		assertEquals(1, outputs.size());
	}
}
