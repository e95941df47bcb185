package com.zennoza.rcl.reportservice;

/**
 * Turns an expression into text; the shown implementations return null for unchanged text.
 */
public interface IExpressionEvaluator
{
    String evaluateExpression( final String anExpression,
                               final IExpressionContext aContext );
}
