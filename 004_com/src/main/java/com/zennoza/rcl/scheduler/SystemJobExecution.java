package com.zennoza.rcl.scheduler;

import java.io.Serializable;
import java.util.Date;

/**
 * When a system job, known by its job name, last finished.
 */
public class SystemJobExecution implements Serializable
{
	private Long id;
	private String jobName;
	private Date finishedTime;

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		id = aId;
	}

	public String getJobName()
	{
		return jobName;
	}

	public void setJobName(String aJobName)
	{
		jobName = aJobName;
	}

	public Date getFinishedTime()
	{
		return finishedTime;
	}

	public void setFinishedTime(Date aFinishedTime)
	{
		finishedTime = aFinishedTime;
	}

	/**
	 * Records now as the last finished time.
	 */
	public void updateLastFinishedTime()
	{
		finishedTime = new Date();
	}
}
