/*
 * Holds the two ids that name one attachment of one report output, read by the attachment action
 * once Struts has bound them. toString gives the full class name, the superclass string in braces
 * and both ids. For example, ids 5 and 7 give "...GetReportOutputAttachmentForm {{...}
 * reportOutputId=5, attachmentId=7}".
 */
package com.zennoza.rcl.web.reportviewer;

import com.zennoza.rcl.web.framework.AbstractRclForm;

public class GetReportOutputAttachmentForm extends AbstractRclForm {

    private long reportOutputId;
    private long attachmentId;

    public long getReportOutputId() {
        return reportOutputId;
    }

    public void setReportOutputId(long aReportOutputId) {
        reportOutputId = aReportOutputId;
    }

    public long getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(long aAttachmentId) {
        attachmentId = aAttachmentId;
    }

    public String toString() {
        StringBuffer buff = new StringBuffer();
        buff.append(GetReportOutputAttachmentForm.class.getName());
        buff.append(" {");
        buff.append("{" + super.toString() + "} ");
        buff.append("reportOutputId=");
        buff.append(reportOutputId);
        buff.append(", attachmentId=");
        buff.append(attachmentId);
        buff.append("}");
        return buff.toString();
    }
}
