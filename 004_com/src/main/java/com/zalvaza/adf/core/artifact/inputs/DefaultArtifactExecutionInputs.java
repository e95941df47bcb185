/*
 * Implements IArtifactExecutionInputs with no fields or methods of its own.
 */
package com.zalvaza.adf.core.artifact.inputs;

public class DefaultArtifactExecutionInputs implements IArtifactExecutionInputs
{
}
