/*
 * Extends Spring's ContextLoaderListener so the web application context is loaded on startup and
 * closed on shutdown, with an audit event around each step. On startup the Spring context is
 * loaded first and only then is the boot event created. On shutdown the shutdown event is recorded
 * and the audit service stopped before the context is closed.
 */
package com.zennoza.rcl.web.framework;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.admin.AuditEventsHelper;
import com.zennoza.rcl.admin.IAuditService;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.context.ContextLoaderListener;

/**
 * Logs app server startup and shutdown audit events.
 */
public class RclStartupListener
    extends
        ContextLoaderListener
    implements
        ServletContextListener {

    private static final Log log = LogFactory.getLog(RclStartupListener.class);

    public void contextInitialized(ServletContextEvent anEvent) {

        log.debug("\n\n\n" +
                "   ----------------------------------------------------------------------------------------\n" +
                "   RclStartupListener is initializing webapp context [" + anEvent.getServletContext().getServletContextName() + "]...\n" +
                "   ----------------------------------------------------------------------------------------\n\n...");

        // Loads the Spring context here, before the boot audit event below is created.
        super.contextInitialized(anEvent);

        AuditEventsHelper.createAppServerBootedAuditEvent();
    }

    public void contextDestroyed(ServletContextEvent event) {
        // Any exception from recording the event or stopping the audit service is logged and
        // swallowed, so super.contextDestroyed still runs and the Spring context is still closed.
        try {
            log.debug("contextDestroyed called, cleaning up...");

            AuditEventsHelper.createAppServerShutdownAuditEvent();

            // Stops the audit service.
            IAuditService auditService = (IAuditService) RclAppContext.getAppContext().getBean("adfAuditService");
            // Runs before the parent closes the context, while the adfAuditService bean can still
            // be fetched.
            auditService.onDestroy();
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
        }

        super.contextDestroyed(event);
    }
}
