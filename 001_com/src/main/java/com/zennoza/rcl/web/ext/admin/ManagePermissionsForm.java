/*
 * Form bean holding the roles allowed to access one securable item (a content node, a report
 * output destination or a capability), plus paging values for the list of available roles.
 * syncPermissionsFromObject fills it from a domain object, request binding edits it, and
 * syncPermissionsToObject writes the inherit flag and the chosen role names back. The type setters
 * keep itemType and itemId in step with the three typed id fields. The JSON getters render the
 * form state, one page of available roles, and a success response for loading the form.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.AbstractContentNode;
import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.PermittedRole;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.security.ISecurable;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.util.LabelValueBean;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Form bean that represents the collection of roles which can access
 * an object.
 *
 */
public class ManagePermissionsForm extends AbstractExtForm {

    private boolean canInheritPermissions;
    private boolean inheritPermissions;
    /**
     * Only "destination" and "capability" are matched by name; resetNodeIds treats every other
     * value as a content node.
     */
    private String itemType;
    private Long itemId;
    private Long capabilityId;
    private Long destinationId;
    private Long contentNodeId;
    private String namespace;
    private String allRolesString;
    /**
     * The element type depends on how the list was filled: syncPermissionsFromObject adds
     * LabelValueBeans, which getPermittedListString casts to, while the array and list-string
     * setters store Strings, which syncPermissionsToObject and getPermittedRolesArray expect.
     */
    private List permittedRoles = new ArrayList();
    private List availableRoles = new ArrayList();
    private List parentRoles = new ArrayList();

