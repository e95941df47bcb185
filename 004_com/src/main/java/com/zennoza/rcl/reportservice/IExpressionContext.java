package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.lang.reflect.Method;

/**
 * Evaluation context that exposes the user and request info and accepts typed variables and
 * namespaced functions for evaluators to resolve.
 */
public interface IExpressionContext
{
    IRclUser getUser();
    ReportExecutionRequestInfo getRer();
    void addVariable( final String aVariableName,  Object aVariable, Class aVariableType);
    void addFunction( final String aNs, final String aFunctionName, Method aMethod );
}
