/*
 * Artifact that redirects to a viewer URL. It keeps the URL as a property and installs it as the
 * link builder's base URL.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.ILinkBuilder;

public class ViewerArtifact extends AbstractLinkableArtifact {
    private final String VIEWER_URL = "viewerUrl";

    public String getViewerUrl() {
        return propertySetSupport.getPropertyValue(VIEWER_URL);
    }
    public void setViewerUrl(final String aViewerUrl) {
        // Stores the value with addProperty, whereas the other artifacts store theirs with
        // setProperty.
        propertySetSupport.addProperty(VIEWER_URL, aViewerUrl);
    }

    @Override public String getRel() {
        return "redirect";
    }

    @Override public ILinkBuilder initializeLinkBuilder(final ILinkBuilder aLinkBuilder) {
        return aLinkBuilder.withBaseUrl(getViewerUrl());
    }
}
