package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The version page of the HTTP side of the in-memory BI server of stubs/ (seed: serverVersion). */
public class DispatcherVersionTest {

	@Test
	public void versionComesFromTheVersionLineOfTheDispatchersPage() {
		CrnReportExecutionRequestTest.facade();
		assertEquals("10.2.1", DispatcherVersion.getDispatcherVersion(CrnReportExecutionRequestTest.DISPATCHER).toString());
	}
}
