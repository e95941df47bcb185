/*
 * Artifact that names a link relation, configures a link builder and reports its full path.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.ILinkBuilder;

public interface ILinkableArtifact extends IArtifact{

    public String getRel();

    //initialize the baseUrl etc strings
    public ILinkBuilder initializeLinkBuilder(ILinkBuilder aLinkBuilder);

    public String getFullPath();

}
