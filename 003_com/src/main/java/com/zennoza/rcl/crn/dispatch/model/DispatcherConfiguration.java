/*
 * Holds the settings for one dispatcher as a serializable bean: a credential, a primary endpoint,
 * a policy class name, an endpoint name and a list of further endpoints. Values are only stored
 * and returned, and nothing here checks or combines them.
 */
package com.zennoza.rcl.crn.dispatch.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DispatcherConfiguration implements Serializable
{
    static final long serialVersionUID = 2L;

    private Credential credential;
    private Endpoint endpoint;
    private String policyClassName;
    private String namedEndPoint;
    /**
     * Starts empty rather than null so addEndpoint works on a new instance. setEndPoints replaces
     * this reference, so later addEndpoint calls append to the caller's list, and a null there
     * makes them throw NullPointerException.
     */
    private List<Endpoint> endpoints = new ArrayList<Endpoint>();
    
    public DispatcherConfiguration()
    {
    }

    public void addEndpoint(Endpoint anEndpoint)
    {
        endpoints.add(anEndpoint);
    }

    public Credential getCredential()
    {
        return credential;
    }

    public void setCredential(Credential aCredential)
    {
        credential = aCredential;
    }

    public Endpoint getEndpoint()
    {
        return endpoint;
    }

    public void setEndpoint(Endpoint aEndpoint)
    {
        endpoint = aEndpoint;
    }

    public String getPolicyClassName()
    {
        return policyClassName;
    }

    public void setPolicyClassName(String aPolicyClassName)
    {
        policyClassName = aPolicyClassName;
    }

    public String getNamedEndPoint()
    {
        return namedEndPoint;
    }

    public void setNamedEndPoint(String aNamedEndPoint)
    {
        namedEndPoint = aNamedEndPoint;
    }

    public List<Endpoint> getEndPoints()
    {
        // Returns the live list, so changes made by callers show up here.
        return endpoints;
    }

    public void setEndPoints(List<Endpoint> aEndPoints)
    {
        endpoints = aEndPoints;
    }
}
