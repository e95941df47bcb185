package com.zennoza.rcl.crn.metadata;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The command line MetaDataPrinter against the in-memory BI server of stubs/, whose package Sales
 * Sample holds the namespace Sales with the table Orders and the filter Large Orders.
 */
public class MetaDataPrinterTest {

	@Test
	public void theQuerySubjectsAndItemsOfThePackageArePrintedToTheOutFile() throws Exception {
		File out = File.createTempFile("metadata", ".txt");
		out.deleteOnExit();
		MetaDataPrinter.main(new String[] { "-crn", "http://localhost:1/metadata/servlet/dispatch", "-namespace", "samplens", "-userid", "RCLSDK",
				"-password", "rclsdk", "-package", "/content/package[@name='Sales Sample']", "-path", "[Sales]", "-printer", "tsv", "-out", out.getPath() });
		String[] lines = FileUtils.readFileToString(out, "UTF-8").trim().split("\\r?\\n");
		assertEquals("Orders", lines[0]);
		assertEquals("1\tOrder Number\t\t[Sales].[Orders].[Order Number]\txs:int\tOrder Number", lines[1]);
		assertEquals("6\tRevenue\t\t[Sales].[Orders].[Revenue]\txs:decimal\tRevenue", lines[6]);
		assertEquals(7, lines.length);
	}
}
