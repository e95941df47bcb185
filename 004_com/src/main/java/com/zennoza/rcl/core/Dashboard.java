/*
 * Holds a user-owned dashboard: an id, a template id, a name and an ordered list of DashboardPage
 * objects. Pages are added directly or built through createNewPage, found by id with a linear
 * scan, and copied for another owner by cloneDashboard, which asks each page to clone itself.
 * Equality combines the superclass check with the id and the page list.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.base.AbstractOwnableEntity;
import com.zennoza.rcl.security.IRclUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.Validate;

public class Dashboard extends AbstractOwnableEntity implements Serializable
{

  private Long id;
  private Long templateId;
  private String name;
  private boolean isDefault;
  private List<DashboardPage> dashboardPages = new ArrayList<DashboardPage>();

  public Dashboard()
  {
  }

  public Dashboard(IRclUser aOwner)
  {
    super(aOwner);
  }

  public List<DashboardPage> getDashboardPages()
  {
    return dashboardPages;
  }

  public void setDashboardPages(List aDashboardPages)
  {
    // Takes a raw List, so element types are not checked here; getDashboardPageById and
    // cloneDashboard later treat every element as a DashboardPage.
    dashboardPages = aDashboardPages;
  }

  public DashboardPage getDashboardPageById(Long aDashboardPageId)
  {
    // A null id fails here with IllegalArgumentException; a page whose own id is null never
    // matches, and a miss returns null.
    Validate.notNull(aDashboardPageId);
    for (DashboardPage eachPage : dashboardPages)
    {
      if (aDashboardPageId.equals(eachPage.getId()))
      {
        return eachPage;
      }
    }
    return null;
  }

  public void addDashboardPage(DashboardPage aDashboardPage)
  {
    dashboardPages.add(aDashboardPage);
  }

  public DashboardPage createNewPage(String aName, int aNumCols)
  {
    DashboardPage newPage = new DashboardPage(aName, aNumCols);
    addDashboardPage(newPage);
    return newPage;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long aId)
  {
    id = aId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String aName)
  {
    name = aName;
  }

  public Long getTemplateId()
  {
    return templateId;
  }

  public void setTemplateId(Long aTemplateId)
  {
    templateId = aTemplateId;
  }

  public Dashboard cloneDashboard(IRclUser aForUser)
  {
    // The copy is owned by aForUser and keeps a null id, so it is a new entity; its pages are
    // fresh copies in the same order.
    Dashboard clone = new Dashboard(aForUser);
    clone.setName(name);
    clone.setTemplateId(getTemplateId());
    for (DashboardPage eachPage : dashboardPages)
    {
      clone.addDashboardPage(eachPage.clonePage());
    }
    return clone;
  }

  public boolean equals(Object anObject)
  {
    if (this == anObject) return true;
    if (anObject == null || anObject instanceof Dashboard == false) return false;
    if (super.equals(anObject) == false) return false;

    Dashboard dashboard = (Dashboard) anObject;

    if (dashboardPages != null ? !dashboardPages.equals(dashboard.dashboardPages) : dashboard.dashboardPages != null)
    {
      return false;
    }
    if (id != null ? !id.equals(dashboard.id) : dashboard.id != null) return false;

    return true;
  }

  public int hashCode()
  {
    int result = super.hashCode();
    // Only the superclass hash and the id go in; equal dashboards still hash alike because equals
    // also requires equal ids.
    result = 29 * result + (id != null ? id.hashCode() : 0);
    return result;
  }

  public String toString()
  {
    return "Dashboard{" +
            "id=" + id +
            ", templateId=" + templateId +
            ", name='" + name + '\'' +
            ", isDefault=" + isDefault +
            ", dashboardPages=" + dashboardPages +
            '}';
  }


}
