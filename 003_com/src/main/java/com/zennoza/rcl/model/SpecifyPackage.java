/*
 * Holds a package name, given at construction, as an ICommand.
 */
package com.zennoza.rcl.model;

import com.zennoza.ftl.command.ICommand;

public class SpecifyPackage implements ICommand
{

	private String packageName;

	public SpecifyPackage(String aPackageName)
	{
		this.packageName = aPackageName;
	}

	public void execute()
	{

	}

}
