package com.zennoza.rcl.reportservice;

/**
 * Adds variables or functions to the given expression context.
 */
public interface IExpressionContextProvider
{
    void provideContext( final IExpressionContext aContext );
}
