/*
 * Artifact for a Tableau workbook that stores a relative workbook path as a property.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.ILinkBuilder;

public class TableauWorkbookArtifact extends AbstractLinkableArtifact {
    private final String RELATIVE_WORKBOOK_PATH = "relativeWorkbookPath";

    public String getRelativeWorkBookPath() {
        return propertySetSupport.getPropertyValue(RELATIVE_WORKBOOK_PATH);
    }
    public void setRelativeWorkBookPath(final String aRelativeWorkBookPath) {
        propertySetSupport.setProperty(RELATIVE_WORKBOOK_PATH, aRelativeWorkBookPath);
    }

    @Override
    public String getRel() {
        return "tableau";
    }

    @Override
    public ILinkBuilder initializeLinkBuilder(final ILinkBuilder aLinkBuilder) {
        // Hands the stored relative path to withPath as it is, so the workbook's link path is
        // exactly the property value.
        return aLinkBuilder.withPath(getRelativeWorkBookPath());
    }

}
