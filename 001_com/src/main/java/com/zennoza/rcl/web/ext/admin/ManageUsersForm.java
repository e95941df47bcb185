/*
 * Carries the user list, the ids selected for deletion, and the grid's paging and sorting values,
 * and renders the users for a client list. getUserJson writes the full list as a JavaScript
 * literal. getPagedUserList sorts the list in place and returns one page as JSON. When
 * allUsersOption is set, both methods put a synthetic entry with id -2 and a localized label ahead
 * of the real users. The paging arithmetic treats that entry as the first row of the list.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageUsersForm extends AbstractExtForm{
  
  private static final Log log = LogFactory.getLog(ManageUsersForm.class);
  
  private List allUsers;
  private Long[] userId;
  /**
   * When true, a show-all entry with id -2 is placed before the real users in either output.
   */
  private boolean allUsersOption = false;
  private int start;
  private int limit;
  private String sort;
  private String dir;
  
  public ManageUsersForm(){
    super();
  }
  
  public boolean isAllUsersOption(){
    return allUsersOption;
  }

  public void setAllUsersOption(boolean aAllUsersOption){
    this.allUsersOption = aAllUsersOption;
  }

  @Override
  public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest) {
    super.reset(aActionMapping, aServletRequest);
    // Only the user list and the selected ids are cleared between requests; the paging, sorting
    // and allUsersOption fields keep their values unless the request sets them.
    allUsers = null;
    userId = null; 
  }

  public List getAllUsers() {
    return allUsers;
  }

  public void setAllUsers(List aAllUsers) {
    this.allUsers = aAllUsers;
  }

  public Long[] getUserId() {
    return userId;
  }

  public void setUserId(Long[] aUserId) {
    this.userId = aUserId;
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
  
  public String getUserJson(){
    StringBuilder userJs = new StringBuilder(4096);
    int itemCount = 0;
    if(this.isAllUsersOption()){
        // The label comes from the localized messages in the user's locale and, unlike the logons,
        // is not passed through escapeJavaScript.
        String showAllFilter = this.getLocalizedStrings().getMessage("admin.userContent.showAllFilter", null, this.getUserLocale().getJavaLocale());
        userJs.append("{id:")
              .append("-2")
              .append(",")
              .append("logon:'")
              .append(showAllFilter)
              .append("'}");
              itemCount++;
      }
    for(Iterator itemItor = this.allUsers.iterator(); itemItor.hasNext();){
      IRclUser curUser = (IRclUser)itemItor.next();
      // itemCount includes the show-all entry, so with the option on a comma precedes the first
      // real user, and totalCount counts the extra entry.
      if(itemCount > 0)
        userJs.append(",");
      userJs.append("{id:")
            .append(curUser.getId())
            .append(",")
            .append("logon:'")
            .append(StringEscapeUtils.escapeJavaScript(curUser.getLogon()))
            .append("'}");
      itemCount++;
    }
    return "{totalCount:"+itemCount+",userContents: [" + userJs.toString()+"] }"; 
  }
  
  public String getPagedUserList() {
    JSONObject result = new JSONObject();
    StringBuilder sb = new StringBuilder(4096);
    Collections.sort(this.allUsers, new Comparator(){
      public int compare(Object aLhs, Object aRhs){
        // dir must be exactly DESC to reverse the order. Sort id orders by the numeric id; any
        // other value orders by logon under a collator for the user's locale.
        int dirModifier = StringUtils.isNotEmpty(dir) && dir.equals("DESC") ? -1 : 1;
        Collator collator = Collator.getInstance(getUserJavaLocale()); 
        IRclUser lhs = (IRclUser)aLhs;
        IRclUser rhs = (IRclUser)aRhs;
        if(StringUtils.isNotEmpty(sort) && sort.equals("id")){
          return dirModifier * lhs.getId().compareTo(rhs.getId());
        }else{
          return dirModifier * collator.compare(lhs.getLogon(), rhs.getLogon()); 
        }
      }
    });
    
    int total = allUsers.size();
    List<IRclUser> pagedUsers = allUsers;
    // add pagination
     if(limit > 0){
        int startIndex = start;
        int end = start + limit;
        // The show-all entry takes row 0 of the client's list, so real users shift by one. With
        // limit 25, the first page takes users 0..23, which makes 25 rows with the show-all entry;
        // start 25 maps to users 24..48.
        if(isAllUsersOption()){
          if(start == 0){
            end = limit - 1;
          }else{
              startIndex = start - 1;
              end = startIndex + limit;
          }
        }
        // end is capped at the list size, and startIndex is capped at end.
        end = (end > total) ? total : end;
        startIndex = (startIndex > end) ? end : startIndex;
        pagedUsers = allUsers.subList(startIndex, end);
      }
    
    JSONArray userContents = new JSONArray();
   
    // The show-all entry is added on every page the client asks for, not only the first.
    if(isAllUsersOption()){
      JSONObject allUsers = new JSONObject();
      String showAllFilter = this.getLocalizedStrings().getMessage("admin.userContent.showAllFilter", null, this.getUserLocale().getJavaLocale());
      allUsers.put("id", -2);
      allUsers.put("logon", showAllFilter);
      userContents.add(allUsers);
    }
       
    for(IRclUser eachUser : pagedUsers){
      JSONObject user = new JSONObject();
      user.put("id", eachUser.getId());
      user.put("logon", eachUser.getLogon());
      userContents.add(user);
    }
    result.put("userContents", userContents);
    // totalCount counts the show-all entry, so it matches the row numbering used in the paging
    // above.
    result.put("totalCount", isAllUsersOption() ? total + 1 : total);
    
     return result.toJSONString();
  }
  
  public String getClientJs(){
    return this.getUserJson();
  }
}
