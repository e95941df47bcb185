/*
 * A named property with a value, label property and required flag, linked back to the RclUser that
 * created it through RclUser.createProperty.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.base.AbstractProperty;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Property
 */
@XmlRootElement
public class RclUserProperty extends AbstractProperty {
    /**
     * Set by RclUser.createProperty; it is null for properties built through either constructor
     * alone.
     */
    private RclUser rclUser;

    public RclUserProperty() {
    }

    public RclUserProperty(String aName, String aValue, String aLabelProperty, boolean aRequired) {
        super(aName, aValue, aLabelProperty, aRequired);
    }

    public RclUser getRclUser() {
        return rclUser;
    }

    public void setRclUser(RclUser aRclUser) {
        this.rclUser = aRclUser;
    }
}
