package com.zennoza.rcl.crn;

import java.io.Serializable;
import java.util.Set;

/**
 * Points at one output of a report run in the content store: its search path, its format and,
 * for burst output, its burst key and recipients.
 */
public class ReportOutputReference implements Serializable {

    private ContentStorePath path;
    private OutputFormatEnum outputFormat;
    private String burstKey;
    private Set<String> recipients;

    public ReportOutputReference(String aPath, OutputFormatEnum anOutputFormat) {
        this(aPath, anOutputFormat, null);
    }

    public ReportOutputReference(String aPath, OutputFormatEnum anOutputFormat, String aBurstKey) {
        path = new ContentStorePath(aPath);
        outputFormat = anOutputFormat;
        burstKey = aBurstKey;
    }

    public ContentStorePath getPath() {
        return path;
    }

    public void setPath(ContentStorePath aPath) {
        path = aPath;
    }

    public OutputFormatEnum getOutputFormat() {
        return outputFormat;
    }

    public String getBurstKey() {
        return burstKey;
    }

    public Set<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(Set<String> aRecipients) {
        recipients = aRecipients;
    }

    public String toString() {
        return "Path[" + path + "];Format[" + outputFormat + "]" + (burstKey != null ? (";BurstKey[" + burstKey + "]") : "");
    }
}
