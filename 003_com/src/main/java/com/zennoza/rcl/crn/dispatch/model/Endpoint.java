/*
 * Describes one dispatcher target by dispatcher URL, gateway URL and timeout. Equality is by value
 * over all three fields, so endpoints can be compared or used as hash keys.
 */
package com.zennoza.rcl.crn.dispatch.model;

import java.io.Serializable;

public class Endpoint implements Serializable
{
    private static final long serialVersionUID = 2L;

    private String dispatcherUrl;
    private String gatewayUrl;
    private int timeout;

    public String getDispatcherUrl()
    {
        return dispatcherUrl;
    }

    public void setDispatcherUrl(String aDispatcherUrl)
    {
        dispatcherUrl = aDispatcherUrl;
    }

    public String getGatewayUrl()
    {
        return gatewayUrl;
    }

    public void setGatewayUrl(String aGatewayUrl)
    {
        gatewayUrl = aGatewayUrl;
    }

    public int getTimeout()
    {
        return timeout;
    }

    public void setTimeout(int aTimeout)
    {
        timeout = aTimeout;
    }

    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Compares exact classes, so a subclass instance never equals a plain Endpoint.
        if (o == null || getClass() != o.getClass())
            return false;
        Endpoint endpoint = (Endpoint)o;
        if (timeout != endpoint.timeout)
            return false;
        // Two null URLs count as equal, but a null on only one side makes the endpoints differ.
        if (dispatcherUrl != null ? !dispatcherUrl.equals(endpoint.dispatcherUrl) : endpoint.dispatcherUrl != null)
            return false;
        return gatewayUrl != null ? gatewayUrl.equals(endpoint.gatewayUrl) : endpoint.gatewayUrl == null;
    }

    public int hashCode()
    {
        // Folds the same three fields that equals uses, with multiplier 31. With both URLs null
        // and timeout 30, the result goes 0, then 0, then 30.
        int result = dispatcherUrl != null ? dispatcherUrl.hashCode() : 0;
        result = 31 * result + (gatewayUrl != null ? gatewayUrl.hashCode() : 0);
        result = 31 * result + timeout;
        return result;
    }
}
