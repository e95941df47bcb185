/*
 * Wraps an Axis SOAP fault and reads its detail XML to expose the message, severity, error code,
 * message strings and the error codes found inside those strings. Nothing is cached: each accessor
 * rebuilds a dom4j document from the owner document of the first fault detail element. The retry,
 * upgrade and wait-retry checks compare the extracted codes with lists from RclEnvironment.
 * Another check looks in the biBusHeader SOAP header for a recoverable CAM error code. The XML
 * readers catch any exception and return an empty string or whatever they collected so far.
 */
package com.zennoza.rcl.crn.exceptions;

import com.zennoza.ftl.util.io.StreamToStringAdapter;
import com.zennoza.ftl.util.xml.DOMUtil;
import com.zennoza.rcl.RclEnvironment;
import com.zalvaza.cogfusion.IBiBusHeader;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion._IFusionObject;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.AxisFault;
import org.apache.axis.message.SOAPHeaderElement;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;
import org.w3c.dom.Element;

public class CognosWrappedException extends RuntimeException
{
    private static final Log log = LogFactory.getLog(CognosWrappedException.class);

    private AxisFault axisFault = null;
    /**
     * Matches two groups of one to three capital letters and then four digits, joined by hyphens,
     * such as AB-CD-1234. The match can sit anywhere inside a message string.
     */
    private static final Pattern CrnErrorCodePattern = Pattern.compile("[A-Z]{1,3}-[A-Z]{1,3}-\\d{4}");

    public CognosWrappedException(AxisFault aAxisFault)
    {
        super(aAxisFault);
        axisFault = aAxisFault;
    }

    public String getMessage()
    {
        if (axisFault != null)
        {
            return axisFault.getMessage();
        }
        return "";
    }

    /**
     * Returns the known custom message for this exception based on the error code
     */
    public String getCustomMessage()
    {
        if (axisFault != null)
        {
            // Looks up a known message for the code parsed from the detail XML; the mapping itself
            // lives in AxisFaultParseUtil.
            return AxisFaultParseUtil.getKnownErrorMessage(getErrorCode());
        }
        return "";
    }

    public String getSeverity()
    {
        try
        {
            Document document = getDocument();
            String ret = "";
            if (document != null)
            {
                // Takes the first severity node in document order, with or without the ns1 prefix.
                // If none exists, getStringValue on null throws and the catch returns an empty
                // string.
                Node node = document.selectSingleNode("//ns1:severity|//severity");
                ret = node.getStringValue();
            }
            return ret;
        }
        catch (Exception aEx)
        {
            return "";
        }
    }

    private Document getDocument()
    {
        Document ret = null;
        if (axisFault != null)
        {
            Element[] faultDetails = axisFault.getFaultDetails();
            if (faultDetails != null && faultDetails.length >= 1)
            {
                // Converts the whole owner document, not just the first detail element, so the
                // XPath searches can match nodes anywhere in it.
                ret = DOMUtil.toDom4jDocument(faultDetails[0].getOwnerDocument());
            }
        }
        return ret;
    }

    public String getErrorCode()
    {
        try
        {
            Document document = getDocument();
            String ret = "";
            if (document != null)
            {
                Node node = document.selectSingleNode("//ns1:errorCode|//errorCode");
                ret = node.getStringValue();
            }
            return ret;
        }
        catch (Exception aEx)
        {
            return "";
        }
    }

    public List getDetails()
    {
        final List ret = new ArrayList();
        try
        {
            Document document = getDocument();
            if (document != null)
            {
                // Collects the text of every messageString node in document order; these strings
                // are the only input to getCrnErrorCodes.
                List list = document.selectNodes("//ns1:messageString|//messageString");
                CollectionUtils.forAllDo(list, new Closure()
                {
                    public void execute(Object aInput)
                    {
                        Node node = (Node) aInput;
                        ret.add(node.getStringValue());
                    }
                });
            }
            return ret;
        }
        catch (Exception aEx)
        {
            // A failure returns what was collected up to that point, which may be an empty list.
            return ret;
        }
    }

    public boolean containsDefaultErrorHandlerRetryCode()
    {
        if (axisFault != null)
        {
            // One shared code is enough to return true. For example, extracted codes [AB-CD-0001]
            // and retry codes [AB-CD-0001, XY-ZZ-0002] give true.
            List retryErrorCodes = Arrays.asList(RclEnvironment.getRerDefaultErrorHandlerRetryCodes());
            List crnErrorCodes = getCrnErrorCodes();

            log.debug(
                    "*** CRN exception occurred, examining error codes to see if we should retry" + "\n\n\tError codes : [" + crnErrorCodes +
                    "]" + "\n\tRetry Error Codes : [" + retryErrorCodes + "]" + "\n\n...");

            if (CollectionUtils.containsAny(crnErrorCodes, retryErrorCodes))
            {
                return true;
            }
        }
        return false;
    }

    public boolean containsDefaultErrorHandlerUpgradeCode()
    {
        if (axisFault != null)
        {
            // Same test as the retry check, run against the configured upgrade codes.
            List upgradeCode = Arrays.asList(RclEnvironment.getRerDefaultErrorHandlerUpgradeCode());
            List crnErrorCodes = getCrnErrorCodes();
            log.debug(
                    "*** CRN exception occurred, examining error codes to see if we should upgrade" + "\n\n\tError codes : [" + crnErrorCodes +
                    "]" + "\n\tUpgrade Error Codes : [" + upgradeCode + "]" + "\n\n...");

            if (CollectionUtils.containsAny(crnErrorCodes, upgradeCode))
            {
                return true;
            }
        }
        return false;
    }


