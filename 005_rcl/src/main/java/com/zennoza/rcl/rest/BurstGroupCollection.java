package com.zennoza.rcl.rest;

import com.zennoza.rcl.reportservice.BurstGroup;

import java.util.Collection;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Container for burst slice objects.
 */
@XmlRootElement
public class BurstGroupCollection
{
    /**
     * Marshalled through getBurstGroup as repeated burstGroup elements; null leaves them out.
     */
    private Collection<BurstGroup> burstGroup;
    /**
     * total counts all matching groups and can exceed the size of burstGroup, which holds only one
     * slice.
     */
    private Integer total;

    /**
     * Returns all the entries in this collection.
     *
     * @return the burst groups
     */
    @XmlElement(name = "burstGroup")
    public Collection<BurstGroup> getBurstGroup()
    {
        return burstGroup;
    }

    /**
     * Sets the entries in this collection.
     *
     * @param aBurstGroup the burst groups
     */
    public void setBurstGroups(Collection<BurstGroup> aBurstGroup)
    {
        this.burstGroup = aBurstGroup;
    }

    /**
     * Sets total possible slices.
     *
     * @param aTotal total slices
     */
    public void setTotal(Integer aTotal)
    {
        total = aTotal;
    }

    /**
     * Retrieves total possible slices.
     *
     * @return total slices.
     */
    @XmlElement
    public Integer getTotal()
    {
        return total;
    }
}
