package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * A version number kept per named data source, raised each time the data source changes.
 */
public class DataSourceVersion implements Serializable
{
	private Long id;
	private String name;
	private long dataSourceVersion;

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		name = aName;
	}

	public long getDataSourceVersion()
	{
		return dataSourceVersion;
	}

	public void setDataSourceVersion(long aDataSourceVersion)
	{
		dataSourceVersion = aDataSourceVersion;
	}

	public void incrementVersion()
	{
		dataSourceVersion++;
	}
}
