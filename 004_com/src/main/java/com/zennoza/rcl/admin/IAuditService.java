/*
 * Contract for recording audit events: the createAuditEvent overloads save immediately, while
 * createDeferredAuditEvent queues an event for a later processDeferredEvents, which onDestroy also
 * runs.
 */
package com.zennoza.rcl.admin;

import com.zennoza.ftl.util.IPropertySet;

public interface IAuditService {

    /**
     * Matches the bean name AuditEventsHelper uses to look up the service.
     */
    public static final String BEAN_NAME = "adfAuditService";
	
    void createAuditEvent(int aAuditEventType, String aMessage);

    void createAuditEvent(int aAuditEventType, int aAuditEventModifier, String aMessage);

    void createAuditEvent(int aAuditEventType, String aMessage, IPropertySet aProperties);

    void createAuditEvent(int aAuditEventType, int aAuditEventModifier, String aMessage, IPropertySet aProperties);

    void createAuditEvent(AuditEvent anEvent);

    void processDeferredEvents();

    void onDestroy();

    void createDeferredAuditEvent(int aType, int aModifier, String aMessage, IPropertySet aProps);

}