    /**
     * Paging state for the available-roles list; getLastRoleCount derives the last shown position
     * from firstRoleCount.
     */
    private int currentPage;
    private int firstRoleCount;
    private int start;
    private int limit;
    private long totalCount;

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long aTotalCount) {
        totalCount = aTotalCount;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int aStart) {
        start = aStart;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int aLimit) {
        limit = aLimit;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String aItemType) {
        itemType = aItemType;
        // Runs after both the type and the id setter, so whichever of the two is bound second
        // brings the typed ids into line; until both are present nothing changes.
        resetNodeIds();
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long aItemId) {
        itemId = aItemId;
        resetNodeIds();
    }

    private void resetNodeIds() {
        // Example: itemType "report" with itemId 7 falls to the else branch, and
        // setContentNodeId(7) then rewrites itemType to "contentNode".
        if (!StringUtils.isEmpty(itemType) && itemId != null) {
            // Reset IDs.
            if ("destination".equals(itemType)) {
                setDestinationId(itemId);
                // The typed setter does not clear the other ids, so they are nulled here to leave
                // at most one typed id set.
                capabilityId = null;
                contentNodeId = null;
            } else if ("capability".equals(itemType)) {
                setCapabilityId(itemId);
                destinationId = null;
                contentNodeId = null;
            } else {
                //Consider all other types as content nodes
                setContentNodeId(itemId);
                destinationId = null;
                capabilityId = null;
            }
        }
    }

    public boolean isCanInheritPermissions() {
        return canInheritPermissions;
    }

    public void setCanInheritPermissions(boolean aCanInheritPermissions) {
        canInheritPermissions = aCanInheritPermissions;
    }

    public boolean isInheritPermissions() {
        return inheritPermissions;
    }

    public void setInheritPermissions(boolean aInheritPermissions) {
        inheritPermissions = aInheritPermissions;
    }

    /**
     * Exposes the flag as text for request binding; the matching setter accepts "true" in any case
     * and treats anything else as false, and a null argument throws NullPointerException.
     */
    public String getInheritPermissionsString() {
        if (inheritPermissions) {
            return "true";
        }
        return "false";
    }

    public Long getCapabilityId() {
        return capabilityId;
    }

    /**
     * Unlike resetNodeIds, this does not clear destinationId or contentNodeId when called
     * directly.
     */
    public void setCapabilityId(Long aCapabilityId) {
        capabilityId = aCapabilityId;
        itemId = capabilityId;
        itemType = "capability";
    }

    public Long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(Long aDestinationId) {
        destinationId = aDestinationId;
        itemId = destinationId;
        itemType = "destination";
    }

    public Long getContentNodeId() {
        return contentNodeId;
    }

    public void setContentNodeId(Long aContentNodeId) {
        contentNodeId = aContentNodeId;
        itemId = contentNodeId;
        itemType = "contentNode";
    }

    public void setInheritPermissionsString(String anInheritPermissionsString) {
        if (anInheritPermissionsString.equalsIgnoreCase("true")) {
            inheritPermissions = true;
        } else {
            inheritPermissions = false;
        }
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String aNamespace) {
        namespace = aNamespace;
    }

    public String getAllRolesString() {
        return allRolesString;
    }

    public void setAllRolesString(String aAllRolesString) {
        allRolesString = aAllRolesString;
    }

    public List getPermittedRoles() {
        // An empty explicit list also falls back to the parent roles, so a node with no roles of
        // its own shows what it would inherit.
        if (inheritPermissions || permittedRoles.size() == 0) {
            return getParentRoles();
        }
        return permittedRoles;
    }

    public void setPermittedRoles(List aPermittedRolesString) {
        permittedRoles = aPermittedRolesString;
        // Sorts the caller's list in place, so its elements must be mutually comparable.
        Collections.sort(permittedRoles);
    }

    public String[] getPermittedRolesArray() {
        // Works only when the list holds Strings; LabelValueBean elements make toArray throw
        // ArrayStoreException.
        return (String[]) getPermittedRoles().toArray(new String[0]);
    }

    public void setPermittedRolesArray(String[] aPermittedRoles) {
        // Arrays.asList gives a fixed-size list, so a later add from syncPermissionsFromObject
        // would throw UnsupportedOperationException.
        permittedRoles = Arrays.asList(aPermittedRoles);
        Collections.sort(permittedRoles);
    }

    public void setPermittedListString(String aPermittedListString) {
        // Null, blank or "all" leaves the current list as it is; otherwise "admin,,editor" becomes
        // ["admin", "editor"], unsorted, unlike the other setters.
        if (aPermittedListString != null && !(aPermittedListString.trim().length() <= 0)
                && !aPermittedListString.equalsIgnoreCase("all")) {
            permittedRoles = Arrays.asList(aPermittedListString.split(",,"));
        }
    }

    public String getPermittedListString() {
        StringBuilder result = new StringBuilder(1024);
        boolean firstRole = true;
        // Reads the field directly rather than getPermittedRoles, so no parent fallback applies;
        // two beans with values admin and editor give "admin,,editor".
        for (Object role : permittedRoles) {
            if (!firstRole) {
                result.append(",,");
            } else {
                firstRole = false;
            }
            LabelValueBean curRole = (LabelValueBean) role;
            result.append(curRole.getValue());
        }
        return result.toString();
    }

    public List getAvailableRoles() {
        return availableRoles;
    }

    public void setAvailableRoles(List aAvailableRoles) {
        availableRoles = aAvailableRoles;
        Collections.sort(availableRoles);
    }

    public void setAvailableRolesFromStrings(List aAvailableRoles) {
        availableRoles = new ArrayList();
        Iterator availableRoleIterator = aAvailableRoles.iterator();
        while (availableRoleIterator.hasNext()) {
            String eachRoleName = (String) availableRoleIterator.next();
            // Uses the name as both label and value so the beans sort and display by name.
            LabelValueBean bean = new LabelValueBean(eachRoleName, eachRoleName);
            availableRoles.add(bean);
        }
        Collections.sort(availableRoles);
    }

    public List getParentRoles() {
        return parentRoles;
    }

    public void setParentRoles(List aParentRoles) {
        parentRoles = aParentRoles;
        Collections.sort(parentRoles);
    }

    public String[] getParentRolesArray() {
        return (String[]) getParentRoles().toArray(new String[0]);
    }

    public void setParentRolesArray(String[] aParentRoles) {
        parentRoles = Arrays.asList(aParentRoles);
        Collections.sort(parentRoles);
    }

    /**
     * Joins with a single comma, unlike the double comma used for permitted roles; ["a", "b"]
     * gives "a,b", and an empty list gives "".
     */
    public String getParentListString() {
        List permissions = getParentRoles();
        StringBuffer buffer = new StringBuffer();
        if (permissions.size() > 0) {
            for (int i = 0; i < permissions.size(); i++) {
                buffer.append(permissions.get(i));
                if (i != permissions.size() - 1) {
                    buffer.append(",");
                }
            }
        }
        return buffer.toString();
    }

    public void setParentListString(String aParentListString) {
        // Splitting an empty string yields a one-element list holding "", not an empty list.
        parentRoles = Arrays.asList(aParentListString.split(","));
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int aCurrentPage) {
        currentPage = aCurrentPage;
    }

    public int getFirstRoleCount() {
        return firstRoleCount;
    }

    public void setFirstRoleCount(int aFirstRoleCount) {
        firstRoleCount = aFirstRoleCount;
    }

    public int getLastRoleCount() {
        // Example: firstRoleCount 21 with 20 roles on the page gives 41.
        return (firstRoleCount + availableRoles.size());
    }

    /**
     * Appends to parentRoles and permittedRoles without clearing them, so calling it twice on one
     * form duplicates entries.
     */
    public void syncPermissionsFromObject(final ISecurable aNode) {
        if (aNode != null) {
            setInheritPermissions(aNode.isInheritPermissions());

            if (aNode instanceof AbstractContentNode) {
                setContentNodeId(((AbstractContentNode) aNode).getId());
                ContentFolder parentFolder;
                // Climbs past folders that inherit, stopping at the nearest ancestor with its own
                // permissions; there is no null check, so the chain must reach such a folder.
                for (parentFolder = ((AbstractContentNode) aNode).getParentFolder(); parentFolder.isInheritPermissions(); parentFolder = parentFolder.getParentFolder()) {
                }
                // Roles of a folder whose default name is "content" are not copied, leaving
                // parentRoles as it was.
                if (!parentFolder.getDefaultName().equals("content")) {
                    Set domainPermittedRoles = parentFolder.getPermittedRoles();
                    Iterator iterator = domainPermittedRoles.iterator();
                    while (iterator.hasNext()) {
                        PermittedRole eachPermittedRole = (PermittedRole) iterator.next();
                        parentRoles.add(new LabelValueBean(eachPermittedRole.getRoleName(), eachPermittedRole.getRoleName()));
                    }
                    Collections.sort(parentRoles);
                }
            } else if (aNode instanceof ReportOutputDestination) {
                // Destinations and capabilities only set the id and type; their parent roles are
                // not filled.
                setDestinationId(((ReportOutputDestination) aNode).getId());
            } else if (aNode instanceof RclCapability) {
                setCapabilityId(((RclCapability) aNode).getId());
            } else {
                // For any other securable, the mapped real permitted roles are appended to
                // parentRoles unsorted.
                CollectionUtils.collect(aNode.getRealPermittedRoles(), PermittedRole.ROLE_NAME_TRANSFORMER, parentRoles);
            }

            // Explicit roles are loaded only when the node does not inherit, so an inheriting node
            // shows parent roles through getPermittedRoles.
            if (!inheritPermissions) {
                Set domainPermittedRoles = aNode.getPermittedRoles();
                Iterator iterator = domainPermittedRoles.iterator();
                while (iterator.hasNext()) {
                    PermittedRole eachPermittedRole = (PermittedRole) iterator.next();
                    permittedRoles.add(new LabelValueBean(eachPermittedRole.getRoleName(), eachPermittedRole.getRoleName()));
                }
                Collections.sort(permittedRoles);
            }
        }
    }

    /**
     * The order matters: roles not chosen are removed first, then every chosen name is passed to
     * addPermittededRole.
     */
    public void syncPermissionsToObject(final ISecurable aNode) {
        if (aNode != null) {
            aNode.setInheritPermissions(isInheritPermissions());
            if (!isInheritPermissions()) {
                CollectionUtils.filter(aNode.getPermittedRoles(), new Predicate() {
                    public boolean evaluate(final Object aFilter) {
                        return CollectionUtils.find(permittedRoles, new Predicate() {
                            public boolean evaluate(Object anObject) {
                                // Compares the role name with each list element by equals, so a
                                // role is kept only when the list holds matching String names.
                                return ((PermittedRole) aFilter).getRoleName().equals(anObject);
                            }
                        }) != null;
                    }
                });

                Iterator iterator = permittedRoles.iterator();
                while (iterator.hasNext()) {
                    String eachPermittedRole = (String) iterator.next();
                    aNode.addPermittededRole(eachPermittedRole);
                }

            } else {
                // Inheriting nodes keep no explicit roles.
                aNode.getPermittedRoles().clear();
            }
        }
    }

    public JSONObject getJson() {
        JSONObject result = new JSONObject();
        // Keys carry the "permissionsForm." prefix, and permittedListString requires
        // LabelValueBean elements.
        result.put("permissionsForm.canInheritPermissions", canInheritPermissions);
        result.put("permissionsForm.inheritPermissions", inheritPermissions);
        result.put("permissionsForm.itemType", itemType);
        result.put("permissionsForm.itemId", itemId);
        result.put("permissionsForm.namespace", namespace);
        result.put("permissionsForm.allRolesString", allRolesString);
        result.put("permissionsForm.permittedListString", getPermittedListString());
        return result;
    }

    public String getJsonAvailableRoles() {
        JSONObject result = new JSONObject();

        // totalCount is reported as set by the caller, independent of how many roles this page
        // holds.
        result.put("totalCount", totalCount);
        JSONArray roleArray = new JSONArray();
        for (Object curRole : availableRoles) {
            JSONObject role = new JSONObject();
            // Only the label is sent; for beans built from strings it equals the value.
            role.put("roleName", ((LabelValueBean) curRole).getLabel());
            roleArray.add(role);
        }
        result.put("roles", roleArray);
        return result.toJSONString();
    }

    public String getJsonFormData() {
        JSONObject result = new JSONObject();
        // Always reports success; the data block carries the double-comma role list and the
        // inherit flag.
        result.put("success", true);
        JSONObject data = new JSONObject();
        data.put("permittedListString", getPermittedListString());
        data.put("inheritPermissions", inheritPermissions);
        result.put("data", data);
        return result.toJSONString();

    }
}
