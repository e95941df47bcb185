package com.zennoza.rcl.service.impl;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The days-old setting of the incident cleanup job, as ManageSystemJobsAction saves and shows it.
 */
public class IncidentServiceTest {

	@Test
	public void daysOldReadsBackAsSet() {
		IncidentService service = new IncidentService();
		service.setIncidentCleanupPolicy(new IncidentCleanupPolicy());
		service.setIncidentCleanupPolicyDaysOld("30");
		assertEquals("30", service.getIncidentCleanupPolicyDaysOld());
	}
}
