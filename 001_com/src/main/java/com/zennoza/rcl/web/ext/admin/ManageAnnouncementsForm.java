/*
 * Struts form for the announcement admin screen. It holds both the request input and the data the
 * action loads, and turns that data into JSON for the Ext client with json-simple.
 * getPagedJsonAnnouncements sorts the announcement list in place by sort and dir, cuts out one
 * page by start and limit, and reports the full count. getJsonAnnouncementDetails renders the
 * single-announcement editor and getJsonAllOrganizations renders the organization picker. Each
 * JSON method reads fields that the action sets just before calling it.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.announcement.AnnouncementMessage;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageAnnouncementsForm extends AbstractExtForm {
    private static final Log log = LogFactory.getLog(ManageAnnouncementsForm.class);
    /**
     * Must be non-null before either JSON list method runs, because both iterate it.
     */
    private List<AnnouncementMessage> announcements;
    /**
     * Ids posted for enable, disable and delete. It starts as an empty array rather than null, so
     * the loops over it run zero times when nothing was set.
     */
    private Long[] targetAnnouncementIds = new Long[0];
    private Long announcementId;
    private boolean isActive;
    private String subject;
    private String textMessage;
    private String expirationDate;
    private String expirationDateFormat;
    /**
     * Ids of the organizations chosen in the editor. It starts empty, so saving with none chosen
     * gives an announcement with an empty organization set.
     */
    private Long[] selectedOrganizationIds = new Long[0];
    private List<Organization> availableOrganizations = new ArrayList<Organization>();
    private List<Organization> selectedOrganizations = new ArrayList<Organization>();
    private List<Organization> allOrganizationList = new ArrayList<Organization>();

    // Pagination properties.
    private int start;
    /**
     * A limit of 0 or less turns paging off and returns every announcement.
     */
    private int limit;
    private String sort;
    /**
     * "DESC" reverses the order; any other value, including null, sorts ascending.
     */
    private String dir;

    public List<AnnouncementMessage> getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(List<AnnouncementMessage> aAnnouncements) {
        this.announcements = aAnnouncements;
    }

    public Long[] getTargetAnnouncementIds() {
        return targetAnnouncementIds;
    }

    public void setTargetAnnouncementIds(Long[] aTargetAnnouncementIds) {
        this.targetAnnouncementIds = aTargetAnnouncementIds;
    }

    public Long getAnnouncementId() {
        return announcementId;
    }

    public void setAnnouncementId(Long aAnnouncementId) {
        this.announcementId = aAnnouncementId;
    }

    public boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(boolean aActive) {
        this.isActive = aActive;
    }

    public String getSubject() {
        return subject;
    }

    public void  setSubject(String aSubject) {
        this.subject = aSubject;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setTextMessage(String aTextMessage) {
        this.textMessage = aTextMessage;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String aExpirationDate) {
        this.expirationDate = aExpirationDate;
    }

    public String getExpirationDateFormat() {
        return expirationDateFormat;
    }

    public void setExpirationDateFormat(String aExpirationDateFormat) {
        this.expirationDateFormat = aExpirationDateFormat;
    }

    public List<Organization> getAvailableOrganizations() {
        return availableOrganizations;
    }

    public void setAvailableOrganizations(List<Organization> aOrganizationList) {
        this.availableOrganizations = aOrganizationList;
    }

    public List<Organization> getSelectedOrganizations() {
        return selectedOrganizations;
    }

    public void setSelectedOrganizations(List<Organization> aOrganizationList) {
        this.selectedOrganizations = aOrganizationList;
    }

    public List<Organization> getAllOrganizationList() {
        return allOrganizationList;
    }

    public void setAllOrganizationList(List<Organization> aAllOrganizationList) {
        this.allOrganizationList = aAllOrganizationList;
    }

    public Long[] getSelectedOrganizationIds() {
        return selectedOrganizationIds;
    }

    public void setSelectedOrganizationIds(Long[] aSelectedOrganizationIds) {
        this.selectedOrganizationIds = aSelectedOrganizationIds;
    }

    public int getStart () {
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

    public String getJsonAnnouncements() {
        JSONObject jsonData = new JSONObject();
        jsonData.put("announcements",getAnnouncementsAsJSONArray());
        return jsonData.toJSONString();
    }
    
    public String getPagedJsonAnnouncements() {
        JSONObject jsonData = new JSONObject();

        // Sorts the list the action passed in, in place, so its order changes for every holder of
        // that list. The Collator uses the user's locale, so subject and text compare by language
        // rules rather than by char codes.
        Collections.sort(announcements, new Comparator<AnnouncementMessage>() {
            public int compare(AnnouncementMessage aLhs, AnnouncementMessage aRhs) {
                int dirModifier = StringUtils.isNotEmpty(dir) && dir.equals("DESC") ? -1 : 1;
                Collator collator = Collator.getInstance(getUserJavaLocale());
                
                if (StringUtils.isNotEmpty(sort) && sort.equals("subject")) {
                     return dirModifier * collator.compare(aLhs.getSubject(), aRhs.getSubject());
                } else if (StringUtils.isNotEmpty(sort) && sort.equals("textMessage")) {
                     return dirModifier * collator.compare(aLhs.getTextMessage(), aRhs.getTextMessage());
                } else if (StringUtils.isNotEmpty(sort) && sort.equals("isActive")) {
                     Boolean lhsIsActive = new Boolean(aLhs.isActive());
                     Boolean rhsIsActive = new Boolean(aRhs.isActive());
                     return dirModifier * lhsIsActive.compareTo(rhsIsActive);
                } else {
                     // Any sort key other than subject, textMessage and isActive, including none,
                     // orders by id. For isActive, false sorts before true when ascending.
                     return dirModifier * aLhs.getId().compareTo(aRhs.getId());
                }
            }
        });

        JSONArray jsonAnnouncements = new JSONArray();
        int total = announcements.size();
        
        List<AnnouncementMessage> pagedAnnouncements = announcements;

        // Worked page with 25 announcements, start 20 and limit 10: end is cut from 30 to 25 and
        // the page holds items 20 to 24. A start past the total, such as 30, makes Math.min give
        // subList(25, 25), which is an empty page rather than an exception.
        if (limit > 0) {
            int end = start + limit;
            end = end > total ? total : end;
            pagedAnnouncements = announcements.subList(Math.min(start, end), end);
        }

        // Values are put raw, and json-simple escapes them when the object is turned into a
        // string.
        for (AnnouncementMessage eachAnnouncement : pagedAnnouncements) {
            JSONObject jsonAnnouncement = new JSONObject();
            jsonAnnouncement.put("announcementId", eachAnnouncement.getId());
            jsonAnnouncement.put("subject", eachAnnouncement.getSubject());
            jsonAnnouncement.put("textMessage", eachAnnouncement.getTextMessage());
            jsonAnnouncement.put("isActive",eachAnnouncement.isActive());
            jsonAnnouncements.add(jsonAnnouncement);
        }

        jsonData.put("announcements", jsonAnnouncements);
        // Add additional pagination information for Ext.
        jsonData.put("totalCount", total);
        return jsonData.toJSONString();
    }

    /**
     * Unlike the paged output, subject and text pass through escapeJavaScript before json-simple's
     * own JSON escaping, and the list is neither sorted nor paged.
     */
    private JSONArray getAnnouncementsAsJSONArray() {
        JSONArray jsonAnnouncements = new JSONArray();

        for (AnnouncementMessage eachAnnouncement : announcements) {
            JSONObject jsonAnnouncement = new JSONObject();
            jsonAnnouncement.put("announcementId", eachAnnouncement.getId());
            jsonAnnouncement.put("subject",
                                 StringEscapeUtils.escapeJavaScript(eachAnnouncement.getSubject()));
            jsonAnnouncement.put("textMessage",
                                 StringEscapeUtils.escapeJavaScript(eachAnnouncement.getTextMessage()));
            jsonAnnouncement.put("isActive",eachAnnouncement.isActive());
            jsonAnnouncements.add(jsonAnnouncement);
        }

        return jsonAnnouncements;
    }

    /**
     * Turns each organization into {organizationId, name}. List order is kept as given, which is
     * why callers sort before passing a list in.
     */
    private JSONArray getOrganizationListAsJSONArray(List<Organization> aOrganizationList) {
        JSONArray jsonOrganizationList = new JSONArray();

        for (Organization eachOrganization : aOrganizationList) {
            JSONObject jsonOrganization = new JSONObject();
            jsonOrganization.put("organizationId",eachOrganization.getId());
            jsonOrganization.put("name", eachOrganization.getName());
            jsonOrganizationList.add(jsonOrganization);
        }

        return jsonOrganizationList;
    }

    public String getJsonAllOrganizations() {
        JSONObject jsonData = new JSONObject();
        jsonData.put("organizations",getOrganizationListAsJSONArray(getAllOrganizationList()));
        return jsonData.toJSONString();
    }

    /**
     * Wraps the fields as {success:true, data:{...}}, the shape an Ext form load reads.
     * expirationDate and its format are added only when a date was set, so without one both keys
     * are left out.
     */
    public String getJsonAnnouncementDetails() {
        JSONObject jsonResult = new JSONObject();
        jsonResult.put("success", true);
        JSONObject jsonData = new JSONObject();
        jsonResult.put("data", jsonData);
        jsonData.put("announcementId", getAnnouncementId());
        jsonData.put("subject",getSubject());
        jsonData.put("textMessage", getTextMessage());
        if ( getExpirationDate() != null ) {
           jsonData.put("expirationDate", getExpirationDate());
           jsonData.put("expirationDateFormat", getExpirationDateFormat());
        }    
        jsonData.put("isActive", getIsActive());
        jsonData.put("availableOrganizations",getOrganizationListAsJSONArray(getAvailableOrganizations()));
        jsonData.put("selectedOrganizations",getOrganizationListAsJSONArray(getSelectedOrganizations()));
        return jsonResult.toJSONString();
    }
}
