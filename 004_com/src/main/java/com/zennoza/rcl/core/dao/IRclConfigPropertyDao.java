/*
 * Declares data access for configuration properties grouped into families and addressed by a name
 * and family pair. Properties can be listed, looked up or deleted by that pair or by whole family,
 * and found by example.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.RclConfigProperty;

import java.util.List;

public interface IRclConfigPropertyDao extends IDao {
	
	public static final String BEAN_NAME = "rclConfigPropertyDao";
	
	public List getAllProperties();
	
	public RclConfigProperty selectById(Long anId);
	
	public List selectPropertiesForFamily(String aFamily);

	public RclConfigProperty selectByNameAndFamily(String aName, String aFamily);

	public void deleteByNameAndFamily(String aName, String aFamily);
	
	public void deleteByFamily(String aFamily);
	
	public RclConfigProperty find(RclConfigProperty aProperty);

}
