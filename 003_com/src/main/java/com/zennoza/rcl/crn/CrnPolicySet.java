package com.zennoza.rcl.crn;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.exceptions.NotFoundException;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.IPermission;
import com.zalvaza.cogfusion.IPolicy;
import com.zalvaza.cogfusion.ISchemaInfo;
import com.zalvaza.cogfusion._IFusionObject;
import com.zalvaza.cogfusion.content.IBaseClass;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnPolicySet implements Serializable {
  private static final Log log = LogFactory.getLog(CrnPolicySet.class);
  private static final long serialVersionUID = 1L;

  /**
   * This is the same token that buildQueryString substitutes for a "Cognos" namespace.
   */
  public static final String COGNOS_NAMESPACE = ":";

  private static class PrincipalTypeEnum extends AbstractEnum {
    public static final PrincipalTypeEnum ACCOUNT = new PrincipalTypeEnum("account", 0);
    public static final PrincipalTypeEnum ROLE = new PrincipalTypeEnum("role", 1);
    public static final PrincipalTypeEnum GROUP = new PrincipalTypeEnum("group", 2);
    public static final PrincipalTypeEnum FOLDER = new PrincipalTypeEnum("folder", 3);
  
   protected PrincipalTypeEnum(String aName, int aIntValue) { 
    super(aName, aIntValue); 
  } 
    
    public String buildQueryString(String aNamespace, String aName) {
      String namespace = "Cognos".equalsIgnoreCase(aNamespace) ? ":" : aNamespace; //translate Cognos
      // Accounts match on @userName; roles, groups and folders match on @name.
      String attribute = ACCOUNT.equals(this) ? "@userName" : "@name";
      // A double quote inside the name is written twice so the name stays one string literal.
      String name = StringUtils.replace(aName, "\"", "\"\"");
      return "CAMID(\"" + namespace + "\")//" + getName() + "[" + attribute + "=\"" + name + "\"]";
    }
  }

  /**
   * Policies are sorted by CrnPolicy.compareTo, so there is one policy per security object search
   * path.
   */
  private Set policies = new TreeSet();
  private ISchemaInfo schemaInfo; //from the object that owns this policy set
  private final CrnFacade crnFacade;

  /**
   * @param aCrnFacade used to resolve search paths
   */
  public CrnPolicySet(CrnFacade aCrnFacade) {
    this.crnFacade = aCrnFacade;
    // A new set starts as not acquired, so it holds its own policies. fromRawCrnPolicies replaces
    // this with the schema info read from the owning object.
    schemaInfo = aCrnFacade.getCognosSession().getFactory().newSchemaInfo();
    schemaInfo.setAcquired(false);
  }

  /**
   * clear all the privileges for this set
   */
  public void clear() {
    policies.clear();
  }

  /**
   * @return count of policies
   */
  public int getSize() {
    return policies.size();
  }

  /**
   * @return a read-only view of the policies
   */
  public Collection getPolicies() {
    return Collections.unmodifiableSet(policies);
  }

  /**
   * @param aNamespace
   * @param aRoleName involved
   * @return canonical search path of the role
   */
  protected String getRoleSearchPath(String aNamespace, String aRoleName) {
    return retrieveCanonicalSearchPath(PrincipalTypeEnum.ROLE.buildQueryString(aNamespace, aRoleName));
  }

  /**
   * @param aNamespace
   * @param aRoleName name of the group involved
   * @return canonical search path of the group
   */
  protected String getGroupSearchPath(String aNamespace, String aRoleName) {
    return retrieveCanonicalSearchPath(PrincipalTypeEnum.GROUP.buildQueryString(aNamespace, aRoleName));
  }

  /**
   * @param aNameSpace
   * @param aUserName
   * @param aFacade
   * @return canonical search path of the account
   */
  protected String getAccountSearchPath(String aNameSpace, String aUserName, final CrnFacade aFacade) {
    return retrieveCanonicalSearchPath(PrincipalTypeEnum.ACCOUNT.buildQueryString(aNameSpace, aUserName), aFacade);
  }

  /**
   * @param aSearchPath
   * @return canonical search path of the single object found
   * @throws NotFoundException if no object is found
   * @throws IllegalArgumentException if more than ONE object is found
   */
  String retrieveCanonicalSearchPath(String aSearchPath) {
    return retrieveCanonicalSearchPath(aSearchPath, crnFacade);
  }

  /**
   * @param aSearchPath
   * @param aFacade
   * @return canonical search path of the single object found
   * @throws NotFoundException if no object is found
   * @throws IllegalArgumentException if more than ONE object is found
   */
  String retrieveCanonicalSearchPath(String aSearchPath, CrnFacade aFacade) {
    Validate.notEmpty(aSearchPath);
    Validate.notNull(aFacade);
    // Exactly one match is required: none throws NotFoundException, and several throw
    // IllegalArgumentException. The returned path is the one the store reports, which is what
    // policy lookups compare against.
    List<IBaseClass> bc = aFacade.query(aSearchPath);
    if (bc == null || bc.size() == 0) {
      throw new NotFoundException("No object found with search path [" + aSearchPath + "]");
    } else if (bc.size() > 1) {
      throw new IllegalArgumentException("Search path returned more than one object" +
          " search path[" + aSearchPath + "]");
    }
    return bc.get(0).getSearchPath();
  }

  /**
   * Adds a grant/deny privileges for the Role with the given name.  If a policy already exists
   * for the given role, it's permissions will be cleared first.
   *
   * @param aNamespace of role
   * @param aRoleName
   * @return CrnPolicy the newly created role (if one already exists, it will be cleared)
   */
  public CrnPolicy addRolePolicy(String aNamespace, String aRoleName, ICognosSession aCognosSession) {
    String roleSearchPath = getRoleSearchPath(aNamespace, aRoleName);
    CrnPolicy existingPolicy = getPolicyBySearchPath(roleSearchPath);
    // The lookup by resolved path comes first, so calling this twice for the same role empties and
    // reuses the one policy instead of adding a second.
    return existingPolicy != null ? existingPolicy.clear() : addPolicy(CrnUtil.createRole(roleSearchPath, aCognosSession));
  }

  /**
   * Adds a grant/deny privileges for the Group with the given name.  If a policy already exists
   * for the given group, it's permissions will be cleared first.
   *
   * @param aNamespace of group
   * @param aGroupName
   * @return CrnPolicy the newly created group (if one already exists, it will be cleared)
   */
  public CrnPolicy addGroupPolicy(String aNamespace, String aGroupName, ICognosSession aCognosSession) {
    String groupSearchPath = getGroupSearchPath(aNamespace, aGroupName);
    CrnPolicy existingPolicy = getPolicyBySearchPath(groupSearchPath);
    return existingPolicy != null ? existingPolicy.clear() : addPolicy(CrnUtil.createGroup(groupSearchPath, aCognosSession));
  }

  /**
   * Adds a grant/deny privileges for the Account with the given name.  If a policy already exists
   * for the given account, it's permissions will be cleared first.
   *
   * @param aNameSpaceName of account
   * @param aUserName
   * @return CrnPolicy the newly created account (if one already exists, it will be cleared)
   */
  public CrnPolicy addAccountPolicy(String aNameSpaceName, String aUserName) {
    return addAccountPolicy(aNameSpaceName, aUserName, crnFacade);
  }

  /**
   * Adds a grant/deny privileges for the Account with the given name.  If a policy already exists
   * for the given account, it's permissions will be cleared first.
   *
   * @param aNameSpaceName of account
   * @param aUserName
   * @param aFacade
   * @return CrnPolicy the newly created account (if one already exists, it will be cleared)
   */
  public CrnPolicy addAccountPolicy(String aNameSpaceName, String aUserName, CrnFacade aFacade) {
    // Inheritance is turned off before the account is resolved, so this happens even if the lookup
    // then throws.
    willAddPolicy();
    String searchPath = getAccountSearchPath(aNameSpaceName, aUserName, aFacade);
    CrnPolicy existingPolicy = getPolicyBySearchPath(searchPath);
    return existingPolicy != null ? existingPolicy.clear() : addPolicy(CrnUtil.createAccount(searchPath, aFacade.getCognosSession()));
  }

  /**
   * Adds a policy for the current user; an existing one is cleared.
   * @param aCognosSession
   * @return the policy of the current user
   */
  public CrnPolicy addPolicyForCurrentUser(ICognosSession aCognosSession) {
    willAddPolicy();
    // "~" goes to the facade query like any other search path and must resolve to exactly one
    // object.
    String searchPath = retrieveCanonicalSearchPath("~");
    CrnPolicy existingPolicy = getPolicyBySearchPath(searchPath);
    return existingPolicy != null ? existingPolicy.clear() : addPolicy(CrnUtil.createAccount(searchPath, aCognosSession));
  }

  public CrnPolicy addPolicy(IBaseClass aForRoleOrAccount) {
    // Adding any policy switches off acquisition from the ancestor. Existing policies stay,
    // because setting the flag to false does not clear them.
    willAddPolicy();
    CrnPolicy newPolicy = new CrnPolicy(aForRoleOrAccount);
    // The set keeps one policy per search path, which is why the add methods above look for an
    // existing one first.
    policies.add(newPolicy);
    return newPolicy;
  }

  void willAddPolicy() {
    //since we're adding a specific policy, this object doesn't inherit permissions
    if (isAquiredFromAncestor()) {
      log.debug("setting isAcquiredFromAncestor to false, since you're adding a new policy (overriding parent policies)");
      setIsAcquiredFromAncestor(false);
    }
  }

  public CrnPolicy getPolicyForCurrentUser() {
    return getPolicyBySearchPath(retrieveCanonicalSearchPath("~"));
  }

  public CrnPolicy getAccountPolicy(String aNameSpace, String aUserId) {
    return getPolicyBySearchPath(getAccountSearchPath(aNameSpace, aUserId, crnFacade));
  }

  public CrnPolicy getRolePolicy(String aNamespace, String aRoleName) {
    return getPolicyBySearchPath(getRoleSearchPath(aNamespace, aRoleName));
  }

  public CrnPolicy getGroupPolicy(String aNamespace, String aGroupName) {
    return getPolicyBySearchPath(getGroupSearchPath(aNamespace, aGroupName));
  }

  /**
   * Searches using a predicate that checks the IBaseClass's search path to match given
   * search path
   * @param aAccountOrRoleSearchPath to search for
   * @return CrnPolicy the found policy or null, if not found
   */
  protected CrnPolicy getPolicyBySearchPath(String aAccountOrRoleSearchPath) {
    // This is a linear scan by exact string match; it returns the first hit or null.
    return (CrnPolicy) CollectionUtils.find(policies, new CrnPolicy.BySecurityObjectSearchPathPredicate(aAccountOrRoleSearchPath));
  }

  /**
   * @param aNamespace whic role is in
   * @param aRoleName of the policy
   */
  public void removeRolePolicy(String aNamespace, String aRoleName) {
    removePolicyBySearchPath(getRoleSearchPath(aNamespace, aRoleName));
  }

  /**
   * @param aNamespace of group
   * @param aGroupName of the policy
   */
  public void removeGroupPolicy(String aNamespace, String aGroupName) {
    removePolicyBySearchPath(getGroupSearchPath(aNamespace, aGroupName));
  }

  /**
   * @param aNameSpace of account
   * @param aUserName of the policy
   */
  public void removeAccountPolicy(String aNameSpace, String aUserName) {
    removePolicyBySearchPath(getAccountSearchPath(aNameSpace, aUserName, crnFacade));
  }

  /**
   * Removes policy by it's search path
   * @param aAccountOrRoleSearchPath
   */
  protected CrnPolicy removePolicyBySearchPath(String aAccountOrRoleSearchPath) {
    CrnPolicy target = getPolicyBySearchPath(aAccountOrRoleSearchPath);
    if (target != null) {
      policies.remove(target);
    }
    return target;
  }

  /**
   * Builds a CrnPolicySet from the given raw CRN base class
   * @param fromBaseClass the base class instance
   * @param aCrnFacade
   * @return policy set
   */
  public static CrnPolicySet fromRawCrnPolicies(IBaseClass fromBaseClass, final CrnFacade aCrnFacade) {
    CrnPolicySet policySet = new CrnPolicySet(aCrnFacade);

    CrnPolicy crnPolicy;
    // Each raw permission goes through addPermissions, so its name must be a valid permission name
    // or a comma list of them.
    for (IPolicy eachPolicy : fromBaseClass.getPolicies()) {
      crnPolicy = policySet.addPolicy(eachPolicy.getSecurityObject());
      for (IPermission eachPermission : eachPolicy.getPermissions()) {
        crnPolicy.addPermissions(eachPermission.getAccess(), eachPermission.getName());
      }
    }
    //capture the state
    ISchemaInfo policySchemaInfo = fromBaseClass.getSchemaInfo(aCrnFacade.getCognosSession().getFactory().propEnum().Policies());
    // Only schema info backed by an underlying object replaces the default one, which is not
    // acquired.
    if (policySchemaInfo != null && ((_IFusionObject) policySchemaInfo)._getCognosObject() != null) {
      policySet.schemaInfo = policySchemaInfo;
    }
    return policySet;
  }

  /**
   * Creates a list of raw IPolicy from the CrnPolicies
   * @param aCognosSession
   * @return a list of IPolicy
   */
  public List<IPolicy> asRawCrnPolicies(ICognosSession aCognosSession) {
    List<IPolicy> rawPolicies = new ArrayList<IPolicy>(policies.size());
    int i = 0;
    for (Iterator itor = policies.iterator(); itor.hasNext(); ) {
      // Output order follows the sorted set, that is, search path order.
      rawPolicies.add(((CrnPolicy) itor.next()).asRawCrnPolicy(aCognosSession));
      ++i;
    }
    return rawPolicies;
  }

  public String toString() {
    StringBuffer buff = new StringBuffer(256);
    for (Iterator itor = policies.iterator(); itor.hasNext();) {
      buff.append(itor.next());
      buff.append("\n");
    }
    return buff.toString();
  }

  public boolean equals(Object anObject) {
    if (this == anObject) return true;
    if (anObject == null || getClass() != anObject.getClass()) return false;

    final CrnPolicySet that = (CrnPolicySet) anObject;

    // Equality and hash use only the policies, not the acquisition flags or the facade.
    if (policies != null ? !policies.equals(that.policies) : that.policies != null) return false;

    return true;
  }

  public int hashCode() {
    return (policies != null ? policies.hashCode() : 0);
  }

  public boolean isAquiredFromAncestor() {
    return schemaInfo.getAcquired();
  }

  /**
   * @param aValue
   * @see #isModifiable()
   */
  public void setIsAcquiredFromAncestor(boolean aValue) {
    // Switching to inherited permissions discards every local policy; switching it off keeps them.
    if (aValue) {
      log.debug("clearing current policies since we're now inheriting permissions from ancestor");
      clear();
    }
    schemaInfo.setAcquired(aValue);
  }

  public boolean isAcquirableByDescendants() {
    return schemaInfo.getAcquirable();
  }

  public boolean isModifiable() {
    return schemaInfo.getModifiable();
  }
}
