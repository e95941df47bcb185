/*
 * Groups dispatcher configurations in a serializable bean: one single configuration, a list of
 * configurations and a dispatcher policy class name, each kept as an independent field.
 */
package com.zennoza.rcl.crn.dispatch.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DispatcherRegistry implements Serializable
{
    static final long serialVersionUID = 1L;

    private DispatcherConfiguration configuration;
    /**
     * Starts empty so addConfiguration can append at once. setConfigurationList swaps in the
     * caller's list, and a null there makes later addConfiguration calls throw
     * NullPointerException.
     */
    private List<DispatcherConfiguration> configurationList = new ArrayList<DispatcherConfiguration>();
    private String dispatcherPolicyClassName;

    public DispatcherConfiguration getConfiguration()
    {
        return configuration;
    }

    public void setConfiguration(DispatcherConfiguration aConfiguration)
    {
        configuration = aConfiguration;
    }

    public List<DispatcherConfiguration> getConfigurationList()
    {
        // Returns the field itself, so callers edit the registry's own list.
        return configurationList;
    }

    public void setConfigurationList(List<DispatcherConfiguration> aConfigurationList)
    {
        configurationList = aConfigurationList;
    }

    public String getDispatcherPolicyClassName()
    {
        return dispatcherPolicyClassName;
    }

    public void setDispatcherPolicyClassName(String aDispatcherPolicyClassName)
    {
        dispatcherPolicyClassName = aDispatcherPolicyClassName;
    }

    public void addConfiguration(DispatcherConfiguration aCfg)
    {
        configurationList.add(aCfg);
    }
}
