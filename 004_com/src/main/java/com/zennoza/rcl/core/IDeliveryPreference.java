package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.OutputFormatEnum;

import java.util.List;

/**
 * <code>IDeliveryPreference</code> maintains preferences on how and where this report should be delivered after running the report
 */
public interface IDeliveryPreference extends ISupportsDomRepresentation
{
    public DeliveryTypeEnum getDeliveryType();

    public boolean isEnabled();

    public void setIsEnabled(boolean aEnabled);

    /**
     * Meant to reset the preference, including its output references.
     */
    public void clear();

    public void addOutputReference(OutputFormatEnum aOutputFormat);

    /**
     * List of the output formats this delivery should be applied to
     *
     * @return the list of output formats this delivery should be applied to
     */
    public List<OutputFormatEnum> getOutputReferences();

    /**
     * Replaces the whole list of formats. addOutputReference appends one.
     */
    public void setOutputReferences(List<OutputFormatEnum> aOutputReferences);

    /**
     * Boxed Long, so no destination may be set.
     */
    Long getDestinationId();
}
