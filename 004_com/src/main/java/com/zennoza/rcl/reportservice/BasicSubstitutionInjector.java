/*
 * Injects a report fragment into a dom4j report specification through a fixed pipeline.
 * injectFragment takes the StringBuffer returned by performVariableSubstitution and passes that
 * same buffer to performSubClassEdits, so any edits made in place are what doActualInjection
 * receives. The base substitution step only checks its three arguments and copies the fragment XML
 * unchanged. The expression evaluator is injected through the setter or, failing that, loaded on
 * first use from a class name supplied by RclEnvironment. Subclasses also get helpers to make sure
 * a page set exists and to select page elements.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.List;

import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;

/**
 * Base class for fragment injectors. Runs variable substitution, sub-class edits and
 * the actual injection in that order.
 */

public abstract class BasicSubstitutionInjector implements IFragmentInjector
{

    private static final Log log = LogFactory.getLog(BasicSubstitutionInjector.class);

    /**
     * Stays null until setExpressionEvaluator is called or getExpressionEvaluator loads the
     * configured class.
     */
    private IExpressionEvaluator expressionEvaluator;

    public boolean injectFragment(
    /* final */ ReportFragment aFragment,
    /* final */ ReportExecutionRequestInfo aRerInfo,
    /* final */ Document aReportSpecDocument )
    {
        // The buffer is mutable and shared by the next two steps, so the edit step must change it
        // in place rather than build a new one.
        final StringBuffer fragmentText =
            performVariableSubstitution( aFragment, aRerInfo, aReportSpecDocument );

        final boolean result =
            performSubClassEdits( fragmentText, aFragment, aRerInfo, aReportSpecDocument );

        // The && short-circuits, so when the edits return false, doActualInjection is never called
        // and injectFragment returns false.
        return result && doActualInjection( fragmentText, aFragment, aRerInfo, aReportSpecDocument );
    }

    /**
     * Subclasses must override and attempt to actually do something.
     */
    protected abstract boolean doActualInjection( final StringBuffer aFragmentText,
                                                  /* final */ ReportFragment aFragment,
                                                  /* final */ ReportExecutionRequestInfo aRerInfo,
                                                  /* final */ Document aReportSpecDocument )
        throws IllegalArgumentException;

    /**
     * Override this if variable substitution is not desired.
     *
     * @throws IllegalArgumentException
     */
    protected StringBuffer performVariableSubstitution(
        /* final */ ReportFragment aFragment,
        /* final */ ReportExecutionRequestInfo aRerInfo,
        /* final */ Document aReportSpecDocument )
        throws IllegalArgumentException
    {
        // Validate.notNull throws IllegalArgumentException, so a null argument stops the pipeline
        // before any edit or injection runs.
        Validate.notNull( aReportSpecDocument, "aReportSpecDocument can not be null" );
        Validate.notNull( aFragment, "aFragment can not be null" );
        Validate.notNull( aRerInfo, "aReportExecutionRequest can not be null" );

        return new StringBuffer( aFragment.getFragmentXml() );

    }

    public void setExpressionEvaluator( final IExpressionEvaluator aExpressionEvaluator )
    {
        expressionEvaluator = aExpressionEvaluator;
    }

    public IExpressionEvaluator getExpressionEvaluator()
    {
        // Any failure while loading is wrapped in a RuntimeException: an unknown class, a class
        // without an accessible no-arg constructor, or a class that does not implement
        // IExpressionEvaluator. The field stays null, so the next call tries again.
        if ( expressionEvaluator == null )
        {
            try
            {
                final String className = RclEnvironment.getFragmentExpressionEvaluatorClassName();
                log.debug( "evaulator className[" + className + "]" );
                Class evalClass = Class.forName( className );
                expressionEvaluator = (IExpressionEvaluator) evalClass.newInstance();
            }
            catch ( Exception e )
            {
                log.error( "exception occurred trying to load evalator class [" + RclEnvironment.getFragmentExpressionEvaluatorClassName() + "], [" + e.getMessage() + "]", e );
                throw new RuntimeException( e );
            }
        }
        return expressionEvaluator;
    }

    protected void ensurePageSetIsPresent( final Document aReportSpecDocument )
    {
        // Wraps the given document in a transient CrnReport named "fragment-transient" and
        // delegates the page-set check to it.
        final CrnReport transientReport =
            CrnReport.createTransientInstance( "fragment-transient",
                                               aReportSpecDocument );
        transientReport.ensurePageSetIsPresent();
    }

    /**
     * Sub-classes can decide the order of substitution and edits by overriding this method.
     * @throws IllegalArgumentException
     */
    protected boolean performSubClassEdits(
        final StringBuffer aFragmentText,
        /* final */ ReportFragment aFragment,
        /* final */ ReportExecutionRequestInfo aRerInfo,
        /* final */ Document aReportSpecDocument )
        throws IllegalArgumentException
    {
        return true;
    }

    protected List getReportPageElements( final Document aReportSpecDocument )
    {
        // The XPath union matches page elements that are direct children of any reportPages, plus
        // page elements under detailPages of a pageSet at any depth below reportPages. The result
        // is the raw node list.
        return aReportSpecDocument.selectNodes( "//reportPages/page " +
                                                "| //reportPages//pageSet/detailPages/page" );
    }
}
