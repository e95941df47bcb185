/*
 * Holds a named set of Cognos instances and a routing algorithm that picks one of them to build
 * CrnFacade objects. Static predicates filter the set into online instances and into online
 * instances that also support application authentication. The routing algorithm is built
 * reflectively from a class name and receives this configuration through its constructor. Status
 * scans fan out to every instance, and the changes they find are logged as one block.
 */
package com.zennoza.rcl.crn.config;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.crn.CrnCredentials;
import com.zennoza.rcl.crn.CrnFacade;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@XmlRootElement
public class CognosConfiguration implements ICognosConfiguration, Serializable {
    private static final Log log = LogFactory.getLog(CognosConfiguration.class);

    protected Long id;
    protected String name;
    protected Set<ICognosInstance> cognosInstances = new HashSet<ICognosInstance>();
    /**
     * This initializer hands this configuration to the algorithm before construction finishes. The
     * name-based constructors replace it with a reflectively built algorithm.
     */
    protected ICognosRoutingAlgorithm routingAlgorithm = new DefaultCognosRoutingAlgorithm(this);

    /**
     * An instance counts as online only if it passes the ONLINE status check and has at least one
     * online dispatcher and at least one online gateway.
     */
    private static final Predicate onlineCognosInstancePredicate = new OnlineStatusPredicate(OnlineStatusEnum.ONLINE) {
        @Override public boolean evaluate(Object anObject) {
            ICognosInstance ci = (ICognosInstance)anObject;
            return super.evaluate(anObject) && ci.hasAtLeastOneOnlineDispatcher()  &&  ci.hasAtLeastOneOnlineGateway();
        }
    };
    /**
     * Reuses the online test and also requires support for application authentication.
     */
    private static final Predicate onlineAndSupportsAuthCognosInstancePredicate = new Predicate() {
        @Override public boolean evaluate(Object anObject) {
            ICognosInstance ci = (ICognosInstance)anObject;
            return onlineCognosInstancePredicate.evaluate(anObject)  &&  ci.isSupportsApplicationAuthentication();
        }
    };


    /**
     * Keeps the default routing algorithm from the field initializer.
     */
    public CognosConfiguration() { }


    public CognosConfiguration(String aConfigName) {
        this(aConfigName, DefaultCognosRoutingAlgorithm.class.getName());
    }
    public CognosConfiguration(String aConfigName, String aRoutingAlgorithmName) {
        this.name = aConfigName;
        setRoutingAlgorithm(aRoutingAlgorithmName);
    }


    @Override
    @XmlAttribute
    public String getName() {
        return name;
    }

    @Override
    public void setName(String aName) {
        this.name = aName;
    }

    @Override
    @XmlAnyElement
    public Set<ICognosInstance> getCognosInstances() {
        return cognosInstances;
    }

    /**
     * Builds a new set on each call, so changing the result does not change this configuration.
     */
    @Override
    @XmlTransient
    public Set<ICognosInstance> getOnlineCognosInstances() {
        Set<ICognosInstance> matches = new HashSet<ICognosInstance>();
        CollectionUtils.select(cognosInstances, onlineCognosInstancePredicate, matches);
        return matches;
    }

    @Override
    @XmlTransient
    public Set<ICognosInstance> getCognosInstancesForApplicationAuthentication() {
        Set<ICognosInstance> matches = new HashSet<ICognosInstance>();
        CollectionUtils.select(cognosInstances, onlineAndSupportsAuthCognosInstancePredicate, matches);
        return matches;
    }

    /**
     * Linear search that returns an instance whose name equals aName, or null if none matches.
     * With duplicate names, which one is found follows HashSet iteration order.
     */
    @Override
    public ICognosInstance getCognosInstance(final String aName) {
        Validate.notNull(aName);
        return (ICognosInstance) CollectionUtils.find(cognosInstances, new Predicate() {
            @Override public boolean evaluate(Object anObject) {
                return aName.equals(((ICognosInstance) anObject).getName());
            }
        });
    }

    @Override
    public ICognosInstance getCognosInstance(final Long anId) {
        Validate.notNull(anId);
        return (ICognosInstance) CollectionUtils.find(cognosInstances, new Predicate() {
            @Override public boolean evaluate(Object anObject) {
                return anId.equals(((ICognosInstance) anObject).getId());
            }
        });
    }

    /**
     * Stores the caller's set itself rather than a copy, so later changes made through the
     * caller's reference show up here.
     */
    public void setCognosInstances(Set<ICognosInstance> aCognosInstances) {
        this.cognosInstances = aCognosInstances;
    }

    @Override
    public ICognosRoutingDecision chooseCognosInstance() {
        return routingAlgorithm.chooseCognosInstance();
    }

