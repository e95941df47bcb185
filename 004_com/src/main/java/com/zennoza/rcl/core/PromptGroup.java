/*
 * Holds a named, titled group of prompts for a generated prompt screen, with a flag for whether
 * the group is shown expanded. Prompts are untyped objects, and each group starts with its own
 * empty list.
 */
package com.zennoza.rcl.core;

import java.util.ArrayList;
import java.util.List;

public class PromptGroup implements GeneratedPromptScreenItem
{
	public PromptGroup()
	{
	}
	public PromptGroup(String aName, String aTitle)
	{
		name = aName;
		title = aTitle;
	}
	public String getName()
	{
		return name;
	}
	public void setName(String aName)
	{
		name = aName;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String aTitle)
	{
		title = aTitle;
	}
	public boolean isExpanded()
	{
		return expanded;
	}
	public void setExpanded(boolean aExpanded)
	{
		expanded = aExpanded;
	}
	public List getPrompts()
	{
		return prompts;
	}
	public void addPrompt(Object aPrompt)
	{
		// Adds to whichever list is current, so after setPrompts the caller's own list receives
		// the prompt.
		prompts.add(aPrompt);
	}
	public void setPrompts(List aPrompts)
	{
		prompts = aPrompts;
	}
	String name;
	String title;
	boolean expanded;
	List prompts = new ArrayList();
}
