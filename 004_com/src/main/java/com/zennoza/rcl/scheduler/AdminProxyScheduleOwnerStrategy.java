/*
 * Makes scheduled reports run with credentials that wrap the owner's own together with the
 * username and password of the service account that the default configuration's routing decision
 * supplies.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.crn.AdminUserSubstitutionCrnCredentials;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.DefaultCrnCredentials;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosRoutingDecision;
import com.zennoza.rcl.security.IRclUser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminProxyScheduleOwnerStrategy implements IScheduleOwnerStrategy
{
    private static final Log log =
        LogFactory.getLog( AdminProxyScheduleOwnerStrategy.class );

    public AdminProxyScheduleOwnerStrategy()
    {
    }

    /**
     * aActualOwner must be non-null, as its logon is read for the log line first. The
     * configuration service is fetched by bean name from the application context and asked for a
     * new routing decision on every call, and a new credentials object is returned each time.
     */
    public CrnCredentials getScheduleExecutionCredentials( final IRclUser aActualOwner )
    {
        log.info( "Creating wrapped credentials for  "
            + aActualOwner.getLogon()
            + " scheduled report." );

        // wrap the owner's credentials together with the service account of the chosen Cognos instance
        final ICognosConfigurationService cognosConfigService =
            (ICognosConfigurationService) AbstractRclAppContext.getAppContext().getBean( "cognosConfigurationService" );
        final ICognosRoutingDecision routingDecision = cognosConfigService.getDefaultConfiguration().chooseCognosInstance();

        final DefaultCrnCredentials serviceAccountCredentials =
            routingDecision.getServiceAccountCredentials();

        return new AdminUserSubstitutionCrnCredentials( aActualOwner.getCrnCredentials(),
                                                        serviceAccountCredentials.getUsername(),
                                                        serviceAccountCredentials.getPassword() );
    }
}
