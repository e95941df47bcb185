package com.zennoza.rcl.core;

/**
 * Package local base for report parameter types; by default a type is neither concrete nor fuzzy.
 */
abstract class AbstractReportParameterType implements IReportParameterType {


    /**
     * Both flags stay false unless a subclass overrides them.
     */
    public boolean isConcreteType() {
        return false;
    }


    public boolean isFuzzyType() {
        return false;
    }

}
