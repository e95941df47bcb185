package com.zennoza.rcl.core;

import java.util.Collection;

/**
 * Implementors of this interface:
 *    - Are able to resolve fuzzy parameter value expressions
 *    - Expose which fuzzy parameter value expressions that they support
 *    - Convert a fuzzy value into a concrete value
 */
public interface IParameterResolver {

    public String getName();

    /**
     * @return a Collection of param names for which this resolver will recognize fuzzy values
     */
    public Collection getSupportedParameterNames();

    /**
     * @return a Collection of the string expressions for fuzzy values that this resolver recognizes
     */
    public Collection getSupportedFuzzyParameterValues();

    /**
     * Converts one fuzzy value into a concrete value, using the resolution time and user id held
     * by the context.
     */
    public ConcreteReportParameterValue resolveFuzzyParameterValue(IParameterResolutionContext aContext, IFuzzyReportParameterValue aFuzzyValue);

}
