/*
 * Cycles through the list given to setList in order, keeping its place in an iterator between
 * dispatch calls. setList must come first.
 */
package com.zennoza.rcl.crn.dispatch.policy;

import com.zennoza.rcl.crn.CrnSettings;

import java.util.Iterator;
import java.util.List;

public class RoundRobinDispatcherPolicy implements DispatcherPolicy
{
    private Iterator it;
    private List<CrnSettings> list;

    public RoundRobinDispatcherPolicy()
    {
    }

    public List<CrnSettings> getList()
    {
        return list;
    }

    public void setList(List<CrnSettings> aList)
    {
        list = aList;
        // Replacing the list restarts the cycle at its first entry.
        it = list.iterator();
    }

    public CrnSettings dispatch()
    {
        // start over from the first entry once the list is exhausted
        if (!it.hasNext())
            it = list.iterator();
        // With entries A and B, successive calls return A, B, A, B. An empty list makes next throw
        // NoSuchElementException.
        return (CrnSettings)it.next();
    }
}
