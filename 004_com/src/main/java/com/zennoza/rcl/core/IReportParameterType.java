package com.zennoza.rcl.core;

/**
 * Provides methods to identify a particular type of parameter, as well as providing
 * a factory to create instances of the type that they describe.
 */
public interface IReportParameterType {

    /**
     * Factory for parameters of this type, named as given.
     */
    IReportParameter createInstance(String aName);

    /**
     * Provides the string name which identifies this parameter type.
     */
    String getTypeName();

}
