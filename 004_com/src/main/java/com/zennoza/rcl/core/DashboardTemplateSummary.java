/*
 * Carries a template's id, its name, the id of its dashboard and the id of its organization,
 * without loading the dashboard itself.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

public class DashboardTemplateSummary implements Serializable
{
  private Long id;
  private String name;
  private Long dashboardId;
  private Long organizationId;

  /**
   * Arguments come in the order id, name, dashboard id, organization id; the compiler cannot catch
   * a swap between the Long ids.
   */
  public DashboardTemplateSummary(Long aId, String aName, Long aDashboardId, Long aOrganizationId)
  {
    id = aId;
    organizationId = aOrganizationId;
    name = aName;
    dashboardId = aDashboardId;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long aId)
  {
    id = aId;
  }

  public Long getOrganizationId()
  {
    return organizationId;
  }

  public void setOrganizationId(Long aOrganizationId)
  {
    organizationId = aOrganizationId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String aName)
  {
    name = aName;
  }

  public Long getDashboardId()
  {
    return dashboardId;
  }

  public void setDashboardId(Long aDashboardId)
  {
    dashboardId = aDashboardId;
  }
}
