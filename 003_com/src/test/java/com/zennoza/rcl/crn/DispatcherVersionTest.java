package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The version page of the HTTP side of the in-memory BI server of stubs/ (seed: serverVersion). */
public class DispatcherVersionTest {

	@Test
	public void versionComesFromTheVersionLineOfTheDispatchersPage() {
		CrnReportExecutionRequestTest.facade();
		assertEquals("10.2.1", DispatcherVersion.getDispatcherVersion(CrnReportExecutionRequestTest.DISPATCHER).toString());
	}

	@Test
	public void aModelSpecTakesTheSchemaNamespaceOfItsFixpack() {
		assertTrue(ModelWrapper.getNamespace(new DispatcherVersion(10, 2, 0)).endsWith("/bmt/60/3"));
		assertTrue(ModelWrapper.getNamespace(new DispatcherVersion(10, 2, 1)).endsWith("/bmt/60/5"));
	}
}
