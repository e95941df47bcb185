/*
 * Picks a settings entry uniformly at random from the list given to setList, so setList must be
 * called before dispatch.
 */
package com.zennoza.rcl.crn.dispatch.policy;

import com.zennoza.rcl.crn.CrnSettings;

import java.util.List;
import java.util.Random;

public class RandomDispatcherPolicy implements DispatcherPolicy
{
    private List<CrnSettings> list;
    /**
     * Static, so all instances share one generator.
     */
    private static final Random aRandom = new Random();

    public RandomDispatcherPolicy()
    {
    }

    public void setList(List<CrnSettings> aList)
    {
        list = aList;
    }

    public List<CrnSettings> getList()
    {
        return list;
    }

    public CrnSettings dispatch()
    {
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        return list.get(aRandom.nextInt(list.size()));
    }
}
