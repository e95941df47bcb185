package com.zennoza.rcl.service.results;

import com.zennoza.rcl.core.IReportExecutionRequestTarget;
import com.zennoza.rcl.core.RerPreSubmissionTestResult;
import com.zennoza.rcl.crn.config.ICognosDispatcher;
import com.zennoza.rcl.crn.config.ICognosGateway;
import com.zennoza.rcl.service.RclLocaleCache;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Root element for JAXB marshalling. Its FailureCode adds three codes from getMaxId() upward in
 * declaration order; append new ones at the end so existing values keep their numbers. The only
 * failure constructor takes a reason and a code; there is no exception constructor.
 */
@XmlRootElement
public class LaunchReportResult extends AbstractContentNodeResult
{
    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------
    
    public static class FailureCode extends AbstractContentNodeResult.FailureCode
    {
        /** The next available ID for creating additional instance codes. */
        private static int nextId = AbstractContentNodeResult.FailureCode.getMaxId();
        
        /**
        * Filed when attempting to execute a seftttings based report that has already 
        * attain the max number of allowable executions.<br>
        */
        public static final int SCHEDULE_REACHED_MAX_EXECUTIONS = nextId++;
        
        /**
        * Failed as a result of an attempt to fire a trigger specifying an
        * unknown schedule ID ID
        * <br>
        */
        public static final int SCHEDULE_NOT_FOUND = nextId++;
        
        /** Failed as a result of not specifying any targets to receive the report. */
        public static final int NO_TARGETS_SPECIFIED = nextId++;
    }

    // ------------------------------------------------------------------------
    // Members
    // ------------------------------------------------------------------------

    /** 
    * If the RER could encountered a either (a) null pre-test information, but 
    * was able to go into execution, or (b) the pre-test  was not successul.
    */
    private RerPreSubmissionTestResult testResult;

    /** 
    * Represents the persistent representation of the actual target records.
    */  
    private IReportExecutionRequestTarget rerTarget;
    
    /**
    * The report execution request ID of the RER that returned this reqult.
    * If the method returns <code>null</code>, then the test result enclosed
    * should have at least one failure condition shown 
    * ({@link RerPreSubmissionTestResult#anyFailures()}.
    */
    private Long rerId;

    /** 
     * Reference to the Cognos Gateway instance to be used for this report run.
     * <br>
     * May be <code>null</code>.
     */
    private ICognosGateway cognosGateway;

    /** 
     * Reference to the Cognos Dispatcher instance hosting the IServiceProvider 
     * interface to be used for this report run.
     * <br>
     * May be <code>null</code>.
     */
    private ICognosDispatcher cognosDispatcher;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------
    
    /** 
    * Default constructor for marshalling frameworks
    * that prefer a zero-arg constructor and JavaBeans.
    */
    public LaunchReportResult()
    {
    }
    
    /**
     * Basic success constructor.
     * <br><p>
     * @param aRerTarget Target record that was created.
     * <br><p>
     * @param aTestResult Pre-execution test results.
     * <br><p>
     * @param aRerId The execution request ID.
     * <br><p>
     * @param aCognosGateway Reference to the gateway instance used for this
     * report execution.
     * <br><p>
     * @param aCognosDispatcher Reference to the dispatcher instance hosting
     * the Cognos IServiceProvider interface used for this report execution.
     */
    public LaunchReportResult(
        IReportExecutionRequestTarget aRerTarget,
        RerPreSubmissionTestResult aTestResult,
        Long aRerId,
        ICognosGateway aCognosGateway,
        ICognosDispatcher aCognosDispatcher)
    {
        // rerId may be null, in which case testResult should hold at least one failure. The
        // gateway and the dispatcher may each be null.
        this.rerTarget = aRerTarget;
        this.testResult = aTestResult;
        this.rerId = aRerId;
        this.cognosGateway = aCognosGateway;
        this.cognosDispatcher = aCognosDispatcher;
    }
    
    /** 
    * Basic failure constructor.
    * <br><p>
    * @param aFailureReason <code>String</code> indicating the nature of the
    * failure.
    * <br><p>
    * @param aFailureReasonCode Integer code indicating the nature of the
    * failure.
    */
    public LaunchReportResult(String aFailureReason, int aFailureReasonCode)
    {
        // All payload fields stay null on this path, so getFailureReason returns the given reason,
        // or null if that reason is empty.
        super(aFailureReason, aFailureReasonCode);
    }

    // ------------------------------------------------------------------------
    // JavaBeans Accessors
    // ------------------------------------------------------------------------
    
    /** 
    * Returns the RER target record.
    */
    @XmlTransient public IReportExecutionRequestTarget getRerTarget()
    {
        // @XmlTransient keeps the target record and the test result out of the XML. Of these
        // fields, only rerId and the failure text are written as attributes.
        return rerTarget;
    }
    
    public void setRerTarget(IReportExecutionRequestTarget aRerTarget)
    {
        this.rerTarget = aRerTarget;
    }

    /** 
     * If the RER failed any tests (or failed to submit), testResult will be non-<code>null</code>.
     * However, if everything passed, it will be <code>null</code>.
     */
    @XmlTransient
    public RerPreSubmissionTestResult getTestResult()
    {
        return testResult;
    }

    public void setTestResult(RerPreSubmissionTestResult aTestResult)
    {
        this.testResult = aTestResult;
    }

    @XmlAttribute public Long getRerId()
    {
        return rerId;
    }
    
    public void setRerId(Long aRerId)
    {
        this.rerId = aRerId;
    }
    
    /**
     * Published under the attribute name launchFailureReasonText. A non-empty base reason wins,
     * and an empty string counts as absent. Otherwise the text is null when there is no test
     * result, or the test failures formatted in the system default locale. Because testResult is
     * transient, this attribute is how its failures reach the XML.
     */
    @XmlAttribute(name="launchFailureReasonText")
    @Override
    public String getFailureReason()
    {
        /**
         * If we've got a generic exception/error message, then return it.
         */
        if (super.getFailureReason() != null && 
            !super.getFailureReason().equals(""))
        {
            return super.getFailureReason();
        }
        else if (testResult == null)
        {
            // Reached when the base reason is null or empty and there is no test result, which
            // includes the case where every test passed.
            return null;
        }
        else
        {
            return testResult.prettyPrintFailureReasons(RclLocaleCache.getSystemDefaultLocale());
        }
    }

    /**
     * Get reference to the Cognos Gateway instance used for this report run.
     * Can be <code>null</code>.
     */
    public ICognosGateway getCognosGateway()
    {
        // Set only by the success constructor; this field has no setter.
        return cognosGateway;
    }

    /**
     * Get reference to the Cognos Dispatcher instance that is hosting
     * the IServiceProvider running the run.
     * Can be <code>null</code>.
     */
    public ICognosDispatcher getCognosDispatcher()
    {
        return cognosDispatcher;
    }
}
