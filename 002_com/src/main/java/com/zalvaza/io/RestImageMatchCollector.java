package com.zalvaza.io;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class RestImageMatchCollector gathers information about any matching
 * xmi values and their corresponding output attachments.
 */
public class RestImageMatchCollector implements ImageMatchCollector {

    private Long outputId;

    private String imageBase;

    public String getImageBase() {
        return imageBase;
    }

    public void setImageBase(String aImageBase) {
        this.imageBase = aImageBase;
    }

    /**
     * Gets the output id.
     * 
     * @return the output id
     */
    public Long getOutputId() {
        return outputId;
    }

    @Override
    public void setOutputId(Long aOutputId) {
        this.outputId = aOutputId;
    }

    /** The image matches. */
    final List imageMatches = new ArrayList();

    @Override
    public List<ImageMatch> getImageMatches() {
        return imageMatches;
    }

    public void add(ImageMatch aImageMatch) {
        imageMatches.add(aImageMatch);
    }

    public String getUrl(ImageMatch aImageMatch) {
        return "\"" + getImageBase() + "?oid=" + getOutputId() + "&aid=" + aImageMatch.getId() + "\"";
    }
}
