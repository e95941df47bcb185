/*
 * Holds one security object's permissions as a sorted set of CrnPermission entries, each pairing
 * an access value with a permission name. grant and deny take the Grant or Deny access from the
 * session factory and pass it to addPermissions, which accepts either one valid name or a
 * comma-separated list. asRawCrnPolicy turns the set into an IPolicy built by the session factory,
 * ready to be sent on. Policies order and filter by their security object's search path, through
 * compareTo and the nested predicate.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IPermission;
import com.zalvaza.cogfusion.IPolicy;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IAccessEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;

public class CrnPolicy implements Serializable, Comparable {
  private static final long serialVersionUID = 1L;
  /**
   * The TreeSet keeps permissions sorted by CrnPermission's own ordering, so iteration, toString
   * and the raw output all follow that order.
   */
  private Set permissions = new TreeSet();
  private IBaseClass securityObject;

  CrnPolicy(IBaseClass aForUserOrRole) {
    securityObject = aForUserOrRole;
  }

  public CrnPolicy grantAll(ICognosSession aCognosSession) {
    return grant(CrnPermission.allValidPermissionsAsCommaSeparatedList, aCognosSession);
  }

  public CrnPolicy denyAll(ICognosSession aCognosSession) {
    return deny(CrnPermission.allValidPermissionsAsCommaSeparatedList, aCognosSession);
  }

  public CrnPolicy grant(String aPermissions, ICognosSession aCognosSession) {
    addPermissions(aCognosSession.getFactory().accessEnum().Grant(), aPermissions);
    return this;
  }

  public CrnPolicy deny(String aPermissions, ICognosSession aCognosSession) {
    addPermissions(aCognosSession.getFactory().accessEnum().Deny(), aPermissions);
    return this;
  }

  public CrnPolicy clear() {
    permissions.clear();
    return this;
  }

  public void addPermissions(IAccessEnum aAccess, String aPermissions) {
    if (CrnPermission.isValidPermissionName(aPermissions)) {
      CrnPermission perm = new CrnPermission(aAccess, aPermissions);
      // TreeSet.add keeps an element that compares equal and ignores the new one, so removing
      // first makes the new access value the one stored.
      permissions.remove(perm);
      permissions.add(perm);
    } else {
      //then we must be comma separate string of names
      String[] perms = aPermissions.split(",");
      // A name that is invalid and holds no comma splits into a single element, so it is rejected
      // here instead of recursing on itself; "read, write" instead splits in two, and each trimmed
      // part is checked again.
      if (perms.length == 1) {
        throw new IllegalArgumentException("bad permssion name [" + aPermissions + "], allowed values are [" + CrnPermission.validPermissionNames + "]");
      }
      for (int i = 0; i < perms.length; i++) {
        addPermissions(aAccess, perms[i].trim()); //recursive call handles each single name
      }
    }
  }

  public CrnPermission getPermission(String aPermissionName) {
    if (!CrnPermission.isValidPermissionName(aPermissionName)) {
      throw new IllegalArgumentException("bad permssion name [" + aPermissionName + "], allowed values are [" + CrnPermission.validPermissionNames + "]");
    }
    CrnPermission existing = (CrnPermission) CollectionUtils.find(permissions, new CrnPermission.ByNamePredicate(aPermissionName));
    // When no entry matches, a new permission with null access is returned; it is not added to the
    // set.
    return existing != null ? existing : new CrnPermission(null, aPermissionName);
  }

  public CrnPermission removePermission(String aPermissionName) {
    // getPermission never returns null, so for an absent name remove is handed an instance that
    // was never stored.
    CrnPermission target = getPermission(aPermissionName);
    if (target != null) {
      permissions.remove(target);
    }
    return target;
  }

  public IPolicy asRawCrnPolicy(ICognosSession aCognosSession) {
    IPolicy rawPolicy = aCognosSession.getFactory().newPolicy();
    rawPolicy.setSecurityObject(securityObject);

    // Raw permissions are created in the set's iteration order, each copying access and name from
    // its CrnPermission.
    List<IPermission> rawPerms = new ArrayList<IPermission>(permissions.size());
    CrnPermission eachPerm;
    IPermission permission;
    Iterator itor = permissions.iterator();
    while (itor.hasNext()) {
      eachPerm = (CrnPermission) itor.next();
      permission = aCognosSession.getFactory().newPermission();
      rawPerms.add(permission);
      permission.setAccess(eachPerm.getAccess());
      permission.setName(eachPerm.getPermissionName());
    }
    rawPolicy.setPermissions(rawPerms);
    return rawPolicy;
  }

  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if (anObject == null || getClass() != anObject.getClass()) return false;

    final CrnPolicy crnPolicy = (CrnPolicy) anObject;

    // Copying both sets into lists compares elements pairwise in iteration order.
    if (permissions != null ? crnPolicy.permissions == null || !new ArrayList(permissions).equals(new ArrayList(crnPolicy.permissions)) : crnPolicy.permissions != null) return false;
    if (securityObject != null ? !securityObject.equals(crnPolicy.securityObject) : crnPolicy.securityObject != null) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = (permissions != null ? permissions.hashCode() : 0);
    // Multiplying by 29 mixes the permissions hash with the security object's hash.
    result = 29 * result + (securityObject != null ? securityObject.hashCode() : 0);
    return result;
  }

  public int compareTo(Object anObject) {
    if (this == anObject) return 0;
    // Null or a non-policy argument sorts after this one.
    if (anObject == null || !(anObject instanceof CrnPolicy)) return -1;
    CrnPolicy rhsPolicy = (CrnPolicy) anObject;
    String lhs = securityObject.getSearchPath() != null ? securityObject.getSearchPath() : null;
    String rhs = rhsPolicy.securityObject.getSearchPath() != null ? rhsPolicy.securityObject.getSearchPath() : null;
    if (lhs == null && rhs == null) return 0;
    // A null search path sorts last: with lhs "a" and rhs null the result is -1, so the policy
    // with a path comes first.
    if (rhs == null) return -1;
    if (lhs == null) return 1;
    return lhs.compareTo(rhs);

  }

  public String toString() {
    StringBuffer buff = new StringBuffer(64);
    // A header line names the search path, then each permission follows on its own tab-indented
    // line.
    buff.append("policy for [" + securityObject.getSearchPath() + "]\n");
    CrnPermission eachPerm = null;
    Iterator itor = permissions.iterator();
    while (itor.hasNext()) {
      eachPerm = (CrnPermission) itor.next();
      buff.append("\t" + eachPerm + "\n");
    }
    return buff.toString();
  }

  static class BySecurityObjectSearchPathPredicate implements Predicate {
    private String searchPath;

    public BySecurityObjectSearchPathPredicate(String aSearchPath) {
      this.searchPath = aSearchPath;
    }

    /**
     * The cast requires the collection being searched to hold only CrnPolicy objects.
     */
    public boolean evaluate(Object anObject) {
      IBaseClass bc = ((CrnPolicy) anObject).securityObject;
      // A security object whose search path is null never matches.
      return bc.getSearchPath() != null && searchPath.equals(bc.getSearchPath());
    }
  }
}
