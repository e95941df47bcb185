/*
 * Contract for choosing one settings entry per dispatch call from a list supplied through setList.
 */
package com.zennoza.rcl.crn.dispatch.policy;

import com.zennoza.rcl.crn.CrnSettings;

import java.util.List;

public interface DispatcherPolicy
{
    public CrnSettings dispatch();

    public void setList(List<CrnSettings> aList);

    public List<CrnSettings> getList();
}
