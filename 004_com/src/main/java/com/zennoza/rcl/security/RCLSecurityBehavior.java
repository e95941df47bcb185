package com.zennoza.rcl.security;

import com.zennoza.rcl.core.PermittedRole;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Very important helper class for determining if content is visible to the currently-logged-in
 * user.
 */
public class RCLSecurityBehavior {

	/**
	 *
	 * @param aSecurableSet the set of objects to consider
	 * @return a Set of ISecuables that the current level of security would permit to be viewed. This function
	 * does not deep traverse the securable set to consider each node's children. Instead, it returns a
	 * subset of aSecurableSet at the same level that the current authorities can view.
	 */
	public static Set getVisibleFromCollection(Collection aSecurableSet) {
		// Requires an Authentication in the current security context. A null one throws
		// NullPointerException here.
		Collection authories = SecurityContextHolder.getContext().getAuthentication().getAuthorities();
		return getVisibleFromCollection(aSecurableSet, authories);
	}

	/**
	 *
	 * @param aSecurableSet the set of objects to consider
	 * @param aGrantedAuthories the authorities whose role names are matched
	 * @return a Set of ISecuables that the supplied authorities would permit to be viewed. This function
	 * does not deep traverse the securable set to consider each node's children. Instead, it returns a
	 * subset of aSecurableSet at the same level that the authorities can view.
	 */
	public static Set getVisibleFromCollection(Collection aSecurableSet, Collection<GrantedAuthority> aGrantedAuthories) {
		// A new set is built and the input is left unchanged. Securables equal by equals collapse
		// to one.
		Set visibleSet = new HashSet();
		Set<String> myRoleNames = new HashSet<String>();
		for (GrantedAuthority authority : aGrantedAuthories) {
			// Roles are matched on the exact authority string.
			myRoleNames.add(authority.getAuthority());
		}
		for (Iterator childIterator = aSecurableSet.iterator(); childIterator.hasNext(); ) {
			ISecurable eachSecurable = (ISecurable) childIterator.next();
			Set permittedRoles = eachSecurable.getRealPermittedRoles();
			boolean nodeIsVisible = false;
			// An object with no permitted roles is visible to everyone.
			if (permittedRoles.size() > 0) {
				for (Iterator permittedRoleIterator = permittedRoles.iterator(); permittedRoleIterator.hasNext(); ) {
					PermittedRole eachPermittedRole = (PermittedRole) permittedRoleIterator.next();
					// One matching role is enough, so the search stops at the first match.
					if (myRoleNames.contains(eachPermittedRole.getRoleName())) {
						nodeIsVisible = true;
						break;
					}
				}
			} else {
				nodeIsVisible = true;
			}
			if (nodeIsVisible) {
				visibleSet.add(eachSecurable);
			}
		}
		return visibleSet;
	}

	/**
	 * This is a special SPIKE low-level function that allows for addition of a PermittedRole object
	 * to a collection. Since the Java Set type does not have an read/write Iterator, this function
	 * will allow a Set that is privatized in a parent object to have elements added to it.
	 *
	 * @param aSourceRoleCollection
	 * @param aPermittedRole
	 */
	public static void addPermittedRole(Collection aSourceRoleCollection, PermittedRole aPermittedRole) {
		// Whether a duplicate is kept depends on the collection's own add semantics.
		aSourceRoleCollection.add(aPermittedRole);

	}

	/**
	 * This is a special SPIKE low-level function that allows for addition of a new PermittedRole object
	 * created with the given name to a collection. This method does nothing if a PermittedRole with the given
	 * name already exists in aSourceRoleCollection. If aPermittedRoleName is null, then
	 * this function does nothing.
	 *
	 * @param aSourceRoleCollection the Collection of PermittedRole objects
	 * @param aPermittedRoleName the value of the getRole attribute that will
	 * be assigned to the new PermittedRole object in the collection
	 */
	public static void addPermittedRole(Collection aSourceRoleCollection, final String aPermittedRoleName) {
		// A null name does nothing. Every existing element must have a non-null role name, or the
		// comparison below throws.
		if (aPermittedRoleName != null) {
			Object found = CollectionUtils.find(aSourceRoleCollection,
			new Predicate() {
				public boolean evaluate(Object anObject) {
					return ((PermittedRole) anObject).getRoleName().equals(aPermittedRoleName);
				}
			});
			if (found == null) {
				PermittedRole role = new PermittedRole(aPermittedRoleName);
				RCLSecurityBehavior.addPermittedRole(aSourceRoleCollection, role);
			}
		}
	}

	/**
	 * This method replaces the destination permitted roles collection with new
	 * PermittedRole objects having the roleName attribute equal to each
	 * PermittedRole roleName in aSourcePermittedRolesSet
	 *
	 * @param aSourcePermittedRolesSet
	 * @param aDestinationPermittedRolesSet
	 */
	public static void copyPermittedRoles(Set aSourcePermittedRolesSet, Set aDestinationPermittedRolesSet) {
		// A null source leaves the destination untouched, while an empty source clears it. The
		// copies are new PermittedRole objects, not the source instances.
		if (aSourcePermittedRolesSet != null) {
			aDestinationPermittedRolesSet.clear();
			for (Iterator originalRoles = aSourcePermittedRolesSet.iterator(); originalRoles.hasNext(); ) {
				PermittedRole eachRole = (PermittedRole) originalRoles.next();
				PermittedRole newRole = new PermittedRole(eachRole.getRoleName());
				RCLSecurityBehavior.addPermittedRole(aDestinationPermittedRolesSet, newRole);
			}
		}

	}
}
