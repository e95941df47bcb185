/*
 * Viewer artifact that stores only a content node id, under the same property name as the report
 * artifact. It links with an rerId query parameter carrying that id.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.DefaultTokenResolver;
import com.zennoza.rcl.util.ILinkBuilder;
import com.zennoza.rcl.util.ITokenResolver;

public class CognosReportViewerArtifact extends AbstractLinkableArtifact {

    private static final String ADF_CONTENT_NODE_ID = "adfContentNodeId";
    private static final String COGNOS_REPORT_SEARCH_PATH = "cognosSearchPath";

    public CognosReportViewerArtifact(){
    }

    @Override
    public String getRel() {
        return "cognosViewer";
    }

    public Long getContentNodeID(){
        // Turns the text stored by setContentNodeId back into a number, e.g. "42" becomes 42.
        return Long.parseLong(propertySetSupport.getProperty(ADF_CONTENT_NODE_ID).getValue());

    }

    public void setContentNodeId(final Long aContentNodeId){
        propertySetSupport.setProperty(ADF_CONTENT_NODE_ID, ""+aContentNodeId);
    }

    @Override
    public ILinkBuilder initializeLinkBuilder(final ILinkBuilder aLinkBuilder) {
        // Reads the id while building the link, so with id 7 the resolver supplies "7" for
        // ${rerId}.
        return aLinkBuilder.withQuery("rerId=${rerId}").withResolver(new ITokenResolver[] { new DefaultTokenResolver().bind("rerId", new String[] { "" + getContentNodeID() }) });
    }
}
