/*
 * Holds a list of ArtifactCapability, initialised empty, with no accessors.
 */
package com.zalvaza.adf.core.artifact.capabilities;

import java.util.ArrayList;
import java.util.List;

public class ArtifactCapabilitySet
{
	private List<ArtifactCapability> capabilities = new ArrayList<>();
}
