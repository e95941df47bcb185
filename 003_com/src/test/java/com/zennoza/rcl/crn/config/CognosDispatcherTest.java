package com.zennoza.rcl.crn.config;

import static org.junit.Assert.assertEquals;

import com.zennoza.rcl.crn.CrnReportExecutionRequestTest;

import org.junit.Test;

/** The ping of the HTTP side of the in-memory BI server of stubs/. */
public class CognosDispatcherTest {

	@Test
	public void anOfflineDispatcherThatAnswersItsPingGoesOnline() {
		CrnReportExecutionRequestTest.facade();
		CognosDispatcher dispatcher = new CognosDispatcher(CrnReportExecutionRequestTest.DISPATCHER, OnlineStatusEnum.OFFLINE);
		dispatcher.setPingUrl(dispatcher.deriveDefaultPingUrl());
		assertEquals(OnlineStatusEnum.ONLINE, dispatcher.detectOnlineStatusChange().getNewStatus());
	}
}
