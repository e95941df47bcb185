/*
 * Launches an id that names no content node through a ReportService built by hand, and checks that
 * the result reports it as NO_SUCH_ID and launches nothing.
 */
package com.zennoza.rcl.service.impl;

import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.getBean;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.inTransaction;
import static com.zennoza.rcl.base.hibernate.DataAccessTestSupport.systemUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennoza.rcl.core.dao.IReportProfileDao;
import com.zennoza.rcl.reportservice.ReportExecutionTypeEnum;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestFolderDao;
import com.zennoza.rcl.service.results.LaunchReportsResult;
import com.zennoza.rcl.service.results.LaunchReportResult;

import org.junit.Test;

/**
 * The launch of ExecuteReportsAction with an id that names no content node (a report deleted
 * meanwhile); the launch itself is run to its end by BackgroundWorkTest.
 */
public class ReportServiceLaunchTest {

	@Test
	public void unknownTargetIsReportedAndNothingIsSubmitted() {
		// Only the profile DAO and the request folder DAO are set, both taken from the data access
		// test support.
		final ReportService reportService = new ReportService();
		reportService.setReportProfileDao((IReportProfileDao) getBean("reportProfileDao"));
		reportService.setReportExecutionRequestFolderDao((IReportExecutionRequestFolderDao) getBean("reportExecutionRequestFolderDao"));

		// The launch runs inside a transaction as the system user, with no session context.
		LaunchReportsResult result = inTransaction(aStatus -> reportService.launchReports(new Long[] { Long.valueOf(-4711) }, "root", null,
				systemUser(), null, ReportExecutionTypeEnum.INTERACTIVE, "adf.executeReportsAction", null, null, null));

		assertTrue(result.getTargetsLaunched().isEmpty());
		assertEquals(1, result.getTargetsNotLaunched().size());
		// The single target that was not launched must carry the NO_SUCH_ID failure code.
		assertEquals(LaunchReportResult.FailureCode.NO_SUCH_ID, result.getTargetsNotLaunched().get(0).getFailureReasonCode());
	}
}
