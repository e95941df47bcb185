/*
 * Carries a dashboard's id, owner id and name as a light value with no pages. All three come in
 * through the constructor, since there is no no-argument constructor, and each can be reset later.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

public class DashboardSummary implements Serializable
{
  private Long id;
  private Long ownerId;
  private String name;

  public DashboardSummary(Long aId, Long aOwnerId, String aName)
  {
    id = aId;
    ownerId = aOwnerId;
    name = aName;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long aId)
  {
    id = aId;
  }

  public Long getOwnerId()
  {
    return ownerId;
  }

  public void setOwnerId(Long aOwnerId)
  {
    ownerId = aOwnerId;
  }

  public String getName()
  {
    return name;
  }

  public void setName(String aName)
  {
    name = aName;
  }
}
