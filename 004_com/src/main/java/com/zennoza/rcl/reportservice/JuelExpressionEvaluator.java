/*
 * Evaluates a JUEL expression against the SimpleContext held by a JuelExpressionContext, asking
 * for a String result. It returns null when the result is null or equal to the input text. On any
 * error it logs the error and returns a message instead of throwing.
 */
package com.zennoza.rcl.reportservice;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import javax.el.ExpressionFactory;
import javax.el.ValueExpression;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JuelExpressionEvaluator
    implements IExpressionEvaluator
{

    private static final Log log = LogFactory.getLog( JuelExpressionEvaluator.class );

    public String evaluateExpression(
        final String anExpression,
        final IExpressionContext aContext )
    {
        try
        {
            // A new factory is built for each call and is not shared with the factory held by the
            // context.
            final ExpressionFactory factory = new ExpressionFactoryImpl();
            // The cast requires a JuelExpressionContext; any other context throws
            // ClassCastException, which the catch below turns into the failure text.
            final SimpleContext juelContext = ( (JuelExpressionContext) aContext ).getJuelContext();
            final ValueExpression juelExpr =
                factory.createValueExpression( juelContext, anExpression, String.class );
            final Object evalResult =
                juelExpr.getValue( juelContext );

            log.debug( "evaulation of expression [" + juelExpr.getExpressionString() +
                           "] is [" + evalResult + "]" );

            final String result = ( evalResult != null )
                                      ? evalResult.toString()
                                      :
                                      null;

            // Literal text with no expression, such as "abc", evaluates to itself and so yields
            // null, while "${rer.id}" bound to 7 yields "7".
            if ( !anExpression.equals( result ) )
            {
                return result;
            }
            else
            {
                return null;
            }

        }
        catch ( Exception e )
        {
            log.error( "exception occurred while trying to evaluate expression [" + anExpression +
                           "], ex was [" + e.getMessage() + "]" );
            log.error( "trace", e );
            // Names the body of the first ${...} in the message: "Hi ${user.name}" gives "failed
            // to resolve 'user.name'". Input with no ${ gives 'null' in the message.
            return "failed to resolve '" + StringUtils.substringBetween( anExpression, "${", "}" ) + "'";
        }
    }
}
