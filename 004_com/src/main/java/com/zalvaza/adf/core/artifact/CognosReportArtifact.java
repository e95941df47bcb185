/*
 * Artifact for a Cognos report that keeps its content node id and content node path as string
 * properties. It builds links whose nodeId query parameter carries that id.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.DefaultTokenResolver;
import com.zennoza.rcl.util.ILinkBuilder;
import com.zennoza.rcl.util.ITokenResolver;

public class CognosReportArtifact extends AbstractLinkableArtifact {
    private static final String ADF_CONTENT_NODE_ID = "adfContentNodeId";
    private static final String COGNOS_REPORT_SEARCH_PATH = "cognosSearchPath";
    private static final String CONTENT_NODE_PATH = "contentNodePath";

    public CognosReportArtifact(){
    }

    @Override
    public String getRel() {
        return "cognos";
    }

    /**
     * Parses the decimal text written by setContentNodeId, so storing 42 saves "42" and this
     * returns 42.
     */
    public Long getContentNodeID(){
        return Long.parseLong(super.getProperty(ADF_CONTENT_NODE_ID).getValue());
    }

    public void setContentNodeId(final Long aContentNodeId){
        super.setProperty(ADF_CONTENT_NODE_ID, ""+aContentNodeId);
    }

    public String getContentNodePath() {
        return propertySetSupport.getPropertyValue(CONTENT_NODE_PATH);
    }

    public void setContentNodePath(final String aContentNodePath) {
        propertySetSupport.setProperty(CONTENT_NODE_PATH, aContentNodePath);
    }

    @Override
    public ILinkBuilder initializeLinkBuilder(final ILinkBuilder aLinkBuilder) {
        // Calls getContentNodeID while building, so the id must be set first. With id 42 the
        // resolver supplies "42" for ${nodeId}.
        return aLinkBuilder.withQuery("nodeId=${nodeId}").withResolver(new ITokenResolver[] { new DefaultTokenResolver().bind("nodeId", new String[] { "" + getContentNodeID() }) });
    }
}
