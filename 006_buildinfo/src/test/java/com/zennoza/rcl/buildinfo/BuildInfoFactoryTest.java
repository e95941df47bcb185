/*
 * Checks BuildInfo two ways: reading the values the build recorded through BuildInfoFactory, and a
 * round trip of a hand-built BuildInfo through writeAsProperties and fromPropStream, including a
 * stream that announces more extra properties than it holds.
 */
package com.zennoza.rcl.buildinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class BuildInfoFactoryTest {

	@Test
	public void readsTheBuildInformationTheBuildWrote() {
		BuildInfo info = BuildInfoFactory.createBuildInfo();
		assertEquals("RCL reporting web application", info.getName());
		assertEquals("1.0.0-SNAPSHOT", info.getBuildVersion());
		assertNotEquals("No Date", info.getDate());
		assertEquals(System.getProperty("java.version"), info.getProp("java.version"));
	}

	@Test
	public void extraPropertiesSurviveAWriteAndReadAndMissingOnesAreSkipped() {
		BuildInfo info = new BuildInfo();
		info.setName("n");
		info.setBuildVersion("v");
		BuildInfo.Prop prop = new BuildInfo.Prop();
		prop.setName("host");
		prop.setValue("a1");
		info.addConfiguredProp(prop);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		info.writeAsProperties(out);
		// Raising the written count of extra properties from 1 to 2 makes the reader expect a
		// second entry that was never written, which it must skip rather than fail on or invent.
		String written = out.toString().replace("BuildInfo.properties.length=1", "BuildInfo.properties.length=2");
		BuildInfo read = BuildInfo.fromPropStream(new ByteArrayInputStream(written.getBytes()));
		assertEquals("n", read.getName());
		assertEquals("a1", read.getProp("host"));
		assertNull(read.getProp("Prop.1"));
	}
}
