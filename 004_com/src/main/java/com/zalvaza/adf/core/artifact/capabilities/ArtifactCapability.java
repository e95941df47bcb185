/*
 * Holds one private name string, with no constructor or accessors.
 */
package com.zalvaza.adf.core.artifact.capabilities;

public class ArtifactCapability
{
	private String name;
}
