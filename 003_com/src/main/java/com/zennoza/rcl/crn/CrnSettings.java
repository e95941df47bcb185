package com.zennoza.rcl.crn;

import com.zennoza.rcl.crn.config.CognosInstanceReference;
import com.zennoza.rcl.crn.config.ICognosGateway;
import com.zennoza.rcl.crn.config.ICognosInstance;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Connection settings for a Cognos instance: the dispatcher URL, the gateway URL
 * and the web request timeout.
 */
public class CrnSettings
    implements Serializable
{
    /**
     * Serial version identifier for this class.
     */
    private static final long serialVersionUID = 2L;

    private static final Log log = LogFactory.getLog(CrnSettings.class);

    /**
     * The URL of the dispatcher service.
     */
    @XmlTransient
    private URL dispatcherUrl;

    /**
     * The URL of the ReportNet Gateway.
     */
    private URL gatewayUrl;

    /**
     * The web request timeout (in milliseconds). This is used to set the socket-level time out when
     * waiting for a web service response.
     */
    private final int timeout;

    /**
     * Reference to the CognosInstance record used in creating this instance, if one was in fact used.
     */
    private CognosInstanceReference cognosInstanceRef;

    /**
     * The default timeout is 20 minutes (1200000 millis).
     */
    public static final int DEFAULT_TIMEOUT = 1200000;

    /**
     * Constructs a <tt>CrnSettings</tt> from the given URL strings.
     *
     * @param aCognosInstanceRef This parameter is allowed to be null, but an instance constructed without
     *                           this will not be as useful for certain purposes.
     * @param aDispatcherUrl     the URL of the Java Dispatcher (aka &quot;MM_DPR&quot;)
     * @param aGatewayUrl        the URL of the ReportNet Gateway
     *
     * @throws IllegalArgumentException if <tt>aDispatcherUrl</tt> or <tt>aGatewayUrl</tt> is null
     * @throws RuntimeException       if either of <tt>aDispatcherUrl</tt> or <tt>aGatewayUrl</tt> is
     *                                not a valid URL String
     */
    public CrnSettings(CognosInstanceReference aCognosInstanceRef, String aDispatcherUrl, String aGatewayUrl)
    {
        // Null is rejected with IllegalArgumentException before parsing, so it is reported
        // separately from a malformed URL.
        Validate.notNull(aDispatcherUrl, "aDispatcherUrl cannot be null");
        Validate.notNull(aGatewayUrl, "aGatewayUrl cannot be null");

        try {
            cognosInstanceRef = aCognosInstanceRef;
            dispatcherUrl = new URL(aDispatcherUrl);
            gatewayUrl = new URL(aGatewayUrl);
            // The timeout is final, so every constructor path that completes must assign it; the
            // catch block rethrows, which satisfies that rule.
            timeout = DEFAULT_TIMEOUT;
        } catch (MalformedURLException e) {
            log.error("exception occurred [" + e.getMessage() + "], dispactherUrl = [" + aDispatcherUrl +
                "], gatewayUrl = [" + aGatewayUrl + "]", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Package-private no-argument constructor.
     */
    CrnSettings()
    {
        // Both URLs and the instance reference stay null. Until they are set, the URL-based
        // getters throw NullPointerException.
        timeout = DEFAULT_TIMEOUT;
    }

    /**
     * Constructs a <tt>CrnSettings</tt> from the given URL strings, using a transient
     * Cognos instance reference.
     *
     * @param aDispatcherUrl the URL of the Java Dispatcher (aka &quot;MM_DPR&quot;)
     * @param aGatewayUrl    the URL of the ReportNet Gateway
     *
     * @throws RuntimeException       if either of <tt>aDispatcherUrl</tt> or <tt>aGatewayUrl</tt> is
     *                                not a valid URL String
     */
    public CrnSettings(String aDispatcherUrl, String aGatewayUrl)
    {
        this(CognosInstanceReference.createTransientReference(aDispatcherUrl, aGatewayUrl),
            aDispatcherUrl, aGatewayUrl);
    }


    /**
     * Initializes a <tt>CrnSettings</tt> based on the given <tt>URL</tt>s and the default timeout.
     *
     * @param aDispatcherUrl the URL of the Java Dispatcher (aka &quot;MM_DPR&quot;)
     * @param aGatewayUrl    the URL of the Cognos Gateway
     */
    public CrnSettings(URL aDispatcherUrl, URL aGatewayUrl)
        throws NullPointerException
    {
        this(aDispatcherUrl, aGatewayUrl, DEFAULT_TIMEOUT);
    }

    /**
     * Initializes a <tt>CrnSettings</tt> based on the given <tt>URL</tt>s and a timeout
     * value (in milliseconds).
     *
     * @param aDispatcherUrl the URL of the Java Dispatcher (aka &quot;MM_DPR&quot;)
     * @param aGatewayUrl    the URL of the ReportNet Gateway
     * @param aTimeout       the timeout for web service calls in milliseconds
     *
     * @throws NullPointerException if <tt>aDispatcherUrl</tt> or <tt>aGatewayUrl</tt> is <tt>null</tt>
     */
    public CrnSettings(URL aDispatcherUrl, URL aGatewayUrl, int aTimeout)
        throws IllegalArgumentException
    {
        // The timeout is not checked, so zero or negative values are stored unchanged.
        timeout = aTimeout;
        dispatcherUrl = aDispatcherUrl;
        gatewayUrl = aGatewayUrl;
        
        cognosInstanceRef = CognosInstanceReference.createTransientReference(aDispatcherUrl.toExternalForm(),
            aGatewayUrl.toExternalForm());
        validateCurrentState();
    }

    /**
     * Get the cookie domain associated with the current gateway URL.
     * @return the cookie domain of the gateway matching the gateway URL
     * @throws IllegalStateException if no gateway with the gateway URL is found
     */
    public String getGatewayCookieDomain()
    {
        // Requires a non-null instance reference that resolves to an ICognosInstance.
        final ICognosInstance inst = cognosInstanceRef.getResolvedObject();
        final ICognosGateway gateway = inst.getGatewayByUrl(gatewayUrl);
        if (gateway == null) 
        {
            throw new IllegalStateException("illegal state - CrnSettings failed to find an ICognosGateway with a URL of [" +
                gatewayUrl + "], cognosInstanceRef [" + cognosInstanceRef + "]");
        }
        return gateway.getCookieDomain();
    }

    /**
     * Utility method for constructing a CrnSettings when only String representations of the URLs
     * are available.
     *
     * @param aDispatcherUrl
     * @param aGatewayUrl
     *
     * @return a new <tt>CrnSettings</tt> built from the values provided
     *
     * @throws RuntimeException       if either of <tt>aDispatcherUrl</tt> or <tt>aGatewayUrl</tt> is
     *                                null or not a valid URL String
     */
    public static CrnSettings createFromUrlString(String aDispatcherUrl, String aGatewayUrl)
    {
        // A null string also ends up as a RuntimeException, because new URL(null) throws
        // MalformedURLException.
        try {
            return new CrnSettings(new URL(aDispatcherUrl),
                new URL(aGatewayUrl));
        } catch (MalformedURLException e) {
            log.error("exception occurred [" + e.getMessage() + "]", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Validates the current state of this object. Ensures both URLs are set.
     * @throws IllegalArgumentException if the current state is not valid.
     */
    private void validateCurrentState()
    {
        Validate.notNull(dispatcherUrl, "dispatcher URL can not be null");
        Validate.notNull(gatewayUrl,  "gateway URL can not be null");
    }
    
    /**
     * Get the dispatcherUrl.
     * @return Returns the dispatcherUrl.
     */
    @XmlAttribute
    public String getDispatcherUrlAsString()
    {
        return dispatcherUrl != null ? dispatcherUrl.toExternalForm() : null;
    }

    /**
     * Set the dispatcherUrl.
     *
     * @param aUrlValue The dispatcherUrl to set.
     */
    public void setDispatcherUrlAsString( String aUrlValue )
    {
        try {
            // Only the URL changes; the instance reference keeps whatever it was built from.
            dispatcherUrl = new URL(aUrlValue);
        } catch (MalformedURLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Get the dispatcherUrl.
     * @return Returns the dispatcherUrl.
     */
    public URL getDispatcherUrl()
    {
        return dispatcherUrl;
    }

    /**
     * Get the timeout.
     * @return Returns the timeout.
     */
    @XmlAttribute
    public int getTimeout()
    {
        return timeout;
    }

    /**
     * Get the gatewayUrl.
     * @return Returns the gatewayUrl.
     */
    public URL getGatewayUrl()
    {
        return gatewayUrl;
    }

    /**
     * @return the path portion of the gateway URL
     */
    public String getGatewayPath()
    {
        return gatewayUrl.getPath();
    }

    /**
     *
     * @return the host portion of the dispatcher url
     */
    public String getDispatcherHost()
    {
        return dispatcherUrl.getHost();
    }


    /**
     * Takes the text between the first and second slash of the path. For example,
     * /ctx/servlet/dispatch gives ctx; a path with fewer than two slashes, such as /ctx, gives
     * null.
     */
    public String getDispatcherContext()
    {
        final String path = dispatcherUrl.getPath();
    	return StringUtils.substringBetween(path, "/", "/");
    }

    public String getGatewayContext()
    {
        final String path = gatewayUrl.getPath();
        return StringUtils.substringBetween(path, "/", "/");
    }

    /**
     * Returns the base URL for the Cognos instance related to the dispatcher URL.
     * @return the dispatcher URL up to and including its context, or null if the dispatcher
     *         URL has no context
     */
    public String getDispatcherBaseUrl()
    {
        final String rawEndpoint = dispatcherUrl.toExternalForm();
        final String context = getDispatcherContext();
        if (context == null) {
            return null;
        }
        return rawEndpoint.substring(0, rawEndpoint.indexOf("/" + context + "/") + ("/" + context).length());
    }

    /**
     * Returns the base URL for the Cognos instance related to the gateway URL.
     * @return the gateway URL up to and including its context, or null if the gateway URL has no
     *         context
     */
    public String getGatewayBaseUrl()
    {
        final String rawEndpoint = gatewayUrl.toExternalForm();
        final String crnContext = getGatewayContext();
        // This follows the same rule as getDispatcherBaseUrl, but for the gateway URL.
        if (crnContext == null) {
            return null;
        }
        return rawEndpoint.substring(0, rawEndpoint.indexOf("/" + crnContext + "/") + ("/" + crnContext).length());
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        return "CrnSettings{" +
            "dispatcherUrl=" + dispatcherUrl +
            ", gatewayUrl=" + gatewayUrl +
            '}';
    }

    public String getGatewayUrlAsString()
    {
        return gatewayUrl != null ? gatewayUrl.toExternalForm() : null;
    }

    /**
     * The reference to the CognosInstance used by these settings.
     * @return the Cognos instance reference, may be null
     */
    public CognosInstanceReference getCognosInstanceRef()
    {
        return cognosInstanceRef;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object anObject)
    {
        if (this == anObject) return true;
        if (anObject == null || getClass() != anObject.getClass()) return false;

        final CrnSettings that = (CrnSettings) anObject;

        if (timeout != that.timeout) return false;
        // URLs are compared by their external form; URL.equals can resolve host names over the
        // network.
        if (!urlEquals(dispatcherUrl, that.dispatcherUrl)) return false;
        if (!urlEquals(gatewayUrl, that.gatewayUrl)) return false;
        return cognosInstanceRef != null ? cognosInstanceRef.equals(that.cognosInstanceRef) : that.cognosInstanceRef == null;
    }

    private boolean urlEquals(URL aLhs, URL aRhs)
    {
        // A null URL maps to an empty string, so two null URLs compare as equal.
        final String lhs = aLhs != null ? aLhs.toExternalForm() : "";
        final String rhs = aRhs != null ? aRhs.toExternalForm() : "";
        return lhs.equals(rhs);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
        // Uses the same external forms as equals, so equal objects get equal hash codes.
        int result = dispatcherUrl != null ? dispatcherUrl.toExternalForm().hashCode() : 0;
        result = 31 * result + (gatewayUrl != null ? gatewayUrl.toExternalForm().hashCode() : 0);
        result = 31 * result + timeout;
        result = 31 * result + (cognosInstanceRef != null ? cognosInstanceRef.hashCode() : 0);
        return result;
    }


    private void readObject(ObjectInputStream aStream)
        throws IOException, ClassNotFoundException
    {
       // Java serialization still writes dispatcherUrl, because @XmlTransient affects only JAXB;
       // this call restores it and the final timeout.
       aStream.defaultReadObject();
       // constructors are not run on deserialization, so validate here
       validateCurrentState();
    }
}
