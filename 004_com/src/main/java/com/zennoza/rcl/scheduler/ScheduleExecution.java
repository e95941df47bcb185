/*
 * A Serializable record of one schedule run: its schedule id, run time, outcome and error text,
 * plus an executionId. Equality and hashing use the four run fields and leave executionId out. Two
 * records of the same run therefore compare equal whatever their ids.
 */
package com.zennoza.rcl.scheduler;

import java.io.Serializable;
import java.util.Date;

public class ScheduleExecution implements Serializable
{
  private Long executionId;
  private Long scheduleId;
  private Date executionTime;
  /**
   * A new record counts as passed until a status is set.
   */
  private ScheduleExecutionStatusEnum status = ScheduleExecutionStatusEnum.PASSED;
  private String errorMessages;

  public ScheduleExecution()
  {
  }

  /**
   * Sets every field except executionId, which keeps its current value.
   */
  public void populateScheduleExecution(Long aScheduleId,
      Date anExecutionTime,
      ScheduleExecutionStatusEnum aStatus,
      String anErrorMssages)
  {
    this.scheduleId = aScheduleId;
    this.executionTime = anExecutionTime;
    this.status = aStatus;
    this.errorMessages = anErrorMssages;
  }

  public Long getExecutionId()
  {
    return executionId;
  }

  public void setExecutionId(Long aExecutionId)
  {
    executionId = aExecutionId;
  }

  public Long getScheduleId()
  {
    return scheduleId;
  }

  public void setScheduleId(Long aScheduleId)
  {
    scheduleId = aScheduleId;
  }

  public Date getExecutionTime()
  {
    return executionTime;
  }

  public void setExecutionTime(Date aExecutionTime)
  {
    executionTime = aExecutionTime;
  }

  public ScheduleExecutionStatusEnum getStatus()
  {
    return status;
  }

  public void setStatus(ScheduleExecutionStatusEnum aStatus)
  {
    status = aStatus;
  }

  public String getErrorMessages()
  {
    return errorMessages;
  }

  public void setErrorMessages(String aErrorMessages)
  {
    errorMessages = aErrorMessages;
  }

  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (o == null || getClass() != o.getClass())
    {
      return false;
    }

    ScheduleExecution that = (ScheduleExecution)o;

    // Compared by reference against the shared status constants.
    if (status != that.status)
    {
      return false;
    }
    // Two null messages count as equal; null against non-null does not.
    if (errorMessages != null ? !errorMessages.equals(that.errorMessages) : that.errorMessages != null)
    {
      return false;
    }
    if (executionTime != null ? !executionTime.equals(that.executionTime) : that.executionTime != null)
    {
      return false;
    }
    if (scheduleId != null ? !scheduleId.equals(that.scheduleId) : that.scheduleId != null)
    {
      return false;
    }

    return true;
  }

  /**
   * Combines the same four fields as equals, using the usual multiplier of 31 and counting null
   * fields as 0, so equal records hash alike.
   */
  public int hashCode()
  {
    int result;
    result = (scheduleId != null ? scheduleId.hashCode() : 0);
    result = 31 * result + (executionTime != null ? executionTime.hashCode() : 0);
    result = 31 * result + (status != null ? status.hashCode() : 0);
    result = 31 * result + (errorMessages != null ? errorMessages.hashCode() : 0);
    return result;
  }
}
