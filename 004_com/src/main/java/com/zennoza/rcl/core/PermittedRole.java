/*
 * Wraps a role name for XML and serialization. Two instances are equal when their names are, so a
 * hash-based set keeps one entry per name. The transformer maps a collection of roles to their
 * names.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.collections.Transformer;

/**
 * The name of a role allowed to see a securable object.
 */
@XmlRootElement
public class PermittedRole implements Serializable
{
	/**
	 * Turns a PermittedRole into its role name.
	 */
	public static final Transformer ROLE_NAME_TRANSFORMER = new Transformer()
	{
		public Object transform(Object aRole)
		{
			// Anything other than a PermittedRole fails here with a ClassCastException.
			return ((PermittedRole) aRole).getRoleName();
		}
	};

	private String roleName;

	public PermittedRole()
	{
	}

	public PermittedRole(String aRoleName)
	{
		roleName = aRoleName;
	}

	public String getRoleName()
	{
		return roleName;
	}

	public void setRoleName(String aRoleName)
	{
		roleName = aRoleName;
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if (!(anObject instanceof PermittedRole))
		{
			return false;
		}
		String thatRoleName = ((PermittedRole) anObject).roleName;
		return roleName != null ? roleName.equals(thatRoleName) : thatRoleName == null;
	}

	public int hashCode()
	{
		// The hash comes from the name alone, to match equals; a null name hashes to 0.
		return roleName != null ? roleName.hashCode() : 0;
	}
}
