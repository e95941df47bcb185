/*
 * Carries the data of a report output update request: the uploaded file, the id of the output to
 * replace, and its uncompressed size. The update action reads all three after the framework fills
 * them in.
 */
package com.zennoza.rcl.web;

import com.zennoza.rcl.web.framework.AbstractRclForm;

import org.apache.struts.upload.FormFile;

public class ReportOutputUpdateForm extends AbstractRclForm {

  private FormFile file;
  private Long uncompressedSize;
  private Long outputId;

  public ReportOutputUpdateForm() {
    super();
  }


  public FormFile getFile() {
    return file;
  }


  public void setFile(FormFile aFile) {
    file = aFile;
  }


  public Long getUncompressedSize() {
    return uncompressedSize;
  }


  public void setUncompressedSize(Long aUncompressedSize) {
    uncompressedSize = aUncompressedSize;
  }


  public Long getOutputId() {
    return outputId;
  }


  public void setOutputId(Long aOutputId) {
    outputId = aOutputId;
  }
}
