/*
 * Holds the modules of one page column, which DashboardPage fills and sorts by position when it
 * rebuilds its columns.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * Class to model a single column on a Dashboard page
 */
public class DashboardColumn implements Serializable
{
  private List<IDashboardModule> modules = new ArrayList<IDashboardModule>();

  public List getModules()
  {
    return modules;
  }

  public void setModules(List<IDashboardModule> aModules)
  {
    modules = aModules;
  }

  public void addModule(IDashboardModule aModule)
  {
    modules.add(aModule);
  }

  public int getModuleSize()
  {
    // Caps the count at 3, so five modules still report 3.
    return modules.size() > 2 ? 3 : modules.size();
  }
}
