/*
 * Expression context backed by a JUEL SimpleContext. Variables are stored as constant value
 * expressions made by a factory created on first use. Functions are registered by namespace and
 * name, so an expression can call them as ns:name(...). The user and request info are kept as
 * plain fields. JuelExpressionEvaluator reads the SimpleContext through getJuelContext.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import de.odysseus.el.ExpressionFactoryImpl;
import de.odysseus.el.util.SimpleContext;

import java.lang.reflect.Method;

import javax.el.ExpressionFactory;

import org.apache.commons.lang.Validate;

public class JuelExpressionContext implements IExpressionContext
{
    
    private IRclUser rclUser;

    private ReportExecutionRequestInfo rer;

    private SimpleContext juelContext = new SimpleContext();

    /**
     * Marked transient and built on demand by getFactory, so a null value is replaced on the next
     * call.
     */
    private transient ExpressionFactory factory;

    public JuelExpressionContext( final IRclUser aRclUser,
                                  final ReportExecutionRequestInfo aRer )
    {
        rclUser = aRclUser;
        rer = aRer;
    }

    public IRclUser getUser()
    {
        return rclUser;
    }

    public ReportExecutionRequestInfo getRer()
    {
        return rer;
    }

    public void addVariable( final String aVariableName,
                             final Object aVariable,
                             final Class aVariableType )
    {
        // All three arguments are required; a null throws IllegalArgumentException before the
        // context is touched.
        Validate.notNull( aVariableName, "name cannot be null" );
        Validate.notNull( aVariable, "variable cannot be null" );
        Validate.notNull( aVariableType, "type cannot be null" );
        // The value expression wraps the object as a constant of the given type, so an expression
        // reading the name gets this object.
        juelContext.setVariable( aVariableName, getFactory().createValueExpression( aVariable, aVariableType ) );
    }

    public void addFunction( final String aNs,
                             final String aFunctionName,
                             final Method aMethod )
    {
        Validate.notNull( aNs, "ns cannot be null" );
        Validate.notNull( aFunctionName, "function name cannot be null" );
        Validate.notNull( aMethod, "method cannot be null" );

        juelContext.setFunction( aNs, aFunctionName, aMethod );
    }

    protected ExpressionFactory getFactory()
    {
        if ( factory == null )
        {
            factory = new ExpressionFactoryImpl();
        }
        return factory;
    }

    public SimpleContext getJuelContext()
    {
        return juelContext;
    }
}
