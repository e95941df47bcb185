package com.zennoza.rcl.security;

import java.security.Principal;
import compat.java.security.acl.Group;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * 
 * Minimal Group implementation keeping its members in a set.
 *
 */
public class SimpleGroup implements Group {	
	
	private String groupName;
	/**
	 * Duplicate detection relies on the members' equals and hashCode. Adding an equal member a
	 * second time returns false.
	 */
	private Collection members = new HashSet();
	
	public SimpleGroup(String aGroupName) {
		super();
		// createGroup finds groups by this name, for example "Roles".
		this.groupName = aGroupName;
	}
	
	/**
	 * Adds the specified member, which must be a <code>Principal</code>.
	 *
	 * @param aUser the principal to add to this group.
	 *
	 *
	 * @return true if the member was successfully added,
	 *			false if the member was already a member.
	 **/
	@Override
	public boolean addMember(Principal aUser) {
		return members.add(aUser);
	}
	
	/**
	 * Returns true if the passed principal
	 * is a direct member of the group.
	 *
	 * @param member The principal to query for membership on the group.
	 *
	 * @return true if the passed principal is a member of the group.
	 **/
	@Override
	public boolean isMember(Principal member) {
		return members.contains(member);
	}
	
	/**
	 * Removes the specified member from the group.
	 *
	 * @param user the principal to remove from this group.
	 *
	 *
	 * @return true if the principal was removed, or 
	 *         false if the principal was not a member.
	 **/
	@Override
	public boolean removeMember(Principal user) {
		return members.remove(user);
	}
	
	/**
	 * Returns an enumeration of the members in the group.
	 * The returned objects can be instances of either Principal
	 * or Group(which is a subclass of Principal).
	 *
	 * @return an enumeration of the group members.
	 **/
	@Override
	public Enumeration members() {
		// Enumerates a copy, so later changes to the group do not affect it. The order is
		// unspecified.
		Vector v = new Vector(members);
		return v.elements();		
	}
	
	/**
	 * Returns the name for the group.
	 *
	 * @return the name of this group.
	 **/
	@Override
	public String getName(){
		return groupName;
	}
	
}
