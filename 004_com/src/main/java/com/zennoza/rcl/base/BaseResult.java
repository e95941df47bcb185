package com.zennoza.rcl.base;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Simple object that allows for a method call to indicate if it was successful or not.
 */
@XmlRootElement
public abstract class BaseResult implements Serializable
{
    private static final Log log = LogFactory.getLog(BaseResult.class);
    
    private boolean succeeded;
    private String failureReason;
    private int failureReasonCode;
    private Throwable exception;

    public static class FailureCode
    {
        /**
         * Must stay declared above the constants. Static fields initialise in textual order, and
         * the constants take 100, 101 and 102 from this counter.
         */
        private static int nextBaseId = 100;

        public static final int EXCEPTION_OCCURRED = nextBaseId++;
        public static final int PERMISSION_DENIED  = nextBaseId++;
        public static final int OBJECT_NOT_FOUND   = nextBaseId++;

        /**
         * Returns the next unused id, 103 with the three codes above, so further codes can start
         * past the built-in ones.
         */
        protected static int getMaxId()
        {
            return nextBaseId;
        }
    }

    public BaseResult(String aFailureReason, int aFailureReasonCode)
    {
        setFailed(aFailureReason, aFailureReasonCode);
    }

    public BaseResult()
    {
        // Only this constructor yields success, with an empty reason and code 0. None of the
        // methods here sets succeeded back to true.
        this.succeeded         = true;
        this.failureReason     = "";
        this.failureReasonCode = 0;
        this.exception         = null;
    }

    public BaseResult(Throwable anException, String aFailureReason)
    {
        setException(anException, aFailureReason);
    }

    public BaseResult(Throwable anException)
    {
        // Throws NullPointerException for a null exception. A null message gives the reason
        // "exception occurred [null]".
        this(anException, "exception occurred [" + anException.getMessage() + "]");
    }

    public boolean succeeded()
    {
        return succeeded;
    }

    public boolean isSuccess()
    {
        return succeeded();
    }

    public boolean failed()
    {
        return ! succeeded();
    }

    public boolean isFailed()
    {
        return failed();
    }

    @XmlAttribute(name="failureReasonText")
    public String getFailureReason()
    {
        return failureReason;
    }

    @XmlAttribute
    public int getFailureReasonCode()
    {
        return failureReasonCode;
    }

    /**
     * Sets the reason why this result failed.
     *
     * @param aFailureReason the reason why this result is failing
     */
    void setFailureReason(String aFailureReason)
    {
        failureReason = aFailureReason;
    }

    /**
     * Sets the reason code why this result failed.
     *
     * @param aFailureReasonCode the reason code why this result is failing
     */
    void setFailureReasonCode(int aFailureReasonCode)
    {
        failureReasonCode = aFailureReasonCode;
    }

    /**
     * Retrieves an exception message (if any) for this BaseResult.
     */
    @XmlTransient
    public String getCause()
    {
        // Stays empty when no exception is held. The direct cause's message wins over the
        // exception's own, and either may be null.
        String result = "";

        if (exception != null)
        {
            Throwable cause = exception.getCause();
            if (cause == null)
            {
                result = exception.getMessage();
            }
            else
            {
                result = cause.getMessage();
            }
        }

        return result;
    }

    /**
     * Set exception information for this object.  When an exception is available, it also indicates
     * a failed result, so the 'succeeded' flag is modified and other information updated for reporting
     * reasons.  The failure reason code is set to <code>FailureCode.EXCEPTION_OCCURRED</code>
     * @param aThrowable Exception information thats details the problem.
     */
    public void setException(Throwable aThrowable)
    {
        // The empty reason makes getFailureReasonOrCause fall back to the exception message.
        setException(aThrowable,"");
    }

    /**
     * Set exception information for this object.  When an exception is available, it also indicates
     * a failed result, so the 'succeeded' flag is modified and other information updated for reporting
     * reasons.  The failure reason code is set to <code>FailureCode.EXCEPTION_OCCURRED</code>
     * @param aThrowable Exception information thats details the problem.
     * @param aFailureReason A meaningful/human readable message for the failure.
     */
    public void setException( Throwable aThrowable, String aFailureReason )
    {
        this.exception = aThrowable;
        // The code is always EXCEPTION_OCCURRED, whatever code was set before.
        setFailed(aFailureReason, FailureCode.EXCEPTION_OCCURRED);
    }

    /**
     * Mark this object as being in a failed state.
     *
     * @param aFailureReason the reason why this result is marked as failed
     * @param aFailureCode   the reason code why this result is marked as failed
     */
    public void setFailed(String aFailureReason, int aFailureCode)
    {
        // Does not clear a stored exception, so ensureSucceeded still rethrows it.
        succeeded         = false;
        failureReason     = aFailureReason;
        failureReasonCode = aFailureCode;
    }

    /**
     * Utility method to assist with pre/post-conditions in a result-based system.
     */
    protected void ensureSucceeded()
    {
        if(! succeeded())
        {
            // A stored exception is logged and rethrown wrapped in RuntimeException; otherwise the
            // failure reason goes into IllegalResultStateException.
            if( exception != null )
            {
                log.error("exception occurred [" + exception.getMessage() + "]", exception);

                throw new RuntimeException(exception);
            }
            else
            {
                throw new IllegalResultStateException("this result didn't succeed [" + failureReason + "]" + toString());
            }
        }
    }

    /**
     * Utility method to assist with pre/post-conditions in a result-based system.
     */
    protected void ensureFailed()
    {
        if ( succeeded() )
        {
            throw new IllegalResultStateException( toString() );
        }
    }

    /**
     * Returns the failure reason or causes detailing what goes wrong for such failure result.
     * Handy for logging, reporting, etc.
     * @see #getFailureReason()
     * @see #getCause()
     * @return failure reason or causes (if any failure).  [0-m] chars.
     */
    @XmlTransient
    public String getFailureReasonOrCause()
    {
        String result = getFailureReason();

        // A null or empty reason falls back to getCause, which returns an empty string when no
        // exception is held.
        if( result == null || result.length() == 0)
        {
            result = getCause();
        }
        
        return result;
    }

    @XmlTransient
    public Throwable getException()
    {
        return exception;
    }
}
