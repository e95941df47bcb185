package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IHistory;
import com.zalvaza.cogfusion.content.IOutput;
import com.zalvaza.cogfusion.enumeration.IPropEnum;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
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

	@Test
	public void jobRunWaitsWhileItsHistoryShowsPending() throws Exception {
		final boolean[] pendingShown = new boolean[1];
		CrnFacade facade = new CrnFacade(CrnReportExecutionRequestTest.facade().getCrnSettingsAndCredentials()) {
			@Override
			public List<IBaseClass> query(String aSearchPath, List<IPropEnum> aProps) {
				List<IBaseClass> found = super.query(aSearchPath, aProps);
				if (!aSearchPath.endsWith("/history") || pendingShown[0]) {
					return found;
				}
				// the first poll sees each history as pending, the next one as it is stored
				pendingShown[0] = true;
				List<IBaseClass> pending = new ArrayList<IBaseClass>();
				for (IBaseClass history : found) {
					pending.add((IBaseClass) Proxy.newProxyInstance(IHistory.class.getClassLoader(), new Class<?>[] { IHistory.class },
							(proxy, method, args) -> "getStatus".equals(method.getName()) ? "pending" : method.invoke(history, args)));
				}
				return pending;
			}
		};
		CrnJobUtil.executeJob(facade, "/content/folder[@name='Sales Reports']/jobDefinition[@name='Nightly Reports']");
		assertTrue(pendingShown[0]);
	}
}
