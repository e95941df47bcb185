package com.zennoza.rcl.delivery;

import com.zennoza.rcl.core.IDeliveryPreference;

/**
 * Implementations are instantiated reflectively by ReportOutputDestination.getDeliveryAgent. Each
 * therefore needs a public no-argument constructor.
 */
public interface IDeliveryAgent {
    /**
     * Deliver to the requested destination.
     *
     * @param aDestination        the destination to deliver to.
     * @param aDeliveryPreference which output the user has requested to be delivered to the destination.
     * @param aDeliveryContext    the context for all the dirty work (e.g., generating requested output files, localization, etc.).
     * @return success.
     */
    boolean deliverTo(ReportOutputDestination aDestination, IDeliveryPreference aDeliveryPreference, IDeliveryContext aDeliveryContext);
}
