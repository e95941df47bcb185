/*
 * Carries criteria for a routing algorithm as named properties in a set called
 * "routing-algorithm-properties". addProperty stores into the current set and returns this for
 * chaining; setProperties replaces the set that later calls use.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.DefaultPropertySet;
import com.zennoza.ftl.util.IPropertySet;

public class CognosRoutingAlgorithmContext implements ICognosRoutingAlgorithmCriteria {

  private IPropertySet properties = new DefaultPropertySet("routing-algorithm-properties");

  public IPropertySet getProperties() {
    return properties;
  }

  public void setProperties(IPropertySet aProperties) {
    this.properties = aProperties;
  }

  public ICognosRoutingAlgorithmCriteria addProperty(String aPropertyName, Object aPropertyValue) {
    properties.addObjectProperty(aPropertyName, aPropertyValue);
    return this;
  }
}
