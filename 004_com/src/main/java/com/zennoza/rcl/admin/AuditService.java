/*
 * Records audit events through an IAuditEventDao, either at once or through an in-memory deferred
 * queue. The createAuditEvent overloads fill in the unspecified modifier and null properties,
 * build an AuditEvent and save it in the caller's thread. createDeferredAuditEvent only queues a
 * snapshot; processDeferredEvents, also run by onDestroy, drains the queue and saves each rebuilt
 * event. The queue is shared state, guarded by synchronizing on the list itself. The DAO must be
 * set before any create or process call.
 */
package com.zennoza.rcl.admin;

import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.dao.IAuditEventDao;
import com.zennoza.rcl.security.RclAuthentication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditService implements IAuditService {
    private static final Log log = LogFactory.getLog(AuditService.class);

    private IAuditEventDao auditEventDao;
    /**
     * Initial capacity only; the real bound is read from RclEnvironment on each deferred call.
     */
    private List<DeferredAuditEvent> deferredEventQueue = new ArrayList<DeferredAuditEvent>(100);


    public AuditService() {
    }

    @Override
    public void createAuditEvent(int aAuditEventType, String aMessage) {
        createAuditEvent(aAuditEventType, RclConstants.AuditEventModifier.unspecified, aMessage);
    }

    @Override
    public void createAuditEvent(int aAuditEventType, int aAuditEventModifier, String aMessage) {
        createAuditEvent(aAuditEventType, aAuditEventModifier, aMessage, null);
    }

    @Override
    public void createAuditEvent(int aAuditEventType, String aMessage, IPropertySet aProperties) {
        createAuditEvent(aAuditEventType, RclConstants.AuditEventModifier.unspecified, aMessage, aProperties);
    }

    @Override
    public void createAuditEvent(int aAuditEventType, int aAuditEventModifier, String aMessage, IPropertySet aProperties) {
        createAuditEvent( new AuditEvent(aAuditEventType, aAuditEventModifier, aMessage, aProperties ) );
    }

    @Override
    public void createAuditEvent(AuditEvent anEvent) {
        if ( log.isDebugEnabled() ) {
            log.debug("creating new audit event, type = [" + anEvent.getType() + "], modifier = [" + anEvent.getModifier() + "], msg = [" + anEvent.getMessage() + "]");
        }
        // Saved synchronously, so any exception from the DAO reaches the caller.
        auditEventDao.save(anEvent);
    }

    @Override
    public void createDeferredAuditEvent(int aType, int aModifier, String aMessage, IPropertySet aProps) {
        int maxQueueSize = RclEnvironment.getAuditServiceDeferredEventQueueMaxSize();
        // The user is captured now because rebuilding the AuditEvent later would read the identity
        // of whichever thread processes the queue.
        DeferredAuditEvent deferredAuditEvent = new DeferredAuditEvent(RclAuthentication.getCurrentThreadUsername(), aType, aModifier, aMessage, aProps);

        synchronized (deferredEventQueue) {
            if (log.isDebugEnabled()) {
                log.debug("queueing auditEvent [" + aMessage + "] for deferred processing, current queue size is [" + deferredEventQueue.size() + "]");
            }

            // A full queue drops the new event with a warning instead of blocking or throwing.
            // E.g. with a maximum of 500 and 500 entries queued, the 501st call is logged and
            // discarded until the queue is drained.
            if (deferredEventQueue.size() >= maxQueueSize) {
                log.warn("WARNING - AuditEvent is being dropped - as the queue has reached its maximum size of [" + maxQueueSize
                        + "], please ensure that the ProcessDeferredAuditEventsJob is firing frequently enough (and that rcl.auditservice.deferredEventQueue.maxSize is sufficient in size)."
                        + "  This event is being DROPPED: \n\n" + deferredAuditEvent);
            } else {
                deferredEventQueue.add(deferredAuditEvent);
            }
        }
    }

    @Override
    public void processDeferredEvents() {
        List<DeferredAuditEvent> eventsToProcess = null;

        // Copy and clear under the lock, then save outside it, so producers wait only for the
        // copy; events queued during saving wait for the next call.
        synchronized (deferredEventQueue) {
            if (deferredEventQueue.size() > 0) {
                eventsToProcess = new ArrayList<DeferredAuditEvent>(deferredEventQueue);
                deferredEventQueue.clear();
            }

        }

        if (eventsToProcess != null && eventsToProcess.size() > 0) {
            log.debug("processing [" + eventsToProcess.size() + "] deferred events");
            // The queue is already cleared, so if a save throws, the rest of this batch is not
            // requeued.
            for (DeferredAuditEvent eachEvent : eventsToProcess) {
                // Rebuilding runs placeholder substitution now. The queued time is restored,
                // rounded to the nearest second, and so is the user who queued the event.
                AuditEvent ae = new AuditEvent(eachEvent.type, eachEvent.modifier, eachEvent.message, eachEvent.propertySet);
                ae.setEventTime(eachEvent.eventTime);
                ae.setUserName(eachEvent.userName);
                auditEventDao.save(ae);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Flushes anything still queued so that deferred events are not left only in memory at
        // shutdown.
        log.debug("onDestroy, processing any deferred events");
        processDeferredEvents();
    }

    public IAuditEventDao getAuditEventDao() {
        return auditEventDao;
    }

    public void setAuditEventDao(IAuditEventDao aAuditEventDao) {
        auditEventDao = aAuditEventDao;
    }

    @SuppressWarnings("UnusedDeclaration")
    private static class DeferredAuditEvent {
        Date eventTime = new Date();
        String userName;
        int type;
        int modifier;
        String message;
        IPropertySet propertySet;

        private DeferredAuditEvent(String aUserName, int aType, int aModifier, String aMessage, IPropertySet aPropertySet) {
            this.userName = aUserName;
            this.type = aType;
            this.modifier = aModifier;
            this.message = aMessage;
            this.propertySet = aPropertySet;
        }

        @Override
        public String toString() {
            return "DeferredAuditEvent{" +
                    "eventTime=" + eventTime +
                    ", userName='" + userName + '\'' +
                    ", type=" + type +
                    ", modifier=" + modifier +
                    ", message='" + message + '\'' +
                    ", propertySet=" + propertySet +
                    '}';
        }
    }
}
