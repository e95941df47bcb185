/*
 * Serializable record of one Cognos instance as probed at login: the routing decision used to
 * reach it, the namespaces it returned and whether it counts as reachable. LoginPromptAction fills
 * it and LoginPromptForm turns a list of these into JavaScript.
 */
package com.zennoza.rcl.web.security;

import com.zennoza.rcl.crn.CrnNamespace;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlTransient;

public class CognosInstanceWithNamespaceInfoBean implements Serializable
{

    /**
     * LoginPromptAction sets this true only when at least one namespace came back, and false when
     * the probe failed.
     */
    private boolean isAccessible;

    private ICognosRoutingDecision cognosRoutingDecision;

    private List<CrnNamespace> namespaces;

    public CognosInstanceWithNamespaceInfoBean(boolean aAccessible,
                                               ICognosRoutingDecision aCognosRoutingDecision,
                                               List<CrnNamespace> aNamespaces)
    {
        isAccessible = aAccessible;
        cognosRoutingDecision = aCognosRoutingDecision;
        namespaces = aNamespaces;
    }

    public boolean isAccessible()
    {
        return isAccessible;
    }

    public void setAccessible(boolean aAccessible)
    {
        isAccessible = aAccessible;
    }

    /**
     * Left out of JAXB XML binding, so only the accessibility flag and the namespaces appear in
     * XML output.
     */
    @XmlTransient
    public ICognosRoutingDecision getCognosRoutingDecision()
    {
        return cognosRoutingDecision;
    }

    public void setCognosRoutingDecision(ICognosRoutingDecision aCognosRoutingDecision)
    {
        cognosRoutingDecision = aCognosRoutingDecision;
    }

    public List<CrnNamespace> getNamespaces()
    {
        return namespaces;
    }

    public void setNamespaces(List<CrnNamespace> aNamespaces)
    {
        namespaces = aNamespaces;
    }
}
