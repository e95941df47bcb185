/*
 * Calls the raw report service the way a prompt capture does. collectParameterValues returns the
 * prompt page as report output, and forwarding the primary request with a Region value completes
 * the run without another page.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.service.IReportService;

import java.util.Collections;

import org.junit.Test;

/**
 * The prompt page of a report, as the web tier's prompt capture asks the in-memory BI server of
 * stubs/ for it: collectParameterValues, then forward with the values the page collected.
 */
public class CrnPromptPageTest {

	@Test
	public void promptPageOffersTheOptionalParameterAndForwardCompletes() {
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		IReportService reportService = facade.getDuplicateRawReportServicePort(true);
		IAsynchReply reply = reportService.collectParameterValues(CrnReportExecutionRequestTest.ORDER_LIST, new CrnParameterSet().asParameterValueArray(facade.getCognosSession()),
				Collections.<IOption>emptyList());
		// With false, this yields null when the reply has no detail of that class, which is the
		// case the later assertion relies on.
		IAsynchDetailReportOutput page = (IAsynchDetailReportOutput) CrnUtil.retrieveFromResponseDetails(reply, IAsynchDetailReportOutput.class, false);
		assertNotNull("Order List has the parameter Region", page);
		// The page names its input field after the parameter with a p_ prefix.
		assertTrue(page.getOutputPages().get(0), page.getOutputPages().get(0).contains("name=\"p_Region\""));

		CrnParameterSet values = new CrnParameterSet();
		values.addParameter("Region", "Europe");
		// Forwards the primary request of the first reply, so the server continues the same
		// conversation instead of starting a new run.
		reply = reportService.forward(reply.getPrimaryRequest(), values.asParameterValueArray(facade.getCognosSession()), Collections.<IOption>emptyList());
		// No further prompt page means the values were accepted.
		assertNull(CrnUtil.retrieveFromResponseDetails(reply, IAsynchDetailReportOutput.class, false));
	}
}
