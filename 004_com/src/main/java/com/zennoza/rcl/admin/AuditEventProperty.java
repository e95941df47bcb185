/*
 * Property type owned by an AuditEvent: it carries the base name, value, label and required flag,
 * plus a reference to the owning event.
 */
package com.zennoza.rcl.admin;

import com.zennoza.rcl.base.AbstractProperty;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AuditEventProperty extends AbstractProperty {
    private AuditEvent auditEvent;

    /**
     * Leaves auditEvent null; JAXB needs a no-arg constructor to create instances.
     */
    public AuditEventProperty() {
        super();
    }

    public AuditEventProperty(AuditEvent aEvent, String aName, String aValue, String aLabelProperty, boolean aRequired) {
        super(aName, aValue, aLabelProperty, aRequired);
        auditEvent = aEvent;
    }

	public AuditEvent getAuditEvent() {
        return auditEvent;
    }

    public void setAuditEvent(AuditEvent aAuditEvent) {
        this.auditEvent = aAuditEvent;
    }
}
