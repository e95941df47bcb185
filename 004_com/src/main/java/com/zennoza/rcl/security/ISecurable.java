/*
 * Declares the role-based permissions of an object. RCLSecurityBehavior reads
 * getRealPermittedRoles: an empty set makes the object visible to everyone; otherwise one matching
 * role name is needed.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.core.PermittedRole;

import java.util.Set;

public interface ISecurable {

	java.util.Set<PermittedRole> getPermittedRoles();

	public void addPermittedRole(PermittedRole aPermittedRole);

	public void addPermittededRole(String aRoleName);

	public void copyPermittedRoles(Set<PermittedRole> aPermittedRoles);

	public java.util.Set<PermittedRole> getRealPermittedRoles();

	public boolean isInheritPermissions();

	public void setInheritPermissions(boolean aInheritPermissions);

}
