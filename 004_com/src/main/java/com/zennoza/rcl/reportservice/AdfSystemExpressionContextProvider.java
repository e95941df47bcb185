/*
 * Fills an expression context with two variables, rer and user, read from the context itself. It
 * also adds functions bound by reflection: java:getSystemProperty and three rcl date and time
 * formatters. Any failure, such as a missing method or a null rer or user, is logged and rethrown
 * as a RuntimeException.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.util.RclDateFormatUtils;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdfSystemExpressionContextProvider implements IExpressionContextProvider {

    private static final Log log = LogFactory.getLog(AdfSystemExpressionContextProvider.class);

    public void provideContext(IExpressionContext aExpressionContext) {

        // Each variable's declared type is the runtime class of its value, so getRer and getUser
        // must not return null here or getClass throws.
        try {

            // Add reference to the current ReportExecutionRequest.
            aExpressionContext.addVariable("rer",
                                           aExpressionContext.getRer(),
                                           aExpressionContext.getRer().getClass());

            // Add reference to the current user.
            aExpressionContext.addVariable("user",
                                           aExpressionContext.getUser(),
                                           aExpressionContext.getUser().getClass());

            // Provide our ability to access System.getProperty(String)
            aExpressionContext.addFunction("java",
                                           "getSystemProperty",
                                           System.class.getMethod("getProperty",
                                                                  new Class[]{ String.class }));

            // Datetime format utilities
            aExpressionContext.addFunction("rcl",
                                           "formatDateAndTime",
                                           RclDateFormatUtils.class.getMethod("formatDateAndTime",
                                                                              new Class[] { Date.class, Boolean.TYPE }));

            // formatDateOnly takes only a Date, while the other two formatters also take a
            // primitive boolean; getMethod needs exactly these parameter types or throws
            // NoSuchMethodException.
            aExpressionContext.addFunction("rcl",
                                           "formatDateOnly",
                                           RclDateFormatUtils.class.getMethod("formatDateOnly",
                                                                              new Class[] { Date.class }));
            aExpressionContext.addFunction("rcl",
                                           "formatTimeOnly",
                                           RclDateFormatUtils.class.getMethod("formatTimeOnly",
                                                                              new Class[] { Date.class, Boolean.TYPE }));

        }
        catch (Throwable e) {
            // Catching Throwable also wraps errors and reflection failures, so callers see a
            // single unchecked exception type.
            log.error(e);
            throw new RuntimeException(e);
        }
    }
}
