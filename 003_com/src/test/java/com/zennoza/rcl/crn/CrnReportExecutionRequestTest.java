/*
 * Supplies the shared facade and Order List path that the other stub-backed tests reuse. It runs
 * the report through CrnReportExecutionRequest in four ways: a plain run read as HTML, a burst run
 * to CSV, a paged run steered by a wait observer, and a paged run that is then cancelled. After
 * each full run the test reads the output through a response key and then cleans up the request.
 */
package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.crn.config.PropertyBasedCognosConfigurationService;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportOutput;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.junit.Test;

/**
 * Report runs through CrnReportExecutionRequest against the in-memory BI server of stubs/, whose
 * seed holds the report Order List over the table of the package Sales Sample; the server's HTTP
 * side listens on the port of the dispatcher URL setting, on this machine.
 */
public class CrnReportExecutionRequestTest {

	/**
	 * A system property of the same name overrides the default URL, so the tests can point at
	 * another dispatcher.
	 */
	public static final String DISPATCHER = System.getProperty("rcl.crn.sdk.endpoint", "http://localhost:19301/p2pd/servlet/dispatch");
	public static final String ORDER_LIST = "/content/folder[@name='Sales Reports']/report[@name='Order List']";

	/** The service account's facade of the configuration that the settings describe, as the program builds it. */
	public static CrnFacade facade() {
		// Uses the same property keys the program reads; the password can also come from a system
		// property.
		Properties settings = new Properties();
		settings.setProperty("rcl.crn.sdk.endpoint", DISPATCHER);
		settings.setProperty("rcl.crn.browser.endpoint", DISPATCHER);
		settings.setProperty("crn.security.namespace", "samplens");
		settings.setProperty("crn.security.user", "RCLSDK");
		settings.setProperty("crn.security.password", System.getProperty("crn.security.password", "rclsdk"));
		PropertyBasedCognosConfigurationService configuration = new PropertyBasedCognosConfigurationService();
		configuration.setProperties(settings);
		return configuration.getDefaultConfiguration().getServiceAccountCrnFacade();
	}

	private static String run(CrnReportExecutionRequest aRequest) throws Exception {
		CrnReportExecutionResponse response = aRequest.execute();
		try {
			// cleanUp in the finally block runs even when reading the stream fails.
			return IOUtils.toString(response.getRawOutputDataAsHttpStream(new ResponseKey(OutputFormatEnum.HTML)), "UTF-8");
		} finally {
			aRequest.cleanUp();
		}
	}

	@Test
	public void savedListReportOutputIsDownloadedAndFollowsItsParameter() throws Exception {
		CrnFacade facade = facade();
		// With no Region value, rows from all regions appear.
		String all = run(new CrnReportExecutionRequest(ORDER_LIST, new OutputFormatEnum[] { OutputFormatEnum.HTML }, facade));
		assertTrue(all, all.contains("<td>1001</td><td>Americas</td><td>1450.00</td>"));
		assertTrue(all.contains("Asia Pacific"));

		CrnReportExecutionRequest europe = new CrnReportExecutionRequest(ORDER_LIST, new OutputFormatEnum[] { OutputFormatEnum.HTML }, facade);
		europe.getParameterSet().addParameter("Region", "Europe");
		String output = run(europe);
		assertTrue(output, output.contains("<td>1003</td><td>Europe</td><td>980.00</td>"));
		assertFalse(output.contains("Americas"));
		// getSaveAsViewName gives the view name the run saved in the user's temp folder; after
		// cleanUp, that lookup returns null.
		assertNull("the clean up deletes the saved report view", facade.queryForSingleObject(facade.getUserTempFolder().getSearchPath().getValue()
				+ "/reportView[@name='" + europe.getSaveAsViewName() + "']"));
	}

