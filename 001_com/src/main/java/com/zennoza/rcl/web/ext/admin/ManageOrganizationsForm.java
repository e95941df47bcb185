/*
 * Carries the organization list, paging and sort settings, and the fields of one organization
 * being edited, and renders the list as JSON. reset clears every field for each request.
 * getJsonOrganizationList emits all organizations in their current order with JavaScript-escaped
 * names. getPagedJsonOrganizationList sorts allOrganizations in place by sort and dir, then slices
 * it by start and limit. Both need allOrganizations set first.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionMapping;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageOrganizationsForm extends AbstractExtForm
  {
    /**
     * Raw list whose elements are cast to Organization when rendered.
     */
    private List allOrganizations;

    private Long organizationId;
    private String organizationName;
    
    private int start;
    private int limit;
    private String sort;
    private String dir;

    /**
     * Clearing every field means a form reused between requests starts with no list, no selection
     * and no paging, with limit 0 meaning no paging.
     */
    public void reset(ActionMapping aMapping, HttpServletRequest aRequest)
      {
        super.reset(aMapping, aRequest);

        allOrganizations = null;

        organizationId = null;
        organizationName = null;
        
        start = 0;
        limit = 0;
        sort = null;
        dir = null;
      }

    public List getAllOrganizations() { return allOrganizations; }
    public void setAllOrganizations(List aAllOrganizations) { allOrganizations = aAllOrganizations; }

    public String getOrganizationName() { return organizationName; }
    public void setOrganizationName(String aOrganizationName) { organizationName = aOrganizationName; }

    public Long getOrganizationId() { return organizationId; }
    public void setOrganizationId(Long aOrganizationId) { organizationId = aOrganizationId; }

    public int getStart() { return start; }
    public void setStart(int aStart) { start = aStart; }

    public int getLimit() { return limit; }
    public void setLimit(int aLimit) { limit = aLimit; }

    public String getSort() { return sort; }
    public void setSort(String aSort) { sort = aSort; }

    public String getDir() { return dir; }
    public void setDir(String aDir) { dir = aDir; }

    public String getJsonOrganizationList()
    {
      JSONObject result = new JSONObject();
      JSONArray data = new JSONArray();

      // Counts the emitted rows, so it equals the list size.
      int total = 0;
      for (Object organization : allOrganizations)
        {
          Organization curOrg = (Organization)organization;

          JSONObject jsonPrompt = new JSONObject();
          jsonPrompt.put("orgId", curOrg.getId());
          // Names are escaped for JavaScript here, but the paged list below puts them in raw.
          jsonPrompt.put("orgName", StringEscapeUtils.escapeJavaScript(curOrg.getName()));
          data.add(jsonPrompt);
          total += 1;
        }

      result.put("data", data);
      result.put("totalCount", total);

      return result.toJSONString();
    }

    public String getPagedJsonOrganizationList()
    {
      JSONObject result = new JSONObject();
      JSONArray data = new JSONArray();

      Collections.sort(allOrganizations, new Comparator() {
          public int compare(Object aLhs, Object aRhs)
            {
              Organization lhs = (Organization)aLhs;
              Organization rhs = (Organization)aRhs;

              // Only the exact value "DESC" reverses the order.
              int dirModifier =
                (StringUtils.isNotEmpty(dir) && dir.equals("DESC"))? -1 : 1;

              // "orgId" sorts numerically by id; any other sort value, including null, sorts by
              // name using a collator for the user's locale.
              if (StringUtils.isNotEmpty(sort) && sort.equals("orgId"))
                {
                  return dirModifier * lhs.getId().compareTo(rhs.getId());
                }

              Collator collator = Collator.getInstance(getUserJavaLocale());
              return dirModifier * collator.compare(lhs.getName(), rhs.getName());
            }
        });

      // totalCount reports the full list size, not the page size, so the client can page through
      // the list.
      int total = allOrganizations.size();
      List pagedOrganizations = allOrganizations;
      // A limit of 0 or less returns the whole sorted list. With start 20, limit 10 and 25
      // organizations, end is clamped from 30 to 25, giving 5 rows. A start past the list size
      // makes subList throw.
      if (limit > 0)
        {
          int end = start+limit;
          end = (end > total)? total : end;
          pagedOrganizations = allOrganizations.subList(start, end);
        }

      for (Object organization : pagedOrganizations)
        {
          Organization curOrg = (Organization)organization;

          JSONObject jsonPrompt = new JSONObject();
          jsonPrompt.put("orgId", curOrg.getId());
          jsonPrompt.put("orgName", curOrg.getName());
          data.add(jsonPrompt);
        }

      result.put("data", data);
      result.put("totalCount", total);

      return result.toJSONString();
    }

  }
