/*
 * Contract for routing: build criteria from named properties, then choose an instance or an
 * instance's preferred endpoints, each answered as a routing decision.
 */
package com.zennoza.rcl.crn.config;

import java.io.Serializable;

public interface ICognosRoutingAlgorithm extends Serializable {

    ICognosRoutingAlgorithmCriteria createCriteria();

    ICognosRoutingAlgorithmCriteria createCriteria(String aPropertyName, Object aPropertyValue);

    ICognosRoutingDecision chooseCognosInstance();

    ICognosRoutingDecision chooseCognosInstance(ICognosRoutingAlgorithmCriteria aContext);

    ICognosRoutingDecision getPreferredEndpoints(ICognosInstance aCognosInstance);

    ICognosRoutingDecision getPreferredEndpoints(ICognosInstance aCognosInstance,
                                                 ICognosRoutingAlgorithmCriteria aContext);

}
