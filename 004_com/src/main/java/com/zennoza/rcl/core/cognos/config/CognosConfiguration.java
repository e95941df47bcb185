/*
 * Exposes the inherited configuration's id, name, instances and routing algorithm through
 * overrides that only call the superclass. It also adds a routing-algorithm name property and
 * creates child instances of this package's CognosInstance type.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.ICognosRoutingAlgorithm;

import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Gives the XML type its own name, because the superclass has the same simple class name.
 */
@XmlRootElement
@XmlType(name = "databaseCognosConfiguration")
public class CognosConfiguration extends com.zennoza.rcl.crn.config.CognosConfiguration {

    public CognosConfiguration() {
        super();
    }

    public Long getId() {
        return super.getId();
    }

    public String getName() {
        return super.getName();
    }
    
    /**
     * Returns the fully qualified class name of the current algorithm; a null algorithm throws
     * NullPointerException.
     */
    public String getRoutingAlgorithmName() {
        return super.getRoutingAlgorithm().getClass().getCanonicalName();
    }
    
    public void setRoutingAlgorithmName(String aRoutingAlgorithm) {
        super.setRoutingAlgorithm(aRoutingAlgorithm);
    }

    public Set<ICognosInstance> getCognosInstances() {
        return super.getCognosInstances();
    }

    public ICognosRoutingAlgorithm getRoutingAlgorithm() {
        return super.getRoutingAlgorithm();
    }

    /**
     * The new instance gets this configuration as its parent before it joins the inherited
     * collection.
     */
    public ICognosInstance addCognosInstance(String aName) {
        final CognosInstance newInstance = new CognosInstance(this);
        newInstance.setName(aName);
        cognosInstances.add(newInstance);
        return newInstance;
    }
}
