/*
 * Converts between the format constants and a JAXB-bound object that holds an output type and a
 * MIME type. Going to the bound object uses the display label; coming back resolves the label to a
 * constant.
 */
package com.zennoza.rcl.crn;

import javax.xml.bind.annotation.adapters.XmlAdapter;

public class OutputFormatEnumXmlAdapter extends XmlAdapter<OutputFormatEnum, JaxbOutputFormatEnum> {

    /*
     * (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#unmarshal(java.lang.Object)
     */
    @Override
    public JaxbOutputFormatEnum unmarshal(OutputFormatEnum aOutputFormatEnum) throws Exception {
        JaxbOutputFormatEnum outputFormat = new JaxbOutputFormatEnum();
        outputFormat.setOutputType(aOutputFormatEnum.getDisplayValue());
        outputFormat.setMimeType(aOutputFormatEnum.getMimeType());
        return outputFormat;
    }

    /*
     * (non-Javadoc)
     * @see javax.xml.bind.annotation.adapters.XmlAdapter#marshal(java.lang.Object)
     */
    @Override
    public OutputFormatEnum marshal(JaxbOutputFormatEnum aJaxbOutputFormatEnum) throws Exception {
        // The output type is resolved as a display value, or else as an enum name, such as "PDF".
        return parseOutputType(aJaxbOutputFormatEnum.getOutputType());
    }

    /**
     * Returns the first member whose display value equals the argument. Only when none matches is
     * the argument parsed as a name. This fallback lets a name such as "MHT" resolve even though
     * its label is "MHTML".
     */
    private static OutputFormatEnum parseOutputType(String aOutputType) {
        for (Object member : OutputFormatEnum.HTML.getEnumMembers()) {
            OutputFormatEnum format = (OutputFormatEnum) member;
            if (format.getDisplayValue() != null && format.getDisplayValue().equals(aOutputType)) {
                return format;
            }
        }
        return OutputFormatEnum.parseFromName(aOutputType);
    }

}
