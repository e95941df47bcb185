/*
 * Base for linkable artifacts; subclasses supply a relation name and configure a given link
 * builder.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.util.ILinkBuilder;

public abstract class AbstractLinkableArtifact extends AbstractArtifact implements ILinkableArtifact {

    public abstract String getRel();

    public abstract ILinkBuilder initializeLinkBuilder(ILinkBuilder aLinkBuilder);

}
