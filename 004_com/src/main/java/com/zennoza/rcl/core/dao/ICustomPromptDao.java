/*
 * Declares data access for custom prompts, found by id, by action path or by matching an example
 * prompt, and saved through one insert-or-update call.
 */
package com.zennoza.rcl.core.dao;

import com.zennoza.rcl.base.IDao;
import com.zennoza.rcl.core.CustomPrompt;

public interface ICustomPromptDao extends IDao {
	
	/** Spring bean name for this interface */
	public static final String BEAN_NAME = "customPromptDao";
	
	public CustomPrompt selectById(Long anId);
	
	public void insertOrUpdate(CustomPrompt aPrompt);
	
	public CustomPrompt selectByActionPath(String actionPath);
	public CustomPrompt find(CustomPrompt aPrompt);
	
}
