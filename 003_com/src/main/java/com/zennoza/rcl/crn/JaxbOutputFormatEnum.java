package com.zennoza.rcl.crn;

/**
 * JAXB form of an OutputFormatEnum: the output type and its MIME type as plain strings.
 */
public class JaxbOutputFormatEnum {

    private String outputType;
    private String mimeType;

    public String getOutputType() {
        return outputType;
    }

    public void setOutputType(String anOutputType) {
        outputType = anOutputType;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String aMimeType) {
        mimeType = aMimeType;
    }
}
