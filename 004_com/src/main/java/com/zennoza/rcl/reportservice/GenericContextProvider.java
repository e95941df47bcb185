package com.zennoza.rcl.reportservice;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Collects named objects and, in provideContext, adds each to an expression context as a variable
 * typed by its runtime class.
 */
public class GenericContextProvider implements IExpressionContextProvider
{

    private static final Log log = LogFactory.getLog( GenericContextProvider.class );

    /**
     * Adding a name twice keeps only the last value; iteration order is whatever the HashMap
     * gives.
     */
    private Map<String, Object> variables = new HashMap();

    public void addVariable( String aName, Object anObject )
    {
        variables.put( aName, anObject );
    }

    public void provideContext( final IExpressionContext aExpressionContext )
    {
        try
        {
            for ( Object o : variables.entrySet() )
            {
                final Map.Entry<String, Object> eachEntry = (Map.Entry) o;
                // A null value throws NullPointerException at getClass. That error, or any error
                // from the context, is logged and rethrown as RuntimeException, and the variables
                // not yet added are skipped.
                aExpressionContext.addVariable( eachEntry.getKey(),
                                                eachEntry.getValue(),
                                                eachEntry.getValue().getClass() );
            }
        }
        catch ( Throwable e )
        {
            log.error( e );
            throw new RuntimeException( e );
        }
    }

}
