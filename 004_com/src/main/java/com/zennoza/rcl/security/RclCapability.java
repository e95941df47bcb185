/*
 * Models a node in a tree of named capabilities, each with a system name, an optional parent, a
 * set of children and a set of permitted roles that may instead be inherited from the parent.
 * Paths are built from the parent chain via NameAndPathUtils, and effective roles are found by
 * walking up through parents while inheritance is on. Role additions and copies go through
 * RCLSecurityBehavior. SYSTEM_NAME_TRANSFORMER maps capabilities to system names, which
 * RclAuthentication uses to store capability names.
 */
package com.zennoza.rcl.security;

import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;
import com.zennoza.rcl.core.ISupportsPath;
import com.zennoza.rcl.core.NameAndPathUtils;
import com.zennoza.rcl.core.PermittedRole;
import com.zennoza.rcl.core.RclLocale;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.Transformer;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A named security group whose members share a specific set of assets.
 */
public class RclCapability implements IChangesTrackedByAuditEvents, ISecurable, ISupportsPath, Serializable {
	private static final Log log = LogFactory.getLog(RclCapability.class);

	/**
	 * A capability with this id counts as root even when it has a parent.
	 */
	public static final Long ROOT_CAPABILITY_ID = new Long(-1l);
	public static final String ROOT_CAPABILITY_PATH = "root";

	private String systemName;
	private Long id;
	private Set permittedRoles = new HashSet();
	/**
	 * Defaults to true, so a new capability uses its parent's roles until this is switched off.
	 */
	private boolean inheritPermissions = true;

	private RclCapability parentCapability;
	/**
	 * addChildCapability keeps this set and the child's parent link in step; setChildCapabilities
	 * replaces the set without touching any parent links.
	 */
	private Set childCapabilities = new HashSet();

	/**
	 * Default constructor.
	 */
	public RclCapability() {
		// DO NOTHING
	}

	public RclCapability(String aSystemName) throws IllegalArgumentException {
		Validate.notEmpty(aSystemName,"aSystemName can not be null or empty");
		this.systemName = aSystemName;
	}

	public RclCapability(String aSystemName, RclCapability aParentCapability) throws IllegalArgumentException {
		this(aSystemName);
		this.parentCapability = aParentCapability;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long aId) {
		id = aId;
	}

	public String getSystemName() {
		return systemName;
	}

	public void setSystemName(String aSystemName) {
		// Only null is rejected here, whereas the one-argument constructor also rejects an empty
		// name.
		Validate.notNull(aSystemName, "aName can not be null");
		this.systemName = aSystemName;
	}

	public RclCapability getParentCapability() {
		return parentCapability;
	}

	public void setParentCapability(RclCapability aParentCapability) {
		this.parentCapability = aParentCapability;
	}

	public Set getChildCapabilities() {
		return childCapabilities;
	}

	public void setChildCapabilities(Set aChildCapabilities) {
		Validate.notNull(aChildCapabilities, "aChildCapabilities can not be null");
		this.childCapabilities = aChildCapabilities;
	}

	public Set<PermittedRole> getPermittedRoles() {
		return permittedRoles;
	}

	public void setPermittedRoles(Set<PermittedRole> aPermittedRoles) {

		Validate.notNull(aPermittedRoles, "aPermittedRoles can not be null");
		this.permittedRoles = aPermittedRoles;
	}

	public void addPermittedRole(PermittedRole aPermittedRole) {
		RCLSecurityBehavior.addPermittedRole(this.permittedRoles, aPermittedRole);
	}

	public void addPermittededRole(String aPermittedRoleName) {
		RCLSecurityBehavior.addPermittedRole(this.permittedRoles, aPermittedRoleName);
	}

	public void copyPermittedRoles(Set aPermittedRolesSet) {
		RCLSecurityBehavior.copyPermittedRoles(aPermittedRolesSet, permittedRoles);
	}

