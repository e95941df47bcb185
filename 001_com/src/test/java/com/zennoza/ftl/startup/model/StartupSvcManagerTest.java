/*
 * Runs StartupSvcManager on small services documents built in memory and validated against the
 * schema file the web application ships. The nested services write their names into a shared list,
 * or throw, and that list reaches them through the context parameters under "started". The tests
 * check the start order, the collected failures, refusal by the schema and a missing services
 * stream.
 */
package com.zennoza.ftl.startup.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.xml.sax.SAXException;

public class StartupSvcManagerTest {

	/** the schema the web application ships */
	private static final String SCHEMA = "001_com/src/main/webapp/startup/StartupServices.xsd";

	/**
	 * Appends to the list that start() puts under "started"; if that entry is absent, the call
	 * fails on null.
	 */
	public static class First implements StartupService {
		public void initialize(StartupServiceContext aContext) {
			((List) aContext.getParameters().get("started")).add("First");
		}
	}

	/**
	 * Overrides initialize, so only "Second" is recorded when this class runs, not "First".
	 */
	public static class Second extends First {
		public void initialize(StartupServiceContext aContext) {
			((List) aContext.getParameters().get("started")).add("Second");
		}
	}

	public static class Failing implements StartupService {
		public void initialize(StartupServiceContext aContext) throws StartupSvcFailedException {
			throw new StartupSvcFailedException("failing on purpose", null);
		}
	}

	/**
	 * Wraps a fresh list in the parameter map and passes the XML as UTF-8 bytes, with the schema
	 * opened from the working directory, then returns the names recorded. The schema stream is
	 * closed even when starting throws.
	 */
	private static List start(String aServicesXml) throws Exception {
		List started = new ArrayList();
		Map params = new HashMap();
		params.put("started", started);
		InputStream schema = new FileInputStream(SCHEMA);
		try {
			new StartupSvcManager(new ByteArrayInputStream(aServicesXml.getBytes("UTF-8")), "/startup/StartupServices.xsd", schema,
					StartupSvcManagerTest.class.getClassLoader(), params).startAllServices();
		} finally {
			schema.close();
		}
		return started;
	}

	private static String services(String[] aClassNames) {
		StringBuffer xml = new StringBuffer("<startupServices>");
		for (int i = 0; i < aClassNames.length; i++) {
			xml.append("<service class=\"").append(aClassNames[i]).append("\"/>");
		}
		return xml.append("</startupServices>").toString();
	}

	@Test
	public void startsServicesInTheOrderListed() throws Exception {
		List started = start(services(new String[] { Second.class.getName(), First.class.getName() }));
		assertEquals(Arrays.asList("Second", "First"), started);
	}

	@Test
	public void collectsEveryFailureAndStartsTheRest() throws Exception {
		try {
			// Two of the three entries fail: the service that throws and an unknown class name.
			// They come back in document order, the second with a ClassNotFoundException cause.
			start(services(new String[] { Failing.class.getName(), "com.example.NoSuchService", First.class.getName() }));
			throw new AssertionError("no failure reported");
		} catch (MultipleSvcsFailedException e) {
			assertEquals(2, e.getExceptionList().size());
			assertEquals("failing on purpose", ((Exception) e.getExceptionList().get(0)).getMessage());
			assertTrue(((Exception) e.getExceptionList().get(1)).getCause() instanceof ClassNotFoundException);
		}
	}

	@Test(expected = SAXException.class)
	public void fileNotMatchingTheSchemaIsRefused() throws Exception {
		// The service element carries name instead of the class attribute that services() writes,
		// and validation refuses it.
		start("<startupServices><service name=\"" + First.class.getName() + "\"/></startupServices>");
	}

	@Test(expected = IOException.class)
	public void missingFileIsAnIOException() throws Exception {
		// A null services stream must make the constructor itself throw IOException, before any
		// service starts.
		new StartupSvcManager(null, "/startup/StartupServices.xsd", null, getClass().getClassLoader(), new HashMap());
	}
}
