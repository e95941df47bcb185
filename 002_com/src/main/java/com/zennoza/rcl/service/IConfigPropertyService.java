package com.zennoza.rcl.service;

import com.zennoza.rcl.core.RclConfigProperty;

import java.util.List;

/**
 * Service for checking, retrieving properties
 *
 */
public interface IConfigPropertyService {

	public static final String BEAN_NAME = "rclConfigPropertyService";

	void updateProperty(RclConfigProperty property);

	void deleteProperty(Long id);

	/**
	 * Raw List, so the signature does not fix the element type and callers must cast each entry.
	 */
	List getAllProperties();

	RclConfigProperty getProperty(Long id);

	List getPropertiesForFamily(String family);

	/**
	 * The getPropertyValue overloads below are chosen by the static type of the default: passing 5
	 * calls the int version and "5" calls the String version.
	 */
	RclConfigProperty getProperty(String family, String name);

	/**
	 * If the property does not exist, the value provided will be inserted as a new property.
	 */
	String getPropertyValue(String family, String name, String defaultValue);

	/**
	 * If the property does not exist, the value provided will be inserted as a new property.
	 */
	int getPropertyValue(String family, String name, int defaultValue);


	/**
	 * If the property does not exist, the value provided will be inserted as a new property.
	 */
	boolean getPropertyValue(String family, String name, boolean defaultValue);

	/**
	 * This method is only used to set existing property values; it will not create a new property.
	 */
	void setPropertyValue(String family, String name, String value, boolean defaultForNewProperty);

	/**
	 * Commonly used through the web interface, sets the system properties for this node. Note: in a cluster, this should not be used.
	 */
	void replicateConfigPropertiesAsSystemPropertiesOnCurrentNode();

	/**
	 * Effectively broadcasts a replication of config properties (system properties) to all nodes in the cluster. <i>If the cluster is not enabled this
	 * method will simply call the above method.</i>
	 */
	void replicateConfigPropertiesAsSystemPropertiesForAllNodes();

}