	/**
	 * Walks up while inheritance is on and this node is not root; e.g. an inheriting child under a
	 * non-inheriting parent returns the parent's own roles. The walk also stops when the parent
	 * equals this node by name, roles and flag.
	 */
	public Set<PermittedRole> getRealPermittedRoles() {
		if (this.isInheritPermissions() && (!isRoot()) && (!equals(this.getParentCapability()))) {
			return this.getParentCapability().getRealPermittedRoles();
		}

		return this.getPermittedRoles();
	}

	public boolean isInheritPermissions() {
		return this.inheritPermissions;
	}

	public void setInheritPermissions(boolean aInheritPermissions) {
		this.inheritPermissions = aInheritPermissions;
	}

	public String getName(RclLocale aRclLocale) {
		return getSystemName();
	}

	public String getPath(RclLocale aRclLocale) {
		return getPath();
	}

	/**
	 * Root means id -1 or no parent; both path building and role inheritance stop here.
	 */
	protected boolean isRoot() {

		return ROOT_CAPABILITY_ID.equals(getId()) || getParentCapability() == null;
	}

	/**
	 * A root returns just its own name; otherwise NameAndPathUtils joins the parent with this
	 * name. A null or empty system name throws.
	 */
	public String getPath() {

        if (StringUtils.isEmpty(systemName)) {
            throw new RuntimeException("defaultName is not allowed to be null or empty");
        }

		String myName = systemName;

		if (!isRoot()) {
			return NameAndPathUtils.buildFullPath(this.getParentCapability(), myName);
		}

		return myName;
	}

	/**
	 * Ignores the value because the path is always derived in getPath.
	 */
	protected void setPath(String aValue) {
		// DO NOTHING
	}

	/**
	 * Also points the child's parent at this node; a null child throws IllegalArgumentException
	 * through Validate.
	 */
	public void addChildCapability(RclCapability aChildCapability) throws IllegalArgumentException {

		Validate.notNull(aChildCapability,"aChildCapability can not be null");

		this.childCapabilities.add(aChildCapability);
		aChildCapability.setParentCapability(this);
	}

	// Base Audit Event  Behavior
	public boolean isSupportsGetAuditObjectValue() {
		return false;
	}

	public String getAuditObjectValue() {
		return null;
	}

	public String getAuditObjectName() {
		return getSystemName();
	}

	public String getAuditObjectId() {
		return Long.toString(getId());
	}

	/**
	 * Ignores id, parent and children, so capabilities with the same name, roles and inherit flag
	 * are equal wherever they sit in the tree; instanceof also lets subclasses compare equal.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof RclCapability)) {
			return false;
		}

		final RclCapability that = (RclCapability) o;

		if (inheritPermissions != that.inheritPermissions) {
			return false;
		}
		if (permittedRoles != null ? !permittedRoles.equals(that.permittedRoles) : that.permittedRoles != null) {
			return false;
		}
		if (systemName != null ? !systemName.equals(that.systemName) : that.systemName != null) {
			return false;
		}

		return true;
	}

	/**
	 * Uses the same three fields as equals, so equal capabilities hash alike.
	 */
	public int hashCode() {
		int result;
		result = (systemName != null ? systemName.hashCode() : 0);
		result = 31 * result + (permittedRoles != null ? permittedRoles.hashCode() : 0);
		result = 31 * result + (inheritPermissions ? 1 : 0);
		return result;
	}

	public String toString() {
		ToStringBuilder builder = new ToStringBuilder(this);
		builder.append("id", getId());
		builder.append("name", systemName);
		builder.append("InheritPermissions", isInheritPermissions());
		return builder.toString();
	}

	//==== static utilities methods ===

	public static final Transformer SYSTEM_NAME_TRANSFORMER = new Transformer() {
		public Object transform(Object aInput) {
			return ((RclCapability)aInput).getSystemName();
		}
	};
}
