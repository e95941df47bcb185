package com.zennoza.rcl.core;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.dao.ICustomPromptDao;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * An JAXB Adapter that lets one marshall/unmarshall custom prompts by id.
 * Marshalling renders only the id; unmarshalling looks the custom prompt up
 * through the custom prompt DAO.
 */
public class CustomPromptReferenceAdapter extends XmlAdapter<Long, CustomPrompt>
{

	/**
	 * Fetches the customPromptDao bean from the application context on every call and selects by
	 * id.
	 */
	public CustomPrompt unmarshal(Long s) throws Exception
	{
		ICustomPromptDao service =
			(ICustomPromptDao) RclAppContext.getAppContext().getBean("customPromptDao");
		return service.selectById(s);
	}

	/**
	 * aCustomPrompt must not be null; an unsaved prompt marshals its null id.
	 */
	public Long marshal(CustomPrompt aCustomPrompt) throws Exception
	{
		return aCustomPrompt.getId();
	}

}
