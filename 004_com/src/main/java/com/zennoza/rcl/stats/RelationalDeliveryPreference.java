/*
 * Serializable record of how a report output is delivered: the delivery method name, the output
 * format and an optional destination id.
 */
package com.zennoza.rcl.stats;

import com.zennoza.rcl.core.IDeliveryPreference;

import java.io.Serializable;

public class RelationalDeliveryPreference implements Serializable {
    private String deliveryMethod;
    private String outputFormat;
    private Long destinationId;

    
    public RelationalDeliveryPreference() {}


    /**
     * Stores only the delivery type's name, not the preference object. The destination id stays
     * null until setDestinationId is called.
     */
    public RelationalDeliveryPreference(IDeliveryPreference aPreference, String aOutputFormat) {
        deliveryMethod = aPreference.getDeliveryType().getName();
        outputFormat = aOutputFormat;
    }


    public String getDeliveryMethod() {
        return deliveryMethod;
    }

    public void setDeliveryMethod(String aDeliveryMethod) {
        deliveryMethod = aDeliveryMethod;
    }

    public String getOutputFormat() {
        return outputFormat;
    }

    public void setOutputFormat(String aOutputFormat) {
        outputFormat = aOutputFormat;
    }

    public Long getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(Long aDestinationId) {
        destinationId = aDestinationId;
    }

}