    public boolean containsWaitRetryErrorCode()
    {
        if (axisFault != null)
        {
            List waitRetryCodes = Arrays.asList(RclEnvironment.getRerWaitRetryCodes());
            List crnErrorCodes = getCrnErrorCodes();
            // Unlike the retry and upgrade checks, a match here is logged at info level.
            if (CollectionUtils.containsAny(crnErrorCodes, waitRetryCodes))
            {
                log.info(
                        "*** cognos exception with error codes [" + crnErrorCodes + "], has one or matches against wait retry codes [" +
                        waitRetryCodes + "]");
                return true;
            }
        }
        return false;
    }

    public boolean containsTargetObjectNotFoundCode()
    {
        // Needs no null check: without a fault, getDocument yields null, the code list is empty
        // and the result is false.
        return getCrnErrorCodes().contains("CM-REQ-4218");
    }

    private boolean isCamAuthUserRecoverableException(IBiBusHeader aBiBusHeader)
    {
        // Each step of the chain is null-checked, so a header with no CAM data or no CAM exception
        // counts as not recoverable.
        return aBiBusHeader != null && aBiBusHeader.getCAM() != null && aBiBusHeader.getCAM().getException() != null && isRecoverableError(
                aBiBusHeader.getCAM().getException().getErrorCodeString());
    }

    private boolean isRecoverableError(String anError)
    {
        List recoverableErrors = RclEnvironment.getRecoverableErrors();
        // A null list from the environment means no error is recoverable.
        return recoverableErrors != null && recoverableErrors.contains(anError);
    }

    private SOAPHeaderElement getBiBusHeader(AxisFault anAxisFault)
    {
        if (anAxisFault == null)
        {
            return null;
        }
        ArrayList headers = anAxisFault.getHeaders();
        // Returns the first header that is a SOAPHeaderElement named biBusHeader, or null when
        // none matches.
        return (SOAPHeaderElement)CollectionUtils.find(headers, new Predicate()
        {
            public boolean evaluate(Object anObject)
            {
                return anObject instanceof SOAPHeaderElement && "biBusHeader".equals(((SOAPHeaderElement) anObject).getName());
            }
        });
    }

    /**
     * Checks whether the biBusHeader of the fault carries a CAM exception whose error code
     * is configured as a recoverable error
     */
    public boolean isCamAuthUserRecoverableException(ICognosSession aCognosSession)
    {
        if (axisFault == null)
        {
            return false;
        }
        SOAPHeaderElement soapHeader = getBiBusHeader(axisFault);
        if (soapHeader != null && soapHeader.getObjectValue() != null)
        {
            IBiBusHeader biBusHeader;
            // The header's object value is used directly when it already implements IBiBusHeader.
            // Otherwise the session's factory builds a header from it, and that is the session
            // argument's only use.
            if (soapHeader.getObjectValue() instanceof IBiBusHeader)
            {
                biBusHeader = (IBiBusHeader)soapHeader.getObjectValue();
            }
            else
            {
                biBusHeader = (IBiBusHeader)((_IFusionObject)aCognosSession.getFactory().newBiBusHeader())._newInstance(soapHeader.getObjectValue());
            }
            return isCamAuthUserRecoverableException(biBusHeader);
        }
        return false;
    }

    public List getCrnErrorCodes()
    {
        List ret = new ArrayList();
        List details = getDetails();
        for (Iterator iterator = details.iterator(); iterator.hasNext();)
        {
            String detail = (String) iterator.next();
            Matcher matcher = CrnErrorCodePattern.matcher(detail);
            // Only the first code in each message string is kept. A string with two codes adds
            // one, and a string with none adds nothing.
            if (matcher.find())
            {
                ret.add(matcher.group());
            }
        }
        return ret;
    }

    public AxisFault getRawCrnException()
    {
        // The cause is the same fault the constructor received, so this returns the same value as
        // getAxisFault.
        return (AxisFault)getCause();
    }

    public AxisFault getAxisFault()
    {
        return axisFault;
    }

    public String toString()
    {
        // Each getter below parses the detail XML again, so one string builds the document several
        // times.
        StreamToStringAdapter streamToStringAdapter = new StreamToStringAdapter();
        PrintStream out = streamToStringAdapter.getPrintStream();

        out.println("Message:" + getMessage());
        out.println("Severity:" + getSeverity());
        out.println("ErrorCode:" + getErrorCode());
        out.println("Details:");
        List details = getDetails();
        for (Iterator iterator = details.iterator(); iterator.hasNext();)
        {
            out.println(iterator.next());
        }
        out.println("CrnErrorCodes: " + getCrnErrorCodes());

        return streamToStringAdapter.toString();
    }

    /**
     * Wraps the specified throwable, or its cause, in a CognosWrappedException when it is an AxisFault
     */
    public static CognosWrappedException createWrappedException(Throwable aThrowable)
    {
        // Checked first so an existing wrapper, including a subclass, is returned as it is rather
        // than wrapped twice.
        if (aThrowable instanceof CognosWrappedException)
        {
            return (CognosWrappedException)aThrowable;
        }

        if (aThrowable == null)
        {
            return null;
        }

        if (aThrowable instanceof AxisFault)
        {
            return new CognosWrappedException((AxisFault)aThrowable);
        }

        // Only one level of cause is examined. A fault nested deeper, or no fault at all, gives
        // null.
        if (aThrowable.getCause() instanceof AxisFault)
        {
            return new CognosWrappedException((AxisFault)aThrowable.getCause());
        }
        return null;
    }
}
