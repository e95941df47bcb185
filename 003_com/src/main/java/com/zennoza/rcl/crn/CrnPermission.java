/*
 * Pairs a permission name with an access setting, where null access means unspecified, and
 * converts the pair to the session library's IPermission. Names are checked against a fixed set of
 * five: read, write, execute, traverse and setPolicy. The same set drives getXpathFilterClause,
 * which turns a comma list of names into a filter that requires all of them. Equality and hashing
 * compare access by its string value rather than by object identity, and sorting is by name.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IPermission;
import com.zalvaza.cogfusion.enumeration.IAccessEnum;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.collections.Predicate;

public class CrnPermission implements Serializable, Comparable {

	//-------------------------------------------------------------------------------------
	// constructors
	//-------------------------------------------------------------------------------------
	public CrnPermission(IAccessEnum aAccess, String aPermissionName) {
		access = aAccess;
		permissionName = aPermissionName;
	}


	//-------------------------------------------------------------------------------------
	// getters/setters
	//-------------------------------------------------------------------------------------
	public IAccessEnum getAccess() {
		return access;
	}

	void setAccess(IAccessEnum aAccess) {
		access = aAccess;
	}

	public String getPermissionName() {
		return permissionName;
	}

	/**
	 * The Grant and Deny values come from the session's factory, so both checks need a live
	 * session.
	 */
	public boolean isGrant(ICognosSession aCognosSession) {
		return (aCognosSession.getFactory().accessEnum().Grant().equals(access));
	}

	public boolean isDeny(ICognosSession aCognosSession) {
		return (aCognosSession.getFactory().accessEnum().Deny().equals(access));
	}

	public boolean isUnspecified() {
		return (access == null);
	}


	//-------------------------------------------------------------------------------------
	// conversion methods
	//-------------------------------------------------------------------------------------
	public IPermission toCrnPermission(ICognosSession aCognosSession) {
		return CrnUtil.createPermission(access, permissionName, aCognosSession);
	}


	//-------------------------------------------------------------------------------------
	// overrides
	//-------------------------------------------------------------------------------------
	public boolean equals(Object anObject) {
		if (this == anObject) return true;
		if (anObject == null || getClass() != anObject.getClass()) return false;

		final CrnPermission rhs = (CrnPermission) anObject;

		// Access is compared through getValue, so two distinct enum instances with the same value
		// are equal; hashCode uses the same value so the two stay consistent.
		String lhsAccess = (access != null ? access.getValue() : null);
		String rhsAccess = (rhs.access != null ? rhs.access.getValue() : null);
		if (lhsAccess != null ? !lhsAccess.equals(rhsAccess) : rhsAccess != null) return false;
		if (permissionName != null ? !permissionName.equals(rhs.permissionName) : rhs.permissionName != null)
			return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = (access != null && access.getValue() != null ? access.getValue().hashCode() : 0
		); // TODO: do we really need to do a double null check here?
		result = 29 * result + (permissionName != null ? permissionName.hashCode() : 0);
		return result;
	}

	/**
	 * Ordering is by name. A null or non-CrnPermission argument returns -1, so it sorts after this
	 * one. A permission with no name returns 1 and sorts after the other.
	 */
	public int compareTo(Object anObject) {
		if (this == anObject) return 0;
		if (anObject == null || anObject instanceof CrnPermission == false)
			return -1;
		if (permissionName == null) return 1;	// null should always sort to the end..
		CrnPermission rhs = (CrnPermission) anObject;
		return (permissionName.compareTo(rhs.permissionName));
	}

	public String toString() {
		return ((access != null ? access.getValue() : null) + " " + permissionName);
	}


	//--------------------------------------------------------------------------
	// helper methods
	//--------------------------------------------------------------------------
	private static Set getValidPermissioNames() {
		HashSet valid = new HashSet();
		valid.add(read);
		valid.add(write);
		valid.add(execute);
		valid.add(traverse);
		valid.add(setPolicy);
		return valid;
	}

	/**
	 * The trailing comma is removed after the loop, which relies on the set being non-empty, as it
	 * is with the five fixed names. The order follows HashSet iteration and is not fixed.
	 */
	private static String getAllValidPermissionsAsCommaSeparatedList() {
		StringBuffer commaSeparatedList = new StringBuffer(64);
		for (Iterator itor = validPermissionNames.iterator(); itor.hasNext();) {
			commaSeparatedList.append(itor.next().toString());
			commaSeparatedList.append(",");
		}
		commaSeparatedList.deleteCharAt(commaSeparatedList.length() - 1);
		return commaSeparatedList.toString();
	}

	public static boolean isValidPermissionName(String aPermissionName) {
		return (validPermissionNames.contains(aPermissionName));
	}

	/**
	 * Each trimmed name must be in the valid set or IllegalArgumentException is thrown, so only
	 * known names reach the clause. Example: "read, write" builds "( permission('read') and
	 * permission('write') )". Empty input splits into one empty name, and that name throws.
	 */
	public static String getXpathFilterClause(String aCommaSeparatedListOfPermissions) {
		StringBuffer xpathClause = new StringBuffer(64);
		xpathClause.append("(");
		String perms[] = aCommaSeparatedListOfPermissions.split(",");
		for (int i = 0; i < perms.length; ++i) {
			String eachPerm = perms[i].trim();

			if (!validPermissionNames.contains(eachPerm)) {
				throw new IllegalArgumentException(
					"bad permssion name [" + eachPerm + "], allowed values are [" + validPermissionNames + "]"
				);
			}
			xpathClause.append(" permission(" + "'" + eachPerm + "') and");
		}
		xpathClause.delete(
			xpathClause.length() - 3, xpathClause.length()	// clip off the last "and"
		);
		xpathClause.append(")");
		return xpathClause.toString();
	}


	//--------------------------------------------------------------------------
	// members
	//--------------------------------------------------------------------------
	public static final String read = "read";
	public static final String write = "write";
	public static final String execute = "execute";
	public static final String traverse = "traverse";
	public static final String setPolicy = "setPolicy";
	/**
	 * Static fields initialize in textual order, so this set must stay above
	 * allValidPermissionsAsCommaSeparatedList, which reads it while initializing.
	 */
	static final Set validPermissionNames = getValidPermissioNames();
	static final String allValidPermissionsAsCommaSeparatedList = getAllValidPermissionsAsCommaSeparatedList();
	private static final long serialVersionUID = 1L;
	/**
	 * Null means the access is unspecified, as isUnspecified reports; toString then prints "null"
	 * before the name.
	 */
	private IAccessEnum access;
	private String permissionName;


	/**
	 * Matches a CrnPermission by exact permission name for commons-collections filtering; every
	 * tested object must be a CrnPermission, or the cast throws.
	 */
	static class ByNamePredicate implements Predicate {

		public ByNamePredicate(String aName) {
			this.name = aName;
		}

		public boolean evaluate(Object anObject) {
			return name.equals(((CrnPermission) anObject).getPermissionName());
		}

		private String name;

	}

}