    @Override
    @XmlElement(type = DefaultCognosRoutingAlgorithm.class)
    public ICognosRoutingAlgorithm getRoutingAlgorithm() {
        return routingAlgorithm;
    }

    @Override
    public void setRoutingAlgorithm(ICognosRoutingAlgorithm aRoutingAlgorithm) {
        this.routingAlgorithm = aRoutingAlgorithm;
    }

    @Override
    public void setRoutingAlgorithm(String aRoutingAlgorithmClassName) {
        this.routingAlgorithm = newRoutingAlgorithm(aRoutingAlgorithmClassName);
    }

    /**
     * Uses the first declared constructor that takes exactly one parameter accepting an
     * ICognosConfiguration, and passes this configuration to it. For example, the one-argument
     * CognosConfiguration constructor builds DefaultCognosRoutingAlgorithm this way. Any failure,
     * including an unknown class or a class without such a constructor, reaches the caller as a
     * RuntimeException wrapping the cause.
     */
    @Override
    public ICognosRoutingAlgorithm newRoutingAlgorithm(String aRoutingAlgorithmClassName) {
        ICognosRoutingAlgorithm newAlgorithmInstance = null;

        try {
            Class className = Class.forName(aRoutingAlgorithmClassName);
            Constructor[] constructors = className.getDeclaredConstructors();

            for(Constructor eachConstructor : constructors) {
                Class[] constructorParamTypes = eachConstructor.getParameterTypes();
                if(constructorParamTypes.length == 1  &&  ICognosConfiguration.class.isAssignableFrom(constructorParamTypes[0])) {
                    newAlgorithmInstance = (ICognosRoutingAlgorithm)eachConstructor.newInstance(this);
                    break;
                }
            }

            if(newAlgorithmInstance == null) {
                String errMsg = "The class [" +aRoutingAlgorithmClassName+ "] must have a single-argument constructor which accepts an " +ICognosConfiguration.class.getName();
                log.error(errMsg);
                throw new IllegalArgumentException(errMsg);
            }

            return newAlgorithmInstance;
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Each call asks the routing algorithm again, so successive facades may target different
     * instances.
     */
    @Override
    public CrnFacade getCrnFacade(CrnCredentials aCredentials) {
        ICognosRoutingDecision cognosRoutingDecision = this.chooseCognosInstance();
        return new CrnFacade(cognosRoutingDecision.getCrnSettings(), aCredentials);
    }

    @Override
    public CrnFacade getServiceAccountCrnFacade() {
        ICognosRoutingDecision cognosRoutingDecision = this.chooseCognosInstance();
        return new CrnFacade(cognosRoutingDecision.getCrnSettingsAndServiceAccountCredentials());
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long aId) {
        this.id = aId;
    }

    /**
     * Passes this configuration to the new instance, adds the instance to the set and returns it
     * for further setup.
     */
    @Override
    public ICognosInstance addCognosInstance(String aName) {
        ICognosInstance cognosInstance = new CognosInstance(this, aName);
        this.cognosInstances.add(cognosInstance);
        return cognosInstance;
    }

    @Override
    public ConnectionInfoTestResult isValidConnectionInfo(String aDispatcherEndpointUrl, String aGatewayUrl, CrnCredentials aCredentials) {
        throw new RuntimeException("not implemented");
    }

    /**
     * Every instance is scanned with the flags passed through unchanged. The combined list is
     * returned even when it is empty.
     */
    @Override
    public List<OnlineStatusChange> testEndpointsForStatusChange(boolean aIsAutomatedScan, boolean aIncludeDispatchers, boolean aIncludeGateways) {
        List<OnlineStatusChange> allChanges = new ArrayList<OnlineStatusChange>();

        for(ICognosInstance eachCognosInstance : getCognosInstances()) {
            allChanges.addAll( eachCognosInstance.testEndpointsForStatusChange(aIsAutomatedScan, aIncludeDispatchers, aIncludeGateways) );
        }

        // Changes are logged together at info level, one line per change showing the old status,
        // the new status and the endpoint. A scan with no changes logs only at debug level.
        if(allChanges.size() > 0) {
            StringBuilder sb = new StringBuilder(1024);
            sb.append("Cognos endpoint status changes:").append(Util.NEWLINE);
            for(OnlineStatusChange eachChange : allChanges) {
                sb.append("\t[").append(eachChange.getOldStatus()).append(" -> [").append(eachChange.getNewStatus()).append(" for endpoint [").append(eachChange.getEndpoint()).append("]").append(Util.NEWLINE);
            }
            log.info(sb.toString());
        } else {
            log.debug("no cognos endpoint changes detected");
        }

        return allChanges;
    }


    @Override
    public String toString() {
        return "CognosConfiguration{" +
                "id=" + id +
                ", name='" + name + '\'' +
                '}';
    }
}
