package com.zennoza.rcl.crn.config;

import java.util.List;
import java.util.Map;

public interface ICognosConfigurationService {

    /**
     * Name under which this service is looked up as a bean.
     */
    public static final String BEAN_NAME = "cognosConfigurationService";


    /**
     * In the property-based service this is the configuration named "default", built on first
     * access.
     */
    ICognosConfiguration getDefaultConfiguration();
    /**
     * In the property-based service, null when no configuration has this name.
     */
    ICognosConfiguration getConfiguration(String aConfigName);
    /**
     * The property-based service returns a read-only view, so changes must go through add, update
     * and delete.
     */
    Map<String,ICognosConfiguration> getAllConfigurations();

    /**
     * Stored under getName(); in the property-based service an existing entry with that name is
     * replaced, so add and update behave alike.
     */
    void addConfiguration(ICognosConfiguration aNewConfiguration);
    /**
     * Removes by the configuration's current name, not by identity.
     */
    void deleteConfiguration(ICognosConfiguration aTargetConfiguration);
    void updateConfiguration(ICognosConfiguration aTargetConfiguration);

    /**
     * gets a ICognosInstance by searching for the matching id in the Collections for each configuration
     *
     * @param aCognosInstanceId the id of the CognosInstance to fetch
     * @return the matching ICognosInstance, if one can be found
     */
    ICognosInstance getCognosInstance(Long aCognosInstanceId);


    /**
     * allows the User to test a CognosConfiguration change and report on any impact immediately
     *
     * @param aTestDispatchers specifies whether dispatchers should be checked or not
     * @param aTestGateways specifies whether gateways should be checked or not
     * @param aSetStatus specifies if the results of any changes should be stored as the new online status
     * @return a List<OnlineStatusChange> describing each test, and any changes that were found
     */
    List<OnlineStatusChange> testDefaultConfigurationForStatusChanges(boolean aTestDispatchers, boolean aTestGateways, boolean aSetStatus);

    /**
     * allows the User to test a CognosConfiguration change and report on any impact immediately
     *
     * @param aConfigName the name of the CognosConfiguration component to test
     * @param aTestDispatchers specifies whether dispatchers should be checked or not
     * @param aTestGateways specifies whether gateways should be checked or not
     * @param aSetStatus specifies if the results of any changes should be stored as the new online status
     * @return a List<OnlineStatusChange> describing each test, and any changes that were found
     */
    List<OnlineStatusChange> testConfigurationForStatusChanges(String aConfigName, boolean aTestDispatchers, boolean aTestGateways, boolean aSetStatus);

    /**
     * Updates or re-encrypts any credentials as required
     */
    void updatePasswordEncryption();
}
