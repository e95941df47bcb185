/*
 * Holds the request state of the folder administration screens for Struts and turns it into JSON
 * for an Ext client. Struts calls reset before populating the setters from request parameters;
 * reset nulls every other field, sets start and limit to -1 and resets the nested permissions
 * form. Both list methods read allFolders, which must first be set through setAllFolders. The
 * paged method sorts that list in place by sort and dir, then slices it by start and limit. The
 * record method serializes the single-folder fields together with the permissions form's JSON.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.ContentFolder;
import com.zennoza.rcl.core.RclLocale;
import org.json.JSONArray;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONObject;

public class ManageFoldersForm extends AbstractExtForm {

    private static final Log log = LogFactory.getLog(ManageFoldersForm.class);

    /**
     * Raw list expected to hold only ContentFolder elements, since the JSON methods cast each one;
     * getJsonPagedFoldersRecords reorders it in place.
     */
    private List allFolders;
    private String folderName;
    private String parentFolderPath;
    private Long folderId;
    private Long adjacentId;
    private String viewGesture;
    private String pageTitle;
    private String operation;
    private String invalidMessage;
    private Long targetFolderId;
    /**
     * Created with the form so that reset and getJsonFolderRecord can call it without a null
     * check; its reset runs inside this form's reset.
     */
    private ManagePermissionsForm permissionsForm = new ManagePermissionsForm();

    /**
     * Paging window: start is the zero-based index of the first folder returned and limit is the
     * page size.
     */
    private int start;
    private int limit;
    /**
     * Sort key ("folderId", "folderPath", anything else sorts by name) and direction ("DESC"
     * reverses, anything else ascending), both read by the comparator in
     * getJsonPagedFoldersRecords.
     */
    private String sort;
    private String dir;

    
    /* (non-Javadoc)
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.ServletRequest)
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
        super.reset(aActionMapping, aServletRequest);
        this.allFolders = null;
        this.folderName = null;
        this.folderId = null;
        this.adjacentId = null;
        this.parentFolderPath = null;
        this.viewGesture = null;
        this.pageTitle = null;
        this.operation = null;
        this.invalidMessage = null;
        this.targetFolderId = null;
        this.permissionsForm.reset(aActionMapping, aServletRequest);
        // -1 rather than 0 marks paging as not requested: a limit of -1 fails the limit > 0 test,
        // so the whole list is returned.
        this.start = -1;
        this.limit = -1;
        this.sort = null;
        this.dir = null;
    }
    
    public List getAllFolders() {
        return allFolders;
    }

    public void setAllFolders(List aAllFolders) {
        allFolders = aAllFolders;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String aFolderName) {
        folderName = aFolderName;
    }

    public String getParentFolderPath() {
        return parentFolderPath;
    }

    public void setParentFolderPath(String aParentFolderPath) {
        parentFolderPath = aParentFolderPath;
    }

    public Long getFolderId() {
        return folderId;
    }

    public void setFolderId(Long aFolderId) {
        folderId = aFolderId;
    }

    public String getViewGesture() {
        return viewGesture;
    }

    public void setViewGesture(String aViewGesture) {
        viewGesture = aViewGesture;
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

    public Long getTargetFolderId() {
        return targetFolderId;
    }

    public void setTargetFolderId(Long aTargetFolderId) {
        targetFolderId = aTargetFolderId;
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

    public void setStart(int aStart) {
        this.start = aStart;
    }

    public int getStart() {
        return start;
    }

    public void setLimit(int aLimit) {
        this.limit = aLimit;
    }

    public int getLimit() {
        return limit;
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
     * Get json version of all folders together with their count.
     * @return json string
     */
    public String getJsonAllFoldersRecords() {
        JSONObject result = new JSONObject();
        JSONArray folderArr = new JSONArray();
        RclLocale locale = getUserLocale();
        int total = 0;
        // Throws if allFolders was never set. total counts the loop's passes, so it equals the
        // list size; folders come out in the list's current order, neither sorted nor paged here.
        for (Iterator it = this.allFolders.iterator(); it.hasNext();) {
            JSONObject curResult = new JSONObject();
            ContentFolder eachFolder = (ContentFolder)it.next();
            // The path is built in the user's locale and every occurrence of
            // "root/public/prototype/" is removed, so "root/public/prototype/a/b" becomes "a/b";
            // paths without that text pass through unchanged.
            String folderPath = StringUtils.remove(eachFolder.getPath(getUserLocale()), "root/public/prototype/");
            curResult.put("folderId", eachFolder.getId());
            curResult.put("folderName", eachFolder.getName(locale));
            curResult.put("folderPath", folderPath);
            total++;
            folderArr.put(curResult);
        }
        result.put("totalCount", total);
        result.put("folders", folderArr);
        return result.toJSONString();
    }

    /**
     * get json version of current form contents
     * @return json string
     */
    public String getJsonFolderRecord() {
        JSONObject result = new JSONObject();
        // success is stored as the string "true", not a Boolean.
        result.put("success", "true");
        JSONObject data = new JSONObject();
        data.put("folderName", this.folderName);
        data.put("parentFolderPath", this.parentFolderPath);
        data.put("folderId", this.folderId);
        data.put("adjacentId", this.adjacentId);
        data.put("viewGesture", this.viewGesture);
        data.put("pageTitle", this.pageTitle);
        data.put("operation", this.operation);
        data.put("targetFolderId", this.targetFolderId);
        // The permissions form's entries go into the same data map after the folder fields, so any
        // key it shares with them replaces the folder value.
        data.putAll(this.permissionsForm.getJson());
        result.put("data", data);
        return result.toJSONString();
    }
    
    /**
     * Get paged json version of all folders listed on this page.
     * @return json string
     */
    public String getJsonPagedFoldersRecords() {
        JSONObject result = new JSONObject();
        JSONArray folderArr = new JSONArray();
        RclLocale locale = getUserLocale();
        // Sorting the caller's list in place means the new order persists in allFolders, and a
        // later getJsonAllFoldersRecords call also follows it.
        Collections.sort(allFolders, new Comparator() {
            public int compare(Object aLhs, Object aRhs) {
                ContentFolder lhs = (ContentFolder)aLhs;
                ContentFolder rhs = (ContentFolder)aRhs;
                Collator collator = Collator.getInstance(getUserJavaLocale());
                // dirModifier is -1 only when dir is exactly "DESC" (case-sensitive). Multiplying
                // each comparison by it flips the order, e.g. ids 3 and 7 compare as -1 ascending
                // and 1 descending.
                int dirModifier = (StringUtils.isNotEmpty(dir)) 
                    && dir.equals("DESC") ? -1 : 1;
                // Ids compare numerically. Paths compare after the same prefix removal used in the
                // output, and both paths and names use a Collator for the user's Java locale, so
                // ordering follows that locale's rules rather than raw character codes.
                if (StringUtils.isNotEmpty(sort) && sort.equals("folderId")) {
                    return (dirModifier * (lhs.getId().compareTo(rhs.getId())));
                } else if (StringUtils.isNotEmpty(sort) && sort.equals("folderPath")) {
                    String lhsFolderPath = StringUtils.remove(lhs.getPath(getUserLocale()), 
                        "root/public/prototype/");
                    String rhsFolderPath = StringUtils.remove(rhs.getPath(getUserLocale()), 
                        "root/public/prototype/");
                    return (dirModifier * (collator.compare(lhsFolderPath, rhsFolderPath)));
                } else {
                    return (dirModifier * (collator.compare(lhs.getName(locale), rhs.getName(locale))));
                }
            }
        });
        // totalCount is the size of the whole list, not of the page, so it is the same for every
        // page requested.
        int total = allFolders.size();
        List pagedFolders = allFolders;
        // A limit of zero or below (reset leaves -1) returns every folder unpaged. When limit is
        // positive, start must not be negative; a start past the end gives an empty page.
        if (limit > 0) {
            // Worked example with 25 folders: start 20 and limit 10 give end 30, clamped to 25, so
            // the page holds folders 20 to 24. Start 30 gives Math.min(30, 25), so subList(25, 25)
            // is empty.
            int end = this.start + limit;
            end = (end > total) ? total : end; 
            // subList returns a view backed by allFolders, not a copy.
            pagedFolders = allFolders.subList(Math.min(this.start, end), end);
        }
        for (Iterator it = pagedFolders.iterator(); it.hasNext();) {
            JSONObject curResult = new JSONObject();
            ContentFolder eachFolder = (ContentFolder)it.next();
            String folderPath = StringUtils.remove(eachFolder.getPath(getUserLocale()), 
                "root/public/prototype/");
            curResult.put("folderId", eachFolder.getId());
            curResult.put("folderName", eachFolder.getName(locale));
            curResult.put("folderPath", folderPath);
            folderArr.put(curResult);
        }
        result.put("totalCount", total);
        result.put("folders", folderArr);
        return result.toJSONString();
    }
    
}
