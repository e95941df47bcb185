/*
 * Static helpers that turn application milestones into audit events: server boot and shutdown,
 * changes to tracked objects, and Cognos dispatcher or gateway status changes. Each helper fetches
 * the audit service bean from the application context and does nothing if the lookup returns null.
 * Boot, shutdown and endpoint events are saved at once. Object-change events go on the service's
 * deferred queue and are saved later by processDeferredEvents. The messages carry ${name}
 * placeholders that the event fills from the property set passed with them.
 */
package com.zennoza.rcl.admin;

import com.zennoza.ftl.util.IPropertySet;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.buildinfo.BuildInfo;
import com.zennoza.rcl.buildinfo.BuildInfoFactory;
import com.zennoza.rcl.crn.config.ICognosDispatcher;
import com.zennoza.rcl.crn.config.OnlineStatusChange;
import com.zennoza.rcl.security.RclAuthentication;

import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuditEventsHelper  {

    private static final Log log = LogFactory.getLog(AuditEventsHelper.class);

    /**
     * The message uses only host, workingDir, user and process.id; the JVM and build-version
     * properties are stored on the event but do not appear in the text.
     */
    public static void createAppServerBootedAuditEvent() {
        if ( log.isDebugEnabled()) {
            log.debug("\n\n\t\t=== createAppServerBootedAuditEvent ===\n\n");
        }
        IAuditService auditService = getAuditService();
        if ( auditService != null ) {
            auditService.createAuditEvent(new AuditEvent(
                    RclConstants.AuditEventType.appServerBoot,
                    "ADF node is booting on ${host}, directory ${workingDir}, running as ${user}, processId ${process.id}",
                    getAppServerNodeProperties()));
        }
    }

    /**
     * Same placeholders and node properties as the boot event, under the shutdown type.
     */
    public static void createAppServerShutdownAuditEvent() {
        if ( log.isDebugEnabled() ) {
            log.debug("\n\n\t\t=== createAppServerShutdownAuditEvent ===\n\n");
        }
        IAuditService auditService = getAuditService();
        if ( auditService != null ) {
            getAuditService().createAuditEvent(new AuditEvent(RclConstants.AuditEventType.appServerShutdown,
                    "ADF node is shutting down on ${host}, directory ${workingDir}, running as ${user}, processId ${process.id}",
                    getAppServerNodeProperties()));
        }
    }

    /**
     * When info logging is on, the object's id and name are read before the service lookup, so a
     * null argument fails there.
     */
    public static void createObjectChangedAuditEvent(IChangesTrackedByAuditEvents aAuditEventAware, int aModifier) {
        if ( log.isInfoEnabled()) {
            log.info("\n\n\t=== createObjectChangedAuditEvent [" + aAuditEventAware.getAuditObjectId() + "], name= [" + aAuditEventAware.getAuditObjectName() + "]\n\n");
        }
        IAuditService auditService = getAuditService();
        if ( auditService != null ) {
            // modifier 1 = created, 3 = deleted, anything else = updated
            String changeTypeDescr = RclConstants.AuditEventModifier.create == aModifier ? "created"
                    : RclConstants.AuditEventModifier.delete == aModifier ? "deleted" : "updated";

            // The value clause is appended only for non-delete changes on objects that support
            // values, e.g. an update gives "... was updated by [u1] to [42]". The object.value
            // property is added in every case.
            String valueDescr = (RclConstants.AuditEventModifier.delete != aModifier) && aAuditEventAware.isSupportsGetAuditObjectValue() ? " to ${object.value}" : "";

            // Queued rather than saved now; ${user} resolves from the user property captured here,
            // while the service also captures the thread's user name for the event's userName.
            getAuditService().createDeferredAuditEvent(
                    RclConstants.AuditEventType.auditedObjectModified,
                    aModifier,
                    "${object.className}, id = ${object.id}, name = ${object.name} was " + changeTypeDescr + " by ${user}" + valueDescr,
                    Util.newPropertySet()
                            .addProperty("object.className", aAuditEventAware.getClass().getSimpleName())
                            .addProperty("object.id", aAuditEventAware.getAuditObjectId())
                            .addProperty("object.name", aAuditEventAware.getAuditObjectName())
                            .addProperty("object.value", aAuditEventAware.getAuditObjectValue())
                            .addProperty("user", RclAuthentication.getCurrentThreadUsername())
            );
        }
    }

    public static void createCognosEndpointStatusChangeAuditEvent(OnlineStatusChange aStatusChange) {
        if ( log.isInfoEnabled()) {
            log.info("\n\n\t=== createCognosEndpointStatusChangeAuditEvent [" + aStatusChange + "]\n\n");
        }
        IAuditService auditService = getAuditService();
        if ( auditService != null ) {

            int eventType;
            String endpointType;

            // Any endpoint that is not an ICognosDispatcher is reported as a Gateway.
            if ( aStatusChange.getEndpoint() instanceof ICognosDispatcher ) {
                eventType = RclConstants.AuditEventType.dispatcherStatusChange;
                endpointType = "Dispatcher";
            } else {
                eventType = RclConstants.AuditEventType.gatewayStatusChange;
                endpointType = "Gateway";
            }

            int eventModifier = aStatusChange.getNewStatus().isOnline() ?
                    RclConstants.AuditEventModifier.online : RclConstants.AuditEventModifier.offline;

            // endpointType is concatenated directly, so it appears without brackets, while the
            // placeholders come out bracketed, e.g. "Cognos [Gateway] at [u] transitioned from [A]
            // -> [B]".
            getAuditService().createAuditEvent(
                    eventType,
                    eventModifier,
                    "Cognos ["+endpointType+ "] at ${endpoint.url} transitioned from ${endpoint.state.old} -> ${endpoint.state.new}",
                    Util.newPropertySet()
                            .addProperty("endpoint.type", endpointType)
                            .addProperty("endpoint.url", aStatusChange.getEndpoint().getEndpoint())
                            .addProperty("endpoint.state.old", aStatusChange.getOldStatus().getName())
                            .addProperty("endpoint.state.new", aStatusChange.getNewStatus().getName())
            );
        }
    }
	
	
	/**
	 * process.id holds Util.getProcessName, the same value that AuditEvent stores as nodeName.
	 */
	public static IPropertySet getAppServerNodeProperties() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        IPropertySet props = Util.newPropertySet("node-properties")
                .addProperty("host", Util.getLocalHostName())
                .addProperty("user", System.getProperty("user.name"))
                .addProperty("process.id", Util.getProcessName())
                .addProperty("jvm.vendor", runtimeMXBean.getSpecVendor())
                .addProperty("jvm.version", runtimeMXBean.getSpecVersion())
                .addProperty("workingDir", System.getProperty("user.dir"));

        // Build info is optional: any Throwable while reading it is logged, and the set is
        // returned without adf.buildInfo.buildVersion. A failure here therefore does not stop a
        // boot or shutdown event.
        try {
            BuildInfo buildInfo = BuildInfoFactory.createBuildInfo();
            if ( buildInfo != null ) {
                props.addProperty("adf.buildInfo.buildVersion", buildInfo.getBuildVersion());
            }
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
        }
        return props;
    }

    /**
     * Looks the bean up on every call, under the same name as IAuditService.BEAN_NAME; the cast
     * fails if the bean has another type.
     */
    private static IAuditService getAuditService() {
        return (IAuditService) RclAppContext.getAppContext().getBean("adfAuditService");
    }
}
