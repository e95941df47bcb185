/*
 * Read side of an artifact, plus setters for folder and default name, layered on the persistent
 * property set.
 */
package com.zalvaza.adf.core.artifact;

import com.zennoza.rcl.base.IPersistentPropertySet;
import com.zennoza.rcl.core.MLString;

public interface IArtifact extends IPersistentPropertySet {
    Long getId();

    String getParentFolderPath();

    void setParentFolderPath(String aParentFolderPath);

    String getDefaultName();

    void setDefaultName(String aDefaultName);

    MLString getName();
}
