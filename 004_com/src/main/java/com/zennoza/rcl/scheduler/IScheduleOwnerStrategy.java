/*
 * Decides which credentials a scheduled run uses for the schedule's owner.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.security.IRclUser;

public interface IScheduleOwnerStrategy
{
    CrnCredentials getScheduleExecutionCredentials( final IRclUser aActualOwner );
}
