/*
 * Declares an empty interface with no methods or constants.
 */
package com.zalvaza.adf.core.artifact.inputs;

public interface IParameterSet
{

}
