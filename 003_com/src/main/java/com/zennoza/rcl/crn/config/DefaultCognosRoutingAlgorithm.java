package com.zennoza.rcl.crn.config;

import com.zennoza.rcl.crn.CrnCredentials;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * this implementation of ICognosRoutingAlgorithm picks among the online cognos
 * instances, dispatchers and gateways at random; we also act as a helper class
 * for subclasses that implement more sophisticated Routing Algorithms.
 */
public class DefaultCognosRoutingAlgorithm implements ICognosRoutingAlgorithm {

    private static final Log log = LogFactory.getLog(DefaultCognosRoutingAlgorithm.class);

    private ICognosConfiguration cognosConfig;

    /**
     * Leaves cognosConfig null, so a subclass using this constructor must override
     * pickCognosInstance, which reads the configuration.
     */
    protected DefaultCognosRoutingAlgorithm() { }

    public DefaultCognosRoutingAlgorithm(ICognosConfiguration aCognosConfig) {
        cognosConfig = aCognosConfig;
    }

    public ICognosRoutingAlgorithmCriteria createCriteria() {
        return new CognosRoutingAlgorithmContext();
    }

    /**
     * Starts from a fresh context holding just this one property, e.g. ("user.credentials",
     * someCredentials) to route on behalf of a user.
     */
    public ICognosRoutingAlgorithmCriteria createCriteria(String aPropertyName, Object aPropertyValue) {
        ICognosRoutingAlgorithmCriteria context = createCriteria();
        context.addProperty(aPropertyName, aPropertyValue);
        return context;
    }


    public ICognosRoutingDecision chooseCognosInstance() {
        return chooseCognosInstance(createCriteria());
    }

    public ICognosRoutingDecision chooseCognosInstance(ICognosRoutingAlgorithmCriteria aContext) {
        return defaultRoutingDecision(aContext);
    }

    public ICognosRoutingDecision getPreferredEndpoints(ICognosInstance aCognosInstance) {
        return getPreferredEndpoints(aCognosInstance, createCriteria());
    }

    public ICognosConfiguration getCognosConfig() {
        return cognosConfig;
    }

    /**
     * The same criteria drive both the instance choice and the endpoint choice.
     */
    private ICognosRoutingDecision defaultRoutingDecision(ICognosRoutingAlgorithmCriteria aContext) {
        ICognosInstance chosenInstance = pickCognosInstance(aContext);
        if (chosenInstance == null) {
            log.warn("there are no online cognos instances");
            return new CognosRoutingDecision(chosenInstance, (ICognosDispatcher) null, null, pickCrnCredentials(aContext));
        }
        return getPreferredEndpoints(chosenInstance, aContext);
    }

    /**
     * attempts to determine which endpoints we should use for the given
     * ICognosInstance based upon the provided ICognosRoutingAlgorithmCriteria; this
     * implementation examines the ICognosRoutingAlgorithmCriteria, if it is provided,
     * to determine if there is a CrnCredentials stored in the context by the
     * "user.credentials" key; if so, those credentials are carried into the
     * routing decision as the user credentials
     *
     * @param aCognosInstance the CognosInstance to determine Preferred Endpoints for
     * @param aContext the context to base this decision upon
     * @return the best ICognosRoutingDecision we can make
     */
    public ICognosRoutingDecision getPreferredEndpoints(ICognosInstance aCognosInstance,
                                              ICognosRoutingAlgorithmCriteria aContext) {
        // Credentials are picked first because both pickers receive them, and the gateway is
        // picked last so a subclass can match it to the chosen dispatcher.
        CrnCredentials userCredentials = pickCrnCredentials(aContext);
        ICognosDispatcher chosenDispatcher = pickDispatcher(aContext, aCognosInstance, userCredentials);
        // The gateway stays null here until setCognosGateway on the next line.
        CognosRoutingDecision routingDecision = new CognosRoutingDecision(aCognosInstance, chosenDispatcher, null, userCredentials);
        routingDecision.setCognosGateway(pickGateway(aContext, aCognosInstance, userCredentials, chosenDispatcher));
        if (log.isDebugEnabled()) {
            log.debug("routingDecision = " + routingDecision);
        }
        return routingDecision;
    }

    protected CrnCredentials pickCrnCredentials(ICognosRoutingAlgorithmCriteria aContext) {
        CrnCredentials userCredentials = null;
        // A null context, a null property set or a missing "user.credentials" key all give null
        // credentials; a value of another type fails the cast.
        if (aContext != null && aContext.getProperties() != null && aContext.getProperties().containsProperty("user.credentials")) {
            userCredentials = (CrnCredentials) aContext.getProperties().getProperty("user.credentials").getObjectValue();
        }
        return userCredentials;
    }


    protected ICognosInstance pickCognosInstance(ICognosRoutingAlgorithmCriteria aContext) {

        // Copied into a list so a random index can be taken from the set.
        List<ICognosInstance> allOnlineCognosServers = new ArrayList<ICognosInstance>(cognosConfig.getOnlineCognosInstances());

        // we just pick one at random
        Random random = new Random(System.currentTimeMillis());
        // nextInt(n) gives 0..n-1, so with 3 online instances index 0, 1 or 2 may be returned; an
        // empty set yields null.
        return allOnlineCognosServers.size() > 0 ?
               allOnlineCognosServers.get(random.nextInt(allOnlineCognosServers.size())) :
               null;

    }

    protected ICognosDispatcher pickDispatcher(ICognosRoutingAlgorithmCriteria aContext, ICognosInstance aCognosInstance, CrnCredentials aUserCredentials) {
        // Only ONLINE dispatchers qualify; unlike gateways there is no fallback, so null is
        // returned and a warning logged when none is online.
        List<ICognosDispatcher> onlineDispatchers = aCognosInstance.getDispatchersByStatus(OnlineStatusEnum.ONLINE);
        Random random = new Random(System.currentTimeMillis());
        ICognosDispatcher chosenDispatcher =
                onlineDispatchers.size() > 0 ?
                    onlineDispatchers.get(random.nextInt(onlineDispatchers.size())) :
                    null;
                    
        if (chosenDispatcher == null) {
            log.warn("there are no available dispatchers for CognosInstance ["+aCognosInstance.getName()+"]");
        } else {
            log.debug("chosenDispatcher ["+chosenDispatcher.getEndpoint()+"]");
        }
        return chosenDispatcher;
    }

    protected ICognosGateway pickGateway(ICognosRoutingAlgorithmCriteria aContext, ICognosInstance aCognosInstance, CrnCredentials aUserCredentials, ICognosDispatcher aDispatcher) {
        // Falls back to OFFLINE gateways when none is ONLINE; OFFLINE_HIDE and null-status
        // gateways are never requested, and null is returned when both lists are empty.
        List<ICognosGateway> gateways = aCognosInstance.getGatewaysByStatus(OnlineStatusEnum.ONLINE);

        if (gateways.size() == 0) {
            gateways = aCognosInstance.getGatewaysByStatus(OnlineStatusEnum.OFFLINE);
            if (gateways.size() > 0) {
                log.warn("warning - no gateways appear to be online, falling back to an offline one");
            }
        }

        return gateways.size() > 0 ?
               gateways.get(new Random(System.currentTimeMillis()).nextInt(gateways.size())) :
               null;
    }
}
