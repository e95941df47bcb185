/*
 * Serves Cognos configurations and instances from two DAOs, which are injected through setters and
 * must be set before any lookup or save. The default configuration follows the Cognos instance of
 * the current thread's identity when there is one; otherwise it is the configuration named
 * "default". Status tests run in the superclass, and afterwards one audit event is raised for each
 * reported change. updatePasswordEncryption walks every stored configuration down to its
 * credentials, re-encrypts them and saves each configuration back.
 */
package com.zennoza.rcl.core.cognos.config;

import com.zennoza.rcl.admin.AuditEventsHelper;
import com.zennoza.rcl.core.dao.ICognosConfigurationDao;
import com.zennoza.rcl.core.dao.ICognosInstanceDao;
import com.zennoza.rcl.crn.config.AbstractCognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosConfiguration;
import com.zennoza.rcl.crn.config.ICognosConfigurationService;
import com.zennoza.rcl.crn.config.ICognosInstance;
import com.zennoza.rcl.crn.config.INamedCognosCredential;
import com.zennoza.rcl.crn.config.OnlineStatusChange;
import com.zennoza.rcl.security.RclAuthentication;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseCognosConfigurationService extends AbstractCognosConfigurationService implements ICognosConfigurationService {

	private ICognosConfigurationDao cognosConfigurationDao;
	private ICognosInstanceDao cognosInstanceDao;

	/**
	 * Retrieves the default configuration from the underlying
	 * persistence store.
	 */
	@Override
	public ICognosConfiguration getDefaultConfiguration() {		
		// Two cases fall back to "default": no identity on this thread, or an identity without a
		// Cognos instance. When an instance exists, its parent configuration is returned without a
		// DAO lookup.
		RclAuthentication currentThreadIdentity = RclAuthentication.getCurrentThreadIdentity();
		if (currentThreadIdentity != null) {
			ICognosInstance cognosInstance = currentThreadIdentity.getCognosInstance();
			return (cognosInstance != null ? cognosInstance.getParentConfiguration() : getConfiguration("default"));
		}
		
		return getConfiguration("default");
	}

	public ICognosConfiguration getConfiguration(String aConfigName) {
		return cognosConfigurationDao.selectByName(aConfigName);	
	}

	/**
	 * Retrieves all named persisted configurations from the underlying data store.
	 * @return Map<String, ICognosConfiguration>
	 */
	public Map<String, ICognosConfiguration> getAllConfigurations() {
		// Keyed by configuration name. If two stored configurations share a name, the later one in
		// the DAO's list replaces the earlier. An empty store gives an empty map.
		Map<String, ICognosConfiguration> configsByName = new HashMap<String, ICognosConfiguration>();
		List<ICognosConfiguration> allConfigs = cognosConfigurationDao.selectAll();
		for (ICognosConfiguration eachCOnfig : allConfigs) {
			configsByName.put(eachCOnfig.getName(), eachCOnfig);
		}
		return configsByName;
	}

    public ICognosInstance getCognosInstance(Long aCognosInstanceId) {
        return cognosInstanceDao.selectById(aCognosInstanceId);
    }

	public ICognosConfigurationDao getCognosConfigurationDao() {
		return cognosConfigurationDao;
	}

	public void setCognosConfigurationDao(ICognosConfigurationDao aCognosConfigurationDao) {
		cognosConfigurationDao = aCognosConfigurationDao;
	}


	public void addConfiguration(ICognosConfiguration aNewConfiguration) {
		cognosConfigurationDao.save(aNewConfiguration);
	}

	public void deleteConfiguration(ICognosConfiguration aTargetConfiguration) {
		// Deletes by id only, so the passed object must have its id set.
		cognosConfigurationDao.delete(aTargetConfiguration.getId());
	}

	public void updateConfiguration(ICognosConfiguration aTargetConfiguration) {
		throw new RuntimeException("not implemented");	
	}

	@Override
	public List<OnlineStatusChange> testDefaultConfigurationForStatusChanges(boolean aIsAutomatedScan,
			boolean aIncludeDispatchers, boolean aIncludeGateways) {
		// Auditing runs after the superclass returns, so an exception from the test itself
		// produces no audit events. With no changes, the list is returned without any event.
		List<OnlineStatusChange> onlineStatusChanges = super.testDefaultConfigurationForStatusChanges(aIsAutomatedScan, aIncludeDispatchers, aIncludeGateways);
	    generateAuditEventsForCognosEndpointChanges(onlineStatusChanges);
		return onlineStatusChanges;
	}

	@Override
	public List<OnlineStatusChange> testConfigurationForStatusChanges(String aConfigName,
			boolean aIsAutomatedScan, boolean aIncludeDispatchers, boolean aIncludeGateways) {
		// Works like the default-configuration variant, for the configuration named by the
		// argument.
		List<OnlineStatusChange> onlineStatusChanges = super.testConfigurationForStatusChanges(aConfigName, aIsAutomatedScan, aIncludeDispatchers, aIncludeGateways);
		generateAuditEventsForCognosEndpointChanges(onlineStatusChanges);
		return onlineStatusChanges;
	}
	
	/**
	 * Generates audit events to log changes in the status of the cognos resources.
	 * @param aOnlineStatusChanges List<OnlineStatusChange>
	 */
	private void generateAuditEventsForCognosEndpointChanges(
			List<OnlineStatusChange> aOnlineStatusChanges) {
		// Raises one audit event per change, in the list's order.
		for (OnlineStatusChange eachChange : aOnlineStatusChanges) {
			AuditEventsHelper.createCognosEndpointStatusChangeAuditEvent(eachChange);
		}
	}

	public ICognosInstanceDao getCognosInstanceDao() {
		return cognosInstanceDao;
	}

	public void setCognosInstanceDao(ICognosInstanceDao aCognosInstanceDao) {
		cognosInstanceDao = aCognosInstanceDao;
	}

	/**
	 * Update any encrypted passwords after updating encryption.
	 *
	 */
	public void updatePasswordEncryption()
	{
		List<ICognosConfiguration> cognosConfigurations = cognosConfigurationDao.selectAll();
		for (ICognosConfiguration cognosConfiguration : cognosConfigurations)
		{
			for (ICognosInstance cognosInstance : cognosConfiguration.getCognosInstances())
			{
				for (INamedCognosCredential cognosCredential : cognosInstance.getNamedCredentials())
				{
					// Only this package's credential type has updatePasswordEncryption; other
					// implementations are left as they are.
					if (cognosCredential instanceof NamedCognosCredential)
					{
						NamedCognosCredential namedCognosCredential = (NamedCognosCredential)cognosCredential;
						namedCognosCredential.updatePasswordEncryption();
					}
				}
			}

			// Each configuration is saved once after all its credentials are processed, including
			// configurations with no credentials.
			cognosConfigurationDao.save(cognosConfiguration);
		}
	}
}
