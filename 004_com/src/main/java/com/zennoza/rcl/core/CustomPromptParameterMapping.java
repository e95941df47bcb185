package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * Captures info about how a prompt screen param name maps to a report param
 * name.
 * 
 * <p>
 * The prompt screen name has to be specified explicitly on the prompt screen
 * <input> element. Examine this example:
 * 
 * <pre>
 * 
 *   &lt;INPUT TYPE = &quot;TEXT&quot; NAME = “ParamA” ...&gt;
 *   
 * </pre>
 * 
 * That thing we're talking about, regarding the &quot;NAME&quot; is what we're
 * referring to here.
 */

public class CustomPromptParameterMapping implements Serializable
{
	private static final long serialVersionUID = 1L;
	private Long id;
	private CustomPromptAssociation customPromptAssociation;
	private String promptParameterName;
	private String reportParameterName;

	public CustomPromptParameterMapping()
	{
	}

	/**
	 * aPrompt is the owning association. The names are stored as given, null included.
	 */
	public CustomPromptParameterMapping(CustomPromptAssociation aPrompt,
		String aPromptParameterName, String aReportParameterName)
	{
		customPromptAssociation = aPrompt;
		promptParameterName = aPromptParameterName;
		reportParameterName = aReportParameterName;
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	public CustomPromptAssociation getCustomPromptAssociation()
	{
		return customPromptAssociation;
	}

	public void setCustomPromptAssociation(CustomPromptAssociation aCustomPromptAssociation)
	{
		customPromptAssociation = aCustomPromptAssociation;
	}

	public String getPromptParameterName()
	{
		return promptParameterName;
	}

	public void setPromptParameterName(String aPromptParameterName)
	{
		promptParameterName = aPromptParameterName;
	}

	public String getReportParameterName()
	{
		return reportParameterName;
	}

	public void setReportParameterName(String aReportParameterName)
	{
		reportParameterName = aReportParameterName;
	}

	/**
	 * Compares id and both names but not the owning association. CustomPromptAssociation hashes
	 * and compares its mapping set, so including the association here would recurse back into it.
	 * Two unsaved mappings with null ids and equal names are equal.
	 */
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if ((anObject == null) || !(anObject instanceof CustomPromptParameterMapping))
		{
			return false;
		}
		CustomPromptParameterMapping that = (CustomPromptParameterMapping) anObject;
		if (id != null ? !id.equals(that.id) : that.id != null)
		{
			return false;
		}
		if (promptParameterName != null ? !promptParameterName.equals(that.promptParameterName)
			: that.promptParameterName != null)
		{
			return false;
		}
		if (reportParameterName != null ? !reportParameterName.equals(that.reportParameterName)
			: that.reportParameterName != null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Example: with a null id and names hashing to p and r, the result is 29 * p + r.
	 */
	public int hashCode()
	{
		int result;
		result = (id != null ? id.hashCode() : 0);
		result = 29 * result + (promptParameterName != null ? promptParameterName.hashCode() : 0);
		result = 29 * result + (reportParameterName != null ? reportParameterName.hashCode() : 0);
		return result;
	}

}
