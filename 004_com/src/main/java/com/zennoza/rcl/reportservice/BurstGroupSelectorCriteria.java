/*
 * Mutable bean that gathers options for choosing burst groups of one report instance: the instance
 * id, a facade, a paging start and limit, a discriminator filter with an exact-match flag, and
 * burst group ids to exclude. It only stores values; whatever consumes it applies them.
 */
package com.zennoza.rcl.reportservice;

import com.zennoza.rcl.crn.CrnFacade;

import java.util.ArrayList;
import java.util.List;

public class BurstGroupSelectorCriteria
{

    private Long reportInstanceId;
    private CrnFacade facade;
    /**
     * Defaults to offset 0, while limit starts as null.
     */
    private Integer start = 0;
    private Integer limit;

    private String discriminatorFilter;
    private boolean filterExact = false;

    /**
     * Starts as an empty list, so callers can add exclusions without checking for null unless the
     * setter has replaced it.
     */
    private List<Long> excludedBurstGroupIds = new ArrayList<Long>();

    public Long getReportInstanceId()
    {
        return reportInstanceId;
    }

    public void setReportInstanceId( Long aReportInstanceId )
    {
        reportInstanceId = aReportInstanceId;
    }

    public CrnFacade getFacade()
    {
        return facade;
    }

    public void setFacade( CrnFacade aFacade )
    {
        facade = aFacade;
    }

    public Integer getStart()
    {
        return start;
    }

    public void setStart( Integer aStart )
    {
        start = aStart;
    }

    public Integer getLimit()
    {
        return limit;
    }

    public void setLimit( Integer aLimit )
    {
        limit = aLimit;
    }

    public String getDiscriminatorFilter()
    {
        return discriminatorFilter;
    }

    public void setDiscriminatorFilter( String aDiscriminatorFilter )
    {
        discriminatorFilter = aDiscriminatorFilter;
    }

    public boolean isFilterExact()
    {
        return filterExact;
    }

    public void setFilterExact( boolean aFilterExact )
    {
        filterExact = aFilterExact;
    }

    public List<Long> getExcludedBurstGroupIds()
    {
        return excludedBurstGroupIds;
    }

    public void setExcludedBurstGroupIds( List<Long> aExcludedBurstGroupIds )
    {
        excludedBurstGroupIds = aExcludedBurstGroupIds;
    }

    /**
     * Shows only the report instance, the discriminator filter and the exclusions, on three lines;
     * the facade, paging values and exact-match flag are left out.
     */
    public String toString()
    {
        return "BurstGroupSelectorCriteria[ReportInstance:"+reportInstanceId+"]\n[Discriminator:"+discriminatorFilter+"]\n[Excluded:"+excludedBurstGroupIds+"]";
    }
}
