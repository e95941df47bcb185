/*
 * A serializable record that ties a template name to a dashboard and an organization by their ids
 * alone, holding no object references; every field, the id included, stays null until a setter is
 * called.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * A named dashboard that new dashboards are copied from, offered to one organization.
 */
public class DashboardTemplate implements Serializable
{
	private Long id;
	private String name;
	private Long dashboardId;
	private Long organizationId;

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

	public Long getDashboardId()
	{
		return dashboardId;
	}

	public void setDashboardId(Long aDashboardId)
	{
		dashboardId = aDashboardId;
	}

	public Long getOrganizationId()
	{
		return organizationId;
	}

	public void setOrganizationId(Long aOrganizationId)
	{
		organizationId = aOrganizationId;
	}
}
