/*
 * Message payload that carries a set of rer ids together with its id, processing status and
 * completion text, and exposes them through IRequest. It keeps no permission data: the role
 * getters return null, the add and copy methods ignore their input, and permission inheritance
 * reads false.
 */
package com.zennoza.rcl.transformation;

import com.zennoza.rcl.core.PermittedRole;
import com.zennoza.rcl.service.impl.AbstractRclMessagePayload;

import java.util.Set;

public class ConcatenationRequest extends AbstractRclMessagePayload implements IRequest {

    private Long id;
    /**
     * New instances start in WAITING until a caller sets another status.
     */
    private Status status = Status.WAITING;
    private String completionInformation;
    /**
     * Stored as given, because the setter keeps the caller's set reference.
     */
    private Set<Long> rerIds;

    public Set<Long> getRerIds() {
        return rerIds;
    }

    public void setRerIds(Set<Long> aRerIds) {
        rerIds = aRerIds;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status aStatus) {
        status = aStatus;
    }

    public String getCompletionInformation() {
        return completionInformation;
    }

    public void setCompletionInformation(String aCompletionInformation) {
        completionInformation = aCompletionInformation;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long aId) {
        id = aId;
    }

    public Set<PermittedRole> getPermittedRoles() {
        return null;
    }

    public void addPermittedRole(PermittedRole aPermittedRole) {}

    public void addPermittededRole(String aPermittedRoleName) {}

    public void copyPermittedRoles(Set<PermittedRole> aPermittedRolesSet) {}

    public Set<PermittedRole> getRealPermittedRoles() {
        return null;
    }

    public boolean isInheritPermissions() {
        return false;
    }

    public void setInheritPermissions(boolean aValue) {}
}
