package com.zennoza.ftl.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfStamper;

public class PdfStreamProcessor {

	private PdfStreamProcessor() {
	}

	/**
	 * Copies the PDF without its annotations (links, drill-throughs) and form fields. The output
	 * stream is left open.
	 */
	public static void removeAnnotations(InputStream aPdfIn, OutputStream aPdfOut) throws IOException {
		PdfReader reader = new PdfReader(aPdfIn);
		try {
			reader.removeAnnotations();
			PdfStamper stamper = new PdfStamper(reader, aPdfOut);
			stamper.getWriter().setCloseStream(false);
			stamper.close();
		} catch (DocumentException e) {
			throw new IOException("could not rewrite pdf [" + e.getMessage() + "]", e);
		} finally {
			reader.close();
		}
	}
}
