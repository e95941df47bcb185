package com.zennoza.rcl.crn;

import static org.junit.Assert.assertEquals;

import com.zennoza.ftl.util.CompressedByteArray;

import org.junit.Test;

/**
 * A framework model saved as a compressed model goes to the in-memory BI server of stubs/ as a raw
 * SOAP add over its HTTP side, and comes back through the raw SOAP query.
 */
public class CrnModelTest {

	@Test
	public void compressedModelIsSavedAndReadBackOverSoap() throws Exception {
		CrnFacade facade = CrnReportExecutionRequestTest.facade();
		String path = "/content/package[@name='Sales Sample']/model[@name='published']";
		String text = "<project><name>Sales &amp; more</name></project>";
		CrnModel model = new CrnModel(path, facade);
		model.setCompressedModel(CompressedByteArray.compress(text.getBytes("UTF-8")).getRawCompressedData());
		model.saveToContentStore();

		assertEquals(text, CrnModel.loadFromCrn(path, facade).getModel());

		// a model given as text is saved raw too, and keeps its non-ASCII characters
		text = "<project><name>Caf\u00e9 M\u00fcnchen</name></project>";
		model = new CrnModel(path, facade);
		model.getRawModel().setModel(text);
		model.saveToContentStore();
		assertEquals(text, CrnModel.loadFromCrn(path, facade).getModel());
	}
}
