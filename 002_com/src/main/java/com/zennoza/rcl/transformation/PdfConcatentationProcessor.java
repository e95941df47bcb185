/*
 * Merges the PDFs an InputSource supplies for a request into one temp file with iText PdfCopy,
 * then gives the file to an IResultHandler. It returns a FinishedEvent on success, or a
 * FailedEvent holding the exception message if any step throws. Source and behavior must be set
 * before process is called.
 */
package com.zennoza.rcl.transformation;

import com.zennoza.rcl.RclEnvironment;
import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.PdfCopy;
import com.itextpdf.text.pdf.PdfReader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PdfConcatentationProcessor implements IOutputProcessor {
	private IResultHandler behavior;
	private InputSource source;
	public static final Log log = LogFactory.getLog(PdfConcatentationProcessor.class);
	
	public IResultHandler getBehavior() {
		return behavior;
	}

	public void setBehavior(IResultHandler aBehavior) {
		behavior = aBehavior;
	}

	public InputSource getSource() {
		return source;
	}

	public void setSource(InputSource aSource) {
		source = aSource;
	}

	public Event process(IRequest aRequest) {
		Document doc = new Document();
		FileOutputStream tmpOs = null;

		try {
			File tmpDirectory = new File(RclEnvironment.getTempDir()
					+ File.separator + "concat");

			tmpDirectory.mkdirs();

			// Create a temporary file
			File tempFile = File.createTempFile("req" + aRequest.getId() + "-",
					".pdf", tmpDirectory);
			// deleteOnExit acts as a fallback when the delete after handle is not reached.
			tempFile.deleteOnExit();

			tmpOs = new FileOutputStream(tempFile);
			BufferedOutputStream os = new BufferedOutputStream(tmpOs, 4096);

			PdfCopy copy = new PdfCopy(doc, os);
			
			// The document must be open before pages can be added.
			doc.open();

			Set<InputStream> streams = source.getStreams(aRequest);
			
			if (streams.isEmpty()) {
				// With no inputs, one blank page of the document's default size is added so the
				// output still has a page.
				copy.addPage(doc.getPageSize(), 0);
			} else {
				for (InputStream pdf : streams) {
					PdfReader reader = new PdfReader(pdf);
					int pageCount = reader.getNumberOfPages();
					
					// PDF page numbers start at 1. With pageCount 3, ++i imports pages 1, 2 and 3.
					for (int i = 0; i < pageCount;) {
						copy.addPage(copy.getImportedPage(reader, ++i));
					}
				}
			}
			
			// Closing the document finishes the PDF and, by iText's default, closes the output
			// stream, so the file is complete before the handler reads it.
			doc.close();

			behavior.handle(aRequest, tempFile);
			
			// The temp file is removed only after the handler has stored its contents.
			tempFile.delete();
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			
			// On failure the stream is closed here, and the temp file is left for deleteOnExit or
			// for the temp directory cleanup at startup.
			IOUtils.closeQuietly(tmpOs);
			
			FailedEvent failure = new FailedEvent();
			failure.setRequestId(aRequest.getId());
			failure.setMessage(e.getMessage());
			
			return failure;
		}
		
		FinishedEvent success = new FinishedEvent();
		success.setRequestId(aRequest.getId());
		
		return success;
	}
}
