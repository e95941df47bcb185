package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.crn.config.ICognosConfiguration;

import java.util.List;

/**
 * Each lookup returns one configuration, so a name or a referenced Cognos instance id is expected
 * to identify at most one. selectAll is redeclared to give a typed List<ICognosConfiguration>.
 */
public interface ICognosConfigurationDao extends IDao {

	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "cognosConfigurationDao";
	
	/**
	 * Selects a cognos configuration instance based on its unique identifier.
	 * 
	 * @param anID a cognos configuration instance unique identifier
	 * @return the cognos configuration instance corresponding to the specified identifier
	 */
	public ICognosConfiguration selectById(Long anID);
	
	/**
	 * Selects a cognos configuration instance based its name.
	 * 
	 * @param aName a name assigned to a cognos configuration instance
	 * @return the cognos configuration instance corresponding to the specified name
	 */
	public ICognosConfiguration selectByName(String aName);
    
    /**
     * Selects a cognos configuration based on references Cognos instance id.
     * @param aCognosInstanceId the identifier of the Cognos instance
     * @return the cognos configuration instance corresponding to the specified Cognos instance
     */
    public ICognosConfiguration selectByCognosInstanceId(Long aCognosInstanceId);
	
	/**
	 * Selects cognos configuration instances in the system.
	 * 
	 * @return a collection of cognos configuration instances
	 */
	@Override
	public List<ICognosConfiguration> selectAll();
}
