package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.IClusterService;
import com.zennoza.rcl.core.RclConfigProperty;
import com.zennoza.rcl.core.dao.IRclConfigPropertyDao;
import com.zennoza.rcl.events.ReplicateConfigPropertiesCommand;
import com.zennoza.rcl.service.IConfigPropertyService;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the service for working with the ConfigProperty Beans.  Encapsulates all CRUD operations as well as replications as system properties.
 */
public class ConfigPropertyService implements IConfigPropertyService {
	
	static private final Log log = LogFactory.getLog(ConfigPropertyService.class);
	
	private IRclConfigPropertyDao rclConfigPropertyDao;
	
	private IClusterService clusterService;
	
	public IRclConfigPropertyDao getRclConfigPropertyDao() {
		return rclConfigPropertyDao;
	}

	public void setRclConfigPropertyDao(
			IRclConfigPropertyDao aRclConfigPropertyDao) {
		rclConfigPropertyDao = aRclConfigPropertyDao;
	}

	/**
	 * @see com.zennoza.rcl.service.IConfigPropertyService#updateProperty(com.zennoza.rcl.core.RclConfigProperty)
	 * @effects see interface
	 */
	@Override
	public void updateProperty(RclConfigProperty aProperty) {
		rclConfigPropertyDao.saveOrUpdate(aProperty);
		replicateAsSystemProperty(aProperty); 
	}

	/**
	 * @see com.zennoza.rcl.service.IConfigPropertyService#deleteProperty(java.lang.Long)
	 * @effects see interface
	 */
	@Override
	public void deleteProperty(Long anId) {
		RclConfigProperty property = rclConfigPropertyDao.selectById(anId);
		rclConfigPropertyDao.delete(anId);
		if (property != null) {
			log.info("Clearing System property [" + property.getName() + "]");
			System.clearProperty(property.getName());
		}
	}
	

	/**
	 * @see com.zennoza.rcl.service.IConfigPropertyService#getAllProperties()
	 * @effects see interface
	 */
	@Override
	public List getAllProperties() {
		return rclConfigPropertyDao.selectAll();
	}

	/**
	 * @see com.zennoza.rcl.service.IConfigPropertyService#getProperty(java.lang.Long)
	 * @effects see interface
	 */
	@Override
	public RclConfigProperty getProperty(Long anId) {
		return rclConfigPropertyDao.selectById(anId);
	}

	@Override
	public List getPropertiesForFamily(String aFamily) {
		return rclConfigPropertyDao.selectPropertiesForFamily(aFamily);
	}
	
	/**
	 * @see com.zennoza.rcl.service.IConfigPropertyService#getProperty(java.lang.String, java.lang.String)
	 * @effects see interface
	 */
	@Override
	public RclConfigProperty getProperty(String aName, String aFamily) {
		return rclConfigPropertyDao.selectByNameAndFamily(aName, aFamily);
	}

	/**
	 * @see IConfigPropertyService#getPropertyValue(String, String, String)
	 * @effects see interface
	 */
	@Override
	public String getPropertyValue(String aName, String aFamily, String aDefaultValue) {
		// we lookup the value from database because its value can change from last lookup
		RclConfigProperty property = rclConfigPropertyDao.selectByNameAndFamily(aName, aFamily);
		return (property != null ? property.getValue() : aDefaultValue);
	}
	
	@Override
	public int getPropertyValue(String aName, String aFamily, int aDefaultValue) {
		return Integer.parseInt(getPropertyValue(aName, aFamily, Integer.toString(aDefaultValue)));
	}
	
	@Override
	public boolean getPropertyValue(String aName, String aFamily, boolean aDefaultValue) {
		return Boolean.valueOf(getPropertyValue(aName, aFamily, Boolean.toString(aDefaultValue))).booleanValue();
	}



	/**
	 * @see IConfigPropertyService#setPropertyValue(String, String, String, boolean)
	 * @effects see interface
	 */
	@Override
	public void setPropertyValue(String aPropertyName, String aPropertyValue, String aFamily, boolean anEncrypted) {
		RclConfigProperty configProperty = rclConfigPropertyDao.selectByNameAndFamily(aPropertyName, aFamily);
		
		if (configProperty != null) {
			configProperty.setValue(aPropertyValue);
			rclConfigPropertyDao.update(configProperty);
		}
		else {
			configProperty = new RclConfigProperty(aPropertyName,aPropertyValue, aFamily, anEncrypted);
			rclConfigPropertyDao.save(configProperty);
		}
		
		replicateAsSystemProperty(configProperty);
	}
	
	
	
	/**
	 * @see IConfigPropertyService#replicateConfigPropertiesAsSystemPropertiesOnCurrentNode()
	 * @effects see interface
	 */
	@Override
	public void replicateConfigPropertiesAsSystemPropertiesOnCurrentNode() {
		log.info("replicating config properties on this node");
		
		// query database for the current set of config properties
		List propertyList = rclConfigPropertyDao.selectAll();
		if (propertyList.size() == 0) {
			log.debug("No config properties are set in the database...");			
		}
		else {
			Properties propertiesToReplicate = new Properties();
			Iterator itor = propertyList.iterator();
			
			while (itor.hasNext()) {
				RclConfigProperty eachConfigProperty = (RclConfigProperty) itor.next();
				propertiesToReplicate.setProperty(eachConfigProperty.getName(), eachConfigProperty.getValue());
			}
			
			// replicate the properties
			Util.loadAndReplicateProperties(propertiesToReplicate, "RCL_CONFIG_PROPERTY table (from db)");
			
			// rebuild the RclEnvironment fields derived from the properties
			RclEnvironment.rebuildLazyFields();
		}
	}
	
	/**
	 * @see IConfigPropertyService#replicateConfigPropertiesAsSystemPropertiesForAllNodes()
	 * @effects see interface
	 */
	@Override
	public void replicateConfigPropertiesAsSystemPropertiesForAllNodes() {
		log.info("replicating config properties to all nodes in cluster");
		
		// cluster the request to do the replication routine on all nodes
		clusterService.executeOnAllNodes(new ReplicateConfigPropertiesCommand());
	}
	
	
	/**
	 * Sets up the System Property on current node with the name/value pairs from the RclConfigProperty
	 * @param aConfigProperty
	 */
	private void replicateAsSystemProperty(RclConfigProperty aConfigProperty) {
		log.debug("replicating as system property, [" + aConfigProperty.getName() + "] = [" + aConfigProperty.getEncryptedValue() + "]");
		System.setProperty(aConfigProperty.getName(), aConfigProperty.getValue());
	}

	
	
	public IClusterService getClusterService() {
		return clusterService;
	}

	public void setClusterService(IClusterService aClusterService) {
		clusterService = aClusterService;
	}

}
