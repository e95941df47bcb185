/*
 * Handles an upload that replaces the content of a stored report output. The action reads the
 * output id, the uploaded file and an uncompressed size from its form, then passes the file stream
 * and both sizes to the report service.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.service.IReportService;
import com.zennoza.rcl.web.framework.AbstractRclAction;
import com.zennoza.rcl.web.framework.IActionContext;

import java.io.IOException;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForward;
import org.apache.struts.upload.FormFile;

/**
 * Updates report output (with new file content).
 */
public class ReportOutputUpdateAction extends AbstractRclAction {
  public static final Log log = LogFactory.getLog(ReportOutputUpdateAction.class);


  @Override
  public ActionForward executeAction(IActionContext aContext) {
    ReportOutputUpdateForm form = (ReportOutputUpdateForm) aContext.getForm();
    Long outputId = form.getOutputId();
    FormFile file = form.getFile();
    // The id and the file must be present, or Validate.notNull throws IllegalArgumentException
    // before the service is looked up; the uncompressed size is not checked here.
    Validate.notNull(outputId);
    Validate.notNull(file);

    IReportService reportService = (IReportService) getBean("reportService");
    try {
      // the uploaded file size is the compressed size; the uncompressed size comes from the form
      Long compressedSize = (long) file.getFileSize();
      // The file size is an int, widened to a Long for the compressed-size argument.
      reportService.updateOutput(outputId, file.getInputStream(), compressedSize, form.getUncompressedSize());
    } catch (IOException e) {
      log.error(e);
      // A failure reading the upload is logged and rethrown unchecked, so the update ends with an
      // exception.
      throw new RuntimeException(e);
    }
    return null;
  }
}
