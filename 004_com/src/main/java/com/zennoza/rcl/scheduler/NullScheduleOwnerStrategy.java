/*
 * Returns the owner's own credentials unchanged, adding no service account, and needs a non-null
 * owner.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.security.IRclUser;

public class NullScheduleOwnerStrategy implements IScheduleOwnerStrategy
{
    public NullScheduleOwnerStrategy()
    {
    }

    public CrnCredentials getScheduleExecutionCredentials( final IRclUser aActualOwner )
    {
        return aActualOwner.getCrnCredentials();
    }
}
