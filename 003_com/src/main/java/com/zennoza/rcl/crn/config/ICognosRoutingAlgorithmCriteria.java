package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.IPropertySet;

/**
 * holds context information for the DefaultRoutingAlgorithm to recommend
 * a cognos instance to use the service with.
 */
public interface ICognosRoutingAlgorithmCriteria {

    /**
     * The default algorithm reads "user.credentials" from here and tolerates null.
     */
    IPropertySet getProperties();

    void setProperties(IPropertySet aProperties);

    ICognosRoutingAlgorithmCriteria addProperty(String aName, Object aValue);
}
