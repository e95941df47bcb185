/*
 * Describes one parameter prompt for a generated prompt screen. The parameter info is fixed at
 * construction; the query item, level, allowed-values and default-values parameters and the two
 * defaults flags are filled in by setters. A prompt counts as constrained exactly when
 * allowedValues is set. The value-picking hint comes from metadata looked up from the query item,
 * falling back to entering a raw value when that lookup yields nothing.
 */
package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.crn.metadata.Level;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.io.Serializable;

public class GeneratedParameterPrompt implements GeneratedPromptScreenItem, Serializable
{
    private ParameterInfo paramInfo;

    private Level level;
    private QueryItem queryItem;

    private IReportParameter allowedValues;
    private IReportParameter defaultValues;

    private boolean useDefaultsIfNoValuesEntered;
    private boolean discardDefaultsIfValuesEntered;


    public GeneratedParameterPrompt(ParameterInfo aParamInfo)
    {
        paramInfo = aParamInfo;
    }

    public ParameterInfo getParamInfo()
    {
        return paramInfo;
    }

    public QueryItem getQueryItem()
    {
        return queryItem;
    }

    public void setQueryItem(QueryItem aQueryItem)
    {
        queryItem = aQueryItem;
    }

    /**
     * Looked up afresh on each call from the current queryItem rather than cached, so it follows
     * later setQueryItem calls; getPickParamValueHint handles a null result.
     */
    public QueryItemMetaData getQueryItemMetaData()
    {
        return QueryItemMetaData.retrieveFromQueryItem(queryItem);
    }

    /**
     * The constraint is inferred solely from allowedValues being non-null, so setting it back to
     * null removes the constraint.
     */
    public boolean isConstrained()
    {
        return allowedValues != null;
    }

    public IReportParameter getAllowedValues()
    {
        return allowedValues;
    }

    public boolean isUseDefaultsIfNoValuesEntered()
    {
        return useDefaultsIfNoValuesEntered;
    }

    public void setUseDefaultsIfNoValuesEntered(boolean aUseDefaultsIfNoValuesEntered)
    {
        useDefaultsIfNoValuesEntered = aUseDefaultsIfNoValuesEntered;
    }

    public boolean isDiscardDefaultsIfValuesEntered()
    {
        return discardDefaultsIfValuesEntered;
    }

    public void setDiscardDefaultsIfValuesEntered(boolean aDiscardDefaultsIfValuesEntered)
    {
        discardDefaultsIfValuesEntered = aDiscardDefaultsIfValuesEntered;
    }

    public void setAllowedValues(IReportParameter aAllowedValues)
    {
        allowedValues = aAllowedValues;
    }

    public IReportParameter getDefaultValues()
    {
        return defaultValues;
    }

    public void setDefaultValues(IReportParameter aDefaultValues)
    {
        defaultValues = aDefaultValues;
    }

    public PickParamValueHintEnum getPickParamValueHint()
    {
        QueryItemMetaData qimd = getQueryItemMetaData();
        // Falls back to ENTER_RAW_VALUE whenever getQueryItemMetaData returns null, so the hint is
        // never left undecided for lack of metadata.
        return qimd != null ? qimd.getPickValueParamHint() : PickParamValueHintEnum.ENTER_RAW_VALUE;
    }

    public void setLevel(Level aLevel)
    {
        level = aLevel;
    }

    public Level getLevel()
    {
        return level;
    }
}
