/*
 * Holds the state for the capability admin screens and turns it into the JSON strings that the
 * action places in the clientJs attribute. The action fills allCapabilities, and the client posts
 * start, limit, sort and dir. getPagedJsonCapabilityList then sorts that list in place, slices out
 * one page and reports the full count. The single-capability fields and the nested permissions
 * form are filled by the add and edit handlers and serialized together by getJsonCapability.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.security.RclCapability;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageCapabilitiesForm extends AbstractExtForm {
    private static final Log log = LogFactory.getLog(ManageCapabilitiesForm.class);

    /**
     * Untyped list whose elements the JSON builders cast to RclCapability one by one.
     */
    private List allCapabilities;
    private String capabilityName;
    /**
     * Slash-separated parent path, root for a new capability. The save handler compares it by
     * prefix against the capability's own path.
     */
    private String parentCapabilityPath;
    private Long capabilityId;
    private Long adjacentId;
    private String pageTitle;
    private String operation;
    /**
     * Set by the save handler when a move would place a capability beneath itself.
     */
    private String invalidMessage;
    /**
     * Id used by the delete handler, kept separate from the capabilityId used by edit and save.
     */
    private Long targetCapabilityId;
    /**
     * Created once with the form and reused across requests: reset clears it rather than replacing
     * it.
     */
    private ManagePermissionsForm permissionsForm = new ManagePermissionsForm();

    // pagination
    private int start;
    /**
     * Page size. start is the zero-based index of the first row.
     */
    private int limit;
    /**
     * A sort of capabilityId or parentCapabilityPath picks that column; any other value, including
     * null, sorts by name. A dir of DESC reverses the order, and any other value sorts ascending.
     */
    private String sort;
    private String dir;

    //~ Methods ========================================================================================================

    @Override
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        // Struts calls reset before it copies request parameters in, so fields that are not posted
        // come back null instead of keeping earlier values. The paging fields start, limit, sort
        // and dir are left unchanged.
        super.reset(aActionMapping, aServletRequest);
        allCapabilities = null;
        capabilityName = null;
        capabilityId = null;
        adjacentId = null;
        parentCapabilityPath = null;
        pageTitle = null;
        operation = null;
        invalidMessage = null;
        targetCapabilityId = null;

        permissionsForm.reset(aActionMapping, aServletRequest);
    }

    //~ Methods ========================================================================================================

    public List getAllCapabilities() {
        return allCapabilities;
    }

    public void setAllCapabilities(List aAllCapabilities) {
        allCapabilities = aAllCapabilities;
    }

    public String getCapabilityName() {
        return capabilityName;
    }

    public void setCapabilityName(String aCapabilityName) {
        capabilityName = aCapabilityName;
    }

    public String getParentCapabilityPath() {
        return parentCapabilityPath;
    }

    public void setParentCapabilityPath(String aParentCapabilityPath) {
        parentCapabilityPath = aParentCapabilityPath;
    }

    public Long getCapabilityId() {
        return capabilityId;
    }

    public void setCapabilityId(Long aCapabilityId) {
        capabilityId = aCapabilityId;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public void setPageTitle(String aPageTitle) {
        pageTitle = aPageTitle;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String aOperation) {
        operation = aOperation;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public void setInvalidMessage(String aInvalidMessage) {
        invalidMessage = aInvalidMessage;
    }

    public Long getTargetCapabilityId() {
        return targetCapabilityId;
    }

    public void setTargetCapabilityId(Long aTargetCapabilityId) {
        targetCapabilityId = aTargetCapabilityId;
    }

    public Long getAdjacentId() {
        return adjacentId;
    }

    public void setAdjacentId(Long aAdjacentId) {
        adjacentId = aAdjacentId;
    }

    public ManagePermissionsForm getPermissionsForm() {
        return permissionsForm;
    }

    public void setPermissionsForm(ManagePermissionsForm aPermissionsForm) {
        permissionsForm = aPermissionsForm;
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

    public String getSort() {
        return sort;
    }

    public void setSort(String aSort) {
        sort = aSort;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String aDir) {
        dir = aDir;
    }

    /**
     * Unsorted and unpaged: emits every capability in list order, with totalCount equal to the
     * number of rows. A null list gives totalCount 0 and an empty data array, and any exception
     * gives {}.
     */
    public String getJsonCapabilityList() {
        JSONArray data;
        try {
            JSONObject result = new JSONObject();

            data = new JSONArray();
            RclLocale locale = getUserLocale();

            int total = 0;
            if (allCapabilities != null) {
                for (Object allCapability : allCapabilities) {
                    RclCapability curCapability = (RclCapability) allCapability;
                    JSONObject jsonCapability = new JSONObject();
                    jsonCapability.put("capabilityId", curCapability.getId());
                    jsonCapability.put("capabilityName", curCapability.getName(locale));
                    jsonCapability.put("parentCapabilityPath", curCapability.getPath(locale));
                    data.add(jsonCapability);

                    total++;
                }
            }

            result.put("totalCount", total);
            result.put("data", data);
            return result.toJSONString();
        } catch (Exception e) {
            return "{}";
        }
    }

    public String getPagedJsonCapabilityList() {
        try {
            JSONObject result = new JSONObject();

            JSONArray data = new JSONArray();
            final RclLocale locale = getUserLocale();

            // Sorting reorders allCapabilities itself, so the list the action passed in is
            // reordered too. A null list makes Collections.sort throw, and the catch then returns
            // {}.
            Collections.sort(allCapabilities, new Comparator() {
                @Override
                public int compare(Object aLhs, Object aRhs) {
                    RclCapability lhs = (RclCapability) aLhs;
                    RclCapability rhs = (RclCapability) aRhs;
                    // Example: with sort capabilityId and dir DESC, the id comparison is
                    // multiplied by -1, so id 7 sorts before id 3.
                    int dirModifier = (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) ? -1 : 1;
                    // Names and paths are compared with a collator for the user's Java locale, so
                    // the order follows that language rather than raw character codes.
                    Collator collator = Collator.getInstance(getUserJavaLocale());
                    if (StringUtils.isNotEmpty(sort) && sort.equals("capabilityId"))
                        return dirModifier * (lhs.getId().compareTo(rhs.getId()));
                    else if (StringUtils.isNotEmpty(sort) && sort.equals("parentCapabilityPath"))
                        return dirModifier * (collator.compare(lhs.getPath(locale), rhs.getPath(locale)));
                    else return (dirModifier * collator.compare(lhs.getName(locale), rhs.getName(locale)));
                }
            });

            // totalCount is the size before paging, so the client can work out the number of
            // pages.
            int total = allCapabilities.size();
            List pagedCapability = allCapabilities;
            // A limit of 0 or less returns every row. Example: start 20, limit 10 and 25
            // capabilities give subList(20, 25), which is 5 rows with totalCount 25. A start past
            // the end gives an empty page.
            if (limit > 0) {
                int end = start + limit;
                end = (end > total) ? total : end;
                // Math.min keeps the from index no greater than end, so a start past the end
                // yields subList(end, end). The page is a view onto the sorted list.
                pagedCapability = allCapabilities.subList(Math.min(start, end), end);
            }

            if (allCapabilities != null) {
                for (Object aPagedCapability : pagedCapability) {
                    RclCapability curCapability = (RclCapability) aPagedCapability;
                    JSONObject jsonCapability = new JSONObject();
                    jsonCapability.put("capabilityId", curCapability.getId());
                    jsonCapability.put("capabilityName", curCapability.getName(locale));
                    jsonCapability.put("parentCapabilityPath", curCapability.getPath(locale));
                    data.add(jsonCapability);
                }
            }

            result.put("totalCount", total);
            result.put("data", data);

            return result.toJSONString();
        } catch (Exception e) {
            return "{}";
        }
    }

    /**
     * Builds an object whose success field is the string "true" and whose data holds id, name and
     * parent path merged with the permissions JSON. Any exception gives {}.
     */
    public String getJsonCapability() {
        try {
            JSONObject result = new JSONObject();

            result.put("success", "true");
            JSONObject data = new JSONObject();
            data.put("capabilityId", capabilityId);
            data.put("capabilityName", capabilityName);
            data.put("parentCapabilityPath", parentCapabilityPath);
            // putAll overwrites keys already present, so a permissions key named like one of the
            // three fields above would replace it.
            data.putAll(permissionsForm.getJson());
            result.put("data", data);
            return result.toJSONString();
        } catch (Exception e) {
            return "{}";
        }
    }

}
