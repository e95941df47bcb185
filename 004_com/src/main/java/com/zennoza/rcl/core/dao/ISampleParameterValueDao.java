/*
 * Declares lookups for sample parameter values: by id, by parameter name, or by data sample name,
 * parameter name and value together. BEAN_NAME holds this DAO's string key.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.SampleParameterValue;

import java.util.List;

public interface ISampleParameterValueDao extends IDao {

	public SampleParameterValue selectById(Long anId);
	
	public List selectByParameterName(String aParameterName);
	
	public SampleParameterValue select(String aDataSampleName, String aParameterName, String aValue);
	
	public final static String BEAN_NAME = "sampleParameterValueDao";


}
