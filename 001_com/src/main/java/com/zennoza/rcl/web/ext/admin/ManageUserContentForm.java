/*
 * Holds the list of report profiles along with the paging and sorting values from the request, and
 * renders them for a client grid in two shapes. getClientJs writes every profile as a JavaScript
 * object literal built by hand. getPagedUserContent sorts the shared list in place by sort and
 * dir, cuts out one page from start and limit, and writes JSON through json-simple. Both shapes
 * carry a totalCount and a userContents array with the same five keys. The list must be set
 * through setAllUserContent before either method is called.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.ReportProfile;
import com.zennoza.rcl.service.RclLocaleCache;
import com.zennoza.rcl.util.RclDateFormatUtils;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageUserContentForm extends AbstractExtForm{
  
  private static final Log log = LogFactory.getLog(ManageReportsForm.class);
  
  /**
   * Set from outside and sorted in place by getPagedUserContent, so any caller holding the same
   * list sees the new order; it must not be null when output is built.
   */
  private List<ReportProfile> allUserContent;
  
  private List users;
  private Long id;
  private String logon;
  private String name;
  private String path;
  private int start;
  private int limit;
  private String sort;
  private String dir;

  public ManageUserContentForm() {
    super();
  }

  public List getAllUserContent() {
    return allUserContent;
  }

  public void setAllUserContent(List aUserContent) {
    this.allUserContent = aUserContent;
  }

  public List getUsers() {
    return users;
  }

  public void setUsers(List anUsers) {
    this.users = anUsers;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long anId) {
    this.id = anId;
  }

  public String getLogon() {
    return logon;
  }

  public void setLogon(String aLogon) {
    this.logon = aLogon;
  }

  public String getName() {
    return name;
  }

  public void setName(String aName) {
    this.name = aName;
  }

  public String getPath() {
    return path;
  }

  public void setPath(String aPath) {
    this.path = aPath;
  }

  public int getStart() {
    return start;
  }

  public void setStart(int aStart) {
    this.start = aStart;
  }

  public int getLimit() {
    return limit;
  }

  public void setLimit(int aLimit) {
    this.limit = aLimit;
  }

  public String getSort() {
    return sort;
  }

  public void setSort(String aSort) {
    this.sort = aSort;
  }

  public String getDir() {
    return dir;
  }

  public void setDir(String aDir) {
    this.dir = aDir;
  }
  
  /**
   * A missing date yields the default instead of a formatted value; both callers pass the empty
   * string, so an absent date shows as blank text.
   */
  private static String getFormattedTime(Date aDate, String aDefaultTime){
    return aDate != null ? RclDateFormatUtils.formatDateAndTime(aDate) : aDefaultTime;
  }
  
  /**
   * The output is a JavaScript literal rather than strict JSON: keys are unquoted and values
   * single-quoted, so names and creators pass through escapeJavaScript. totalCount is the number
   * of profiles written, and an empty list gives an empty array with totalCount 0.
   */
  public String getClientJs(){  
    StringBuilder result = new StringBuilder(4096);  
    int itemCount = 0;
    for(ReportProfile curProfile: this.allUserContent) {
      // The post-increment tests the old count, so a comma goes before every entry except the
      // first.
      if (itemCount++ != 0)
        result.append(",");
      result.append("{id:")
            .append(curProfile.getId())
            .append(",")
            .append("profileName:'")
            .append(StringEscapeUtils.escapeJavaScript(curProfile.getName(RclLocaleCache.getSystemDefaultLocale())))
            .append("',")
            .append("createdBy:'")
            .append(StringEscapeUtils.escapeJavaScript(curProfile.getCreatedBy()))
            .append("',")
            .append("createdOn:'")
            .append(getFormattedTime(curProfile.getCreatedOn(), ""))
            .append("',")
            .append("lastUpdatedOn:'")
            .append(getFormattedTime(curProfile.getLastUpdatedOn(), ""))
            .append("'}");
    }
    return "{totalCount:"+itemCount+",userContents: [" + result.toString()+"] }";  
  }
  
  public String getPagedUserContent(){
    JSONObject jsonResult = new JSONObject();    
    JSONArray jsonUserContents = new JSONArray();
    
    Collections.sort(allUserContent, new Comparator<ReportProfile>(){
      
      // The direction and collator are worked out anew on each comparison. dir must be exactly
      // DESC to reverse the order; any other value, null included, sorts ascending.
      @Override public int compare(ReportProfile aLhs, ReportProfile aRhs){
        int dirModifier = StringUtils.isNotEmpty(dir) && dir.equals("DESC") ? -1 : 1;
        Collator collator = Collator.getInstance(getUserJavaLocale());
        if(StringUtils.isNotEmpty(sort) && sort.equals("id")){
          return dirModifier * aLhs.getId().compareTo(aRhs.getId());
        }else if(StringUtils.isNotEmpty(sort) && sort.equals("createdBy")){
          return dirModifier * collator.compare(aLhs.getCreatedBy(), aRhs.getCreatedBy());
        }else if(StringUtils.isNotEmpty(sort) && sort.equals("createdOn")){
          // Dates are compared as their formatted strings under the collator, so the order follows
          // that text. A missing date becomes the empty string and sorts first when ascending.
          String lhsCreatedOn = getFormattedTime(aLhs.getCreatedOn(), "");
          String rhsCreatedOn = getFormattedTime(aRhs.getCreatedOn(), "");
          return dirModifier * collator.compare(lhsCreatedOn, rhsCreatedOn);
        }else if(StringUtils.isNotEmpty(sort) && sort.equals("lastUpdatedOn")){
          String lhsLastUpdatedOn = getFormattedTime(aLhs.getLastUpdatedOn(), "");
          String rhsLastUpdatedOn = getFormattedTime(aRhs.getLastUpdatedOn(), "");
          return dirModifier * collator.compare(lhsLastUpdatedOn, rhsLastUpdatedOn);
        }else{
          // Any other sort value, including none, orders by the profile name in the system default
          // locale, which is the same name that is written out.
          return dirModifier * collator.compare(aLhs.getName(RclLocaleCache.getSystemDefaultLocale()), aRhs.getName(RclLocaleCache.getSystemDefaultLocale()));
        }
      }
    
    });
    
    // total is taken from the full list, so totalCount tells the client the size of the whole set,
    // not of the page.
    int total = allUserContent.size();
    List<ReportProfile> pagedUserContent = allUserContent;
    // A limit of zero or less returns every profile. end is capped at the list size: start 40,
    // limit 25 and 50 profiles give entries 40..49. start is capped at the list size as well,
    // so a page beyond the end is empty.
    if (limit > 0) {        
      int end = start + limit;
      end = (end > total) ? total : end; 
      int from = (start > total) ? total : start;
      
      // subList is a view over the sorted list rather than a copy, and it is only read here.
      pagedUserContent = allUserContent.subList(from, end);      
    }
    
    for(ReportProfile curProfile: pagedUserContent) {
      JSONObject userContent = new JSONObject();
      userContent.put("id", curProfile.getId());
      userContent.put("profileName", curProfile.getName(RclLocaleCache.getSystemDefaultLocale()));
      userContent.put("createdBy", curProfile.getCreatedBy());
      userContent.put("createdOn", getFormattedTime(curProfile.getCreatedOn(), ""));
      userContent.put("lastUpdatedOn", getFormattedTime(curProfile.getLastUpdatedOn(), ""));
      jsonUserContents.add(userContent);
    }
    
    jsonResult.put("userContents", jsonUserContents);
    jsonResult.put("totalCount", total);
    
    return jsonResult.toJSONString(); 
  }
  
}
