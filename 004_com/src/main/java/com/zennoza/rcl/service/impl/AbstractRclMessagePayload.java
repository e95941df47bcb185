/*
 * Base class for serializable message payloads. At construction it captures the principal from the
 * Spring Security context, a serializable copy of the auxiliary logging context, and the current
 * time. These are kept alongside the subclass data wherever the payload is sent or stored.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.security.AuxiliaryLoggingContext;
import com.zennoza.rcl.security.RclAuthentication;

import java.io.Serializable;
import java.util.Date;

import org.springframework.security.core.context.SecurityContextHolder;

public abstract class AbstractRclMessagePayload implements Serializable {
    private Date creationTime;
    /**
     * Remains null when the payload was built with no authentication in the security context.
     */
    private RclAuthentication rclAuthentication;
    private AuxiliaryLoggingContext auxiliaryLoggingContext;


    /**
     * Constructs the payload, capturing the currently authenticated principal, the auxiliary
     * logging context, and the current date/time.
     */
    protected AbstractRclMessagePayload() {
        // The security context may hold no authentication.
        if (SecurityContextHolder.getContext().getAuthentication() != null) {
            // The principal must be an RclAuthentication, or this cast throws ClassCastException.
            rclAuthentication = (RclAuthentication) SecurityContextHolder.getContext().getAuthentication().getPrincipal();
        }
        // The captured form is kept because every field must survive serialization with the
        // payload.
        auxiliaryLoggingContext = AuxiliaryLoggingContext.captureCurrentContextInSerializableForm();
        creationTime = new Date(); // now
    }


    public RclAuthentication getRclAuthentication() {
        return rclAuthentication;
    }

    public AuxiliaryLoggingContext getAuxiliaryLoggingContext() {
        return auxiliaryLoggingContext;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * Replaces the construction-time stamp, for example with a time carried from elsewhere.
     */
    public void setCreationTime(Date aCreationTime) {
        creationTime = aCreationTime;
    }
}
