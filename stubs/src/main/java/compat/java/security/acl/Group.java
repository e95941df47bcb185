/*
 * Replacement for the interface java.security.acl.Group, which the JDK removed in version 14.
 * It holds the members that 001's SimpleGroup and ReportNetJaasModule implement and call.
 */
package compat.java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

/**
 * A Principal that has other principals as members.
 */
public interface Group extends Principal {

	boolean addMember(Principal aUser);

	boolean removeMember(Principal aUser);

	boolean isMember(Principal aMember);

	Enumeration members();
}
