/*
 * Holds the ChangeOwnerAction inputs, which are the ids of the content nodes to reassign and the
 * new owner's id. It also holds what the "view" branch sets for rendering: the user list and the
 * profiles of the selected targets.
 */
package com.zennoza.rcl.web.workspace;

import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.framework.AbstractRclForm;

import java.util.List;

public class ChangeOwnerForm extends AbstractRclForm
{
    /**
     * Ids of the content nodes whose owner is changed; null when none were submitted.
     */
    private Long targetIds[];
    private List<IRclUser> users;
    /**
     * Id of the user who becomes owner; when it is null the action skips the change.
     */
    private Long ownerId;
    private List<ReportProfile> profiles;

    public ChangeOwnerForm()
    {
    }

    public Long[] getTargetIds()
    {
        return targetIds;
    }

    public void setTargetIds(Long aTargetIds[])
    {
        targetIds = aTargetIds;
    }

    public List<IRclUser> getUsers()
    {
        return users;
    }

    public void setUsers(List<IRclUser> aUsers)
    {
        users = aUsers;
    }

    public Long getOwnerId()
    {
        return ownerId;
    }

    public void setOwnerId(Long aOwnerId)
    {
        ownerId = aOwnerId;
    }

    public List<ReportProfile> getProfiles()
    {
        return profiles;
    }

    public void setProfiles(List<ReportProfile> aProfiles)
    {
        profiles = aProfiles;
    }
}
