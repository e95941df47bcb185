package com.zalvaza.adf.core.artifact.inputs;

// inputs for artifact execution
public interface IArtifactExecutionInputs
{
}
