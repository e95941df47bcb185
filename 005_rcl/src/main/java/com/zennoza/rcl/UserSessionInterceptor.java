package com.zennoza.rcl;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.headers.Header;
import org.apache.cxf.interceptor.Fault;
import org.w3c.dom.Element;

/**
 * Retrieve the ws security header and place it in a thread local.
 */
public class UserSessionInterceptor extends AbstractSoapInterceptor
{  
    /**
     * Logger.
     */
    private static final Log log = LogFactory.getLog(UserSessionInterceptor.class);

    /**
     * Default constructor.
     * @param aPhase name of the phase for the interceptor in the interceptor chain
     */
    public UserSessionInterceptor(String aPhase) {
        // The caller picks the phase, which fixes where this interceptor runs in the chain.
        super(aPhase);
    }

    @Override
    public void handleMessage(SoapMessage aSoapMessage) throws Fault
    {
        //need to obtain web services security header
        QName qName = new QName("http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd", "Security");
        // Messages without a WS-Security Security header pass through unchanged.
        if (aSoapMessage.hasHeader(qName)) {
            Header securityHeader = aSoapMessage.getHeader(qName);
            // The cast assumes the header was read as a DOM element; any other header object fails
            // with ClassCastException.
            Element element = (Element) securityHeader.getObject();
            element.toString();
            ThreadLocal sessionRef = new ThreadLocal();
            sessionRef.set(element);
        }
    }
}
