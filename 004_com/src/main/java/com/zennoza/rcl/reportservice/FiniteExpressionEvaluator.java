/*
 * Evaluates an expression by plain text replacement of a fixed set of placeholder spellings, with
 * no expression parsing. Values come from the request info in the context and from RclEnvironment.
 * The method returns null when no replacement changed the text.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.ftl.util.StringBufferUtils;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;
import com.zennoza.rcl.util.RclDateFormatUtils;

public class FiniteExpressionEvaluator implements IExpressionEvaluator
{

    public String evaluateExpression( final String anExpression,
                                      final IExpressionContext aContext )
    {
        final ReportExecutionRequestInfo aRerInfo = aContext.getRer();

        StringBuffer expression = new StringBuffer( anExpression );

        // Every replacement value is computed even when its placeholder is absent. A null rer id,
        // or a null link in the output-preferences or transition-times chains, throws
        // NullPointerException for any input. Only exact spellings match, so "${ rer.id }" with
        // spaces is left as is.
        StringBufferUtils.replaceAll( expression, "${rer.targetReportName}", aRerInfo.getTargetReportName() );
        StringBufferUtils.replaceAll( expression, "${rer.targetName}", aRerInfo.getTargetName() );
        StringBufferUtils.replaceAll( expression, "${user.logon}", aRerInfo.getUserLogon() );
        StringBufferUtils.replaceAll( expression, "${rer.id}", aRerInfo.getRerId().toString() );
        StringBufferUtils.replaceAll( expression, "${java:getSystemProperty('rcl.fragment.images.baseUrl')}", RclEnvironment.getBaseUrlForFragmentReportImages() );
        StringBufferUtils.replaceAll( expression, "${java:getSystemProperty('rcl.environment.label')}", RclEnvironment.getEnvironmentLabel() );
        StringBufferUtils.replaceAll( expression, "${rer.reportExecutionInputs.outputPreferences.enabledOutputFormatsText}", aRerInfo.getReportExecutionInputs().getOutputPreferences().getEnabledOutputFormatsText() );
        StringBufferUtils.replaceAll( expression, "${rcl:formatDateAndTime(rer.transitionTimes.createdTime, true)}", RclDateFormatUtils.formatDateAndTime( aRerInfo.getTransitionTimes().getCreatedTime(), true ) );

        final String result = expression.toString();
        // With rer id 42, "Report ${rer.id}" returns "Report 42", while "plain" returns null.
        if ( anExpression.equals( result ) )
        {
            return null;
        }
        else
        {
            return result;
        }
    }
}
