/*
 * Implements the dispatcher policy contract. setList stores the given list in a package-visible
 * field, while getList and dispatch both return null.
 */
package com.zennoza.rcl.crn.dispatch.policy;

import com.zennoza.rcl.crn.CrnSettings;

import java.util.List;

public class CredentialDispatcherPolicy implements DispatcherPolicy
{
    List<CrnSettings> list;

    public CredentialDispatcherPolicy()
    {
    }

    public List<CrnSettings> getList()
    {
        return null;
    }

    public void setList(List<CrnSettings> aList)
    {
        list = aList;
    }

    public CrnSettings dispatch()
    {
        return null;
    }
}
