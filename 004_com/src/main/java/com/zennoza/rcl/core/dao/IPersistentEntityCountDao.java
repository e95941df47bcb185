/*
 * Declares one call returning current persistent entity counts, outside the IDao hierarchy.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.core.PersistentEntityCounts;

public interface IPersistentEntityCountDao {
	
	public static final String BEAN_NAME = "persistenEntityCountDao";
	
	public PersistentEntityCounts getCurrentCounts();
}
