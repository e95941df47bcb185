/*
 * Wraps an Axis SOAP fault and reads its detail XML to report the message, severity, error code,
 * message strings and embedded error codes, with a plain-text dump in toString. Each accessor
 * parses the owner document of the first fault detail into dom4j again and logs it at debug level.
 * The readers fall back to empty results when parsing or lookup fails, so callers never get null
 * from them.
 */
package com.zennoza.rcl.crn.exceptions;

import com.zennoza.ftl.util.io.StreamToStringAdapter;
import com.zennoza.ftl.util.xml.DOMUtil;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.axis.AxisFault;
import org.apache.commons.collections.Closure;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Node;
import org.w3c.dom.Element;

public class ReportNetException extends RuntimeException
{
    private AxisFault exception = null;
    /**
     * Finds codes such as AB-CD-1234: one to three capitals, a hyphen, one to three capitals, a
     * hyphen and four digits.
     */
    private static final Pattern CrnErrorCodePattern = Pattern.compile("[A-Z]{1,3}-[A-Z]{1,3}-\\d{4}");

    private static final Log log = LogFactory.getLog(ReportNetException.class);

    /**
     * Wraps the specified crN exception in a ReportNetException
     */
    public ReportNetException(AxisFault aException)
    {
        super(aException);

        this.exception = aException;
    }

    /**
     * Map directly to the underlying cognos exception message
     */
    public String getMessage()
    {
        if (exception != null)
        {
            return exception.getMessage();
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns the severity of the cognos exception
     *
     * @return - the severity as a string, i.e. "ERROR"
     */
    public String getSeverity()
    {
        try
        {
            Document document = getDocument();
            String ret = "";
            if (document != null)
            {
                Node node = document.selectSingleNode("//ns1:severity|//severity");
                // When no severity node exists, calling getStringValue on null throws, and the
                // catch turns that into an empty string.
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
        if (exception != null)
        {
            Element[] faultDetails = exception.getFaultDetails();
            if (faultDetails != null && faultDetails.length >= 1)
            {
                ret = DOMUtil.toDom4jDocument(faultDetails[0].getOwnerDocument());
                // Logs the full document on every call, so each accessor that toString uses logs
                // it again.
                log.debug(ret.asXML());
            }
        }
        return ret;
    }

    /**
     * Returns the error code associated with this Cognos Exception
     */
    public String getErrorCode()
    {
        try
        {
            Document document = getDocument();
            String ret = "";
            if (document != null)
            {
                Node node = document.selectSingleNode("//ns1:errorCode|//errorCode");
                // Same rule as for severity: a missing node ends in an empty string, not null.
                ret = node.getStringValue();
            }
            return ret;
        }
        catch (Exception aEx)
        {
            return "";
        }
    }

    /**
     * Returns a list of all the error messages associated with cognos exception
     */
    public List getDetails()
    {
        final List ret = new ArrayList();
        try
        {
            Document document = getDocument();
            if (document != null)
            {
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
            // Returns the strings gathered before the failure.
            return ret;
        }
    }

    /**
     * Returns a list of all the cognos error codes associated with cognos exception
     */
    public List getCrnErrorCodes()
    {
        List ret = new ArrayList();
        List details = getDetails();
        for (Iterator iterator = details.iterator(); iterator.hasNext();)
        {
            String detail = (String) iterator.next();
            Matcher matcher = CrnErrorCodePattern.matcher(detail);
            // Only the first match in each message string is kept, so a string with two codes adds
            // one.
            if (matcher.find())
            {
                ret.add(matcher.group());
            }
        }
        return ret;
    }

    /**
     * Outputs this exception to a string
     */
    public String toString()
    {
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
     * Converts the specified fault to its string form
     */
    public static String convertToString(AxisFault aException)
    {
        ReportNetException ex = new ReportNetException(aException);
        // Builds a short-lived wrapper only to reuse the toString layout. A null argument gives
        // the labels with empty values and an empty code list.
        return ex.toString();
    }

}
