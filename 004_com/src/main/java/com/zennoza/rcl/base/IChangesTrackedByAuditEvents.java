package com.zennoza.rcl.base;

/**
 * Implemented by classes whose changes can be tracked by audit events.
 */
public interface IChangesTrackedByAuditEvents {

    /**
     * Text string used to 'uniquely' identify the object which changes are
     * tracked by audit events.
     * 
     * @return String representing the id.
     */
    String getAuditObjectId();

    /**
     * Text string used to describe the object which changes are tracked by
     * audit events.
     * 
     * @return String representing 'title' like name of the object.
     */
    String getAuditObjectName();

    /**
     * Text string used to describe the changes to the object which is tracked
     * by audit events. This is optional, if the object supports it, it should
     * return 'true' for isSupportsGetAuditObjectValue().
     * 
     * @return String representing 'value' of the object.
     */
    String getAuditObjectValue();

    /**
     * Flag indicating if this object supports retrieval audit objects value.
     * 
     * @return true if this object supports retrieval of audit object value, and
     *         false otherwise.
     */
    boolean isSupportsGetAuditObjectValue();
}