	@Test
	public void burstRunSavesAnOutputPerBurstKey() throws Exception {
		CrnFacade facade = facade();
		// Inserts burst options right after the queries, bursting on the Region data item.
		String spec = new CrnReport(ORDER_LIST, facade).getSpecification().replace("</queries>",
				"</queries><burstOptions><burstGroup><burstItem refDataItem=\"Region\"/></burstGroup></burstOptions>");
		CrnReportExecutionRequest request = new CrnReportExecutionRequest(CrnReport.createTransientInstance("by region", spec, facade),
				new OutputFormatEnum[] { OutputFormatEnum.CSV });
		List<ReportOutputReference> outputs = request.executeBurst().getOutputReferencesByFormat(OutputFormatEnum.CSV);
		// Three regions give three CSV outputs.
		assertEquals(3, outputs.size());
		for (ReportOutputReference each : outputs) {
			String csv = new String(facade.retrieveOutputData(each), "UTF-8");
			// One header line plus the data rows: 4 orders for Americas and 3 for each other
			// region, so 5 or 4 lines.
			assertEquals(csv, 1 + (each.getBurstKey().equals("Americas") ? 4 : 3), csv.split("\r\n").length);
			// Each data row holds its burst key as a middle column, so a file with 5 lines has 4
			// matches of ,Americas, and splits into 5 pieces.
			assertEquals(csv.split("\r\n").length - 1, csv.split("," + each.getBurstKey() + ",").length - 1);
		}
		request.cleanUp();
	}

	@Test
	public void pagedRunHandsOverAPageAtATimeUntilTheObserverStops() throws Exception {
		final List<String> pages = new ArrayList<String>();
		CrnReportExecutionRequest.DefaultWaitObserver observer = new CrnReportExecutionRequest.DefaultWaitObserver() {
			public boolean onSinglePageFinished(CrnReportExecutionRequest aRequest, int aPageNum, IAsynchDetailReportOutput aPageOutput) {
				pages.add(aPageOutput.getOutputPages().get(0));
				// Returning true asks for the next page. The first page always continues. After
				// that, runs continue only at 4 rows per page, so 10 orders give pages of 4, 4 and
				// 2. At 3 rows per page the run stops after the second page.
				return pages.size() < 2 || aRequest.getRowsPerPage() == 4;
			}
		};
		CrnFacade facade = facade();
		PagedCrnReportExecutionResponse all = new CrnReportExecutionRequest(ORDER_LIST, new OutputFormatEnum[] { OutputFormatEnum.HTML }, facade).executePaged(4, observer);
		assertTrue(all.isRetrievedAllPages());
		assertEquals(3, pages.size());
		// The third page holds the last two orders, 1009 and 1010, and not 1008.
		assertTrue(pages.get(2), pages.get(2).contains("<td>1009</td>") && pages.get(2).contains("<td>1010</td>") && !pages.get(2).contains("<td>1008</td>"));

		pages.clear();
		CrnReportExecutionRequest request = new CrnReportExecutionRequest(ORDER_LIST, new OutputFormatEnum[] { OutputFormatEnum.HTML }, facade);
		// Stopped early by the observer, so not all pages were retrieved.
		assertFalse(request.executePaged(3, observer).isRetrievedAllPages());
		assertEquals(2, pages.size());

		// the same request then runs its specification as one full output, not paged
		String whole = IOUtils.toString(request.executeSpecification().getRawOutputDataAsHttpStream(new ResponseKey(OutputFormatEnum.HTML)), "UTF-8");
		assertTrue(whole, whole.contains("<td>1001</td>") && whole.contains("<td>1010</td>"));
	}

	@Test
	public void aCancelledPagedRunAnswersWithACancelledPagedResponse() throws Exception {
		CrnReportExecutionRequest request = new CrnReportExecutionRequest(ORDER_LIST, new OutputFormatEnum[] { OutputFormatEnum.HTML }, facade());
		// The default observer lets the paged run go on until it finishes.
		request.executePaged(4, new CrnReportExecutionRequest.DefaultWaitObserver());
		// the server of stubs/ answers every run at once, so the cancel is handed no reply to cancel
		AbstractCrnReportExecutionResponse response = request.handleRequestCancelled(AbstractCrnReportExecutionResponse.FailureCode.CANCELLED_DUE_TO_TIMEOUT,
				"Cancelled due to timeout", null, null);
		// The request ran paged, so the cancel answers with the paged response type.
		assertTrue(response instanceof PagedCrnReportExecutionResponse);
		assertTrue(response.wasCancelledDueToTimeOut());
	}
}
