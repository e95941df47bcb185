/*
 * A display-side summary of one schedule: id, name, last and next run times, status and owner
 * name. Four getters render the run times as text for a given locale. When a time is null they
 * return a localized message from the Spring "messageSource" bean instead. The "Formatted" pair
 * uses a JDK date-time format for the locale, while the "UserFormatted" pair hands the date to
 * RclDateFormatUtils.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.RclAppContext;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.util.RclDateFormatUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.context.MessageSource;

public class ScheduleSummary
{
  private Long id;
  private String scheduleName;
  private Date previousRunTime;
  private Date nextRunTime;
  private ScheduleStatusEnum status;
  private String owner;

  public ScheduleSummary(Long aId, String aScheduleName, Date aPreviousRunTime, Date aNextRunTime, ScheduleStatusEnum aStatus, String aOwner)
  {
    this.id = aId;
    this.scheduleName = aScheduleName;
    this.previousRunTime = aPreviousRunTime;
    this.nextRunTime = aNextRunTime;
    this.status = aStatus;
    this.owner = aOwner;
  }

  public Long getId()
  {
    return id;
  }

  public void setId(Long aId)
  {
    id = aId;
  }

  public String getScheduleName()
  {
    return scheduleName;
  }

  public void setScheduleName(String aScheduleName)
  {
    scheduleName = aScheduleName;
  }

  public Date getPreviousRunTime()
  {
    return previousRunTime;
  }

  /**
   * Get a locale-formatted string representation of this schedule's previous run time.
   */
  public String getFormattedPreviousRunTime(RclLocale aRclLocale)
  {
    // The message source is fetched from the application context on every call, even when the date
    // is present.
    MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
    // Uses a short date with a medium time in the caller's locale. A new format is built on each
    // call, so calls never share a SimpleDateFormat, which is not thread-safe. aRclLocale must be
    // non-null here because it is read before the null check.
    DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM, aRclLocale.getJavaLocale());
    return previousRunTime != null ? dateFormat.format(previousRunTime) : localizedStrings.getMessage("browseSchedules.noPreviousRuns", null, aRclLocale.getJavaLocale());
  }
  
  /**
   * Get the user-formatted string representation of this schedule's previous run time.
   */
  public String getUserFormattedPreviousRunTime(RclLocale aRclLocale)
  {
    MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
    // The locale only selects the fallback message. A date that is present goes to
    // RclDateFormatUtils.formatDateAndTime, which takes no locale argument, so aRclLocale may go
    // unused.
    return previousRunTime != null ? RclDateFormatUtils.formatDateAndTime(previousRunTime) : localizedStrings.getMessage("browseSchedules.noPreviousRuns", null, aRclLocale.getJavaLocale());
  }

  public void setPreviousRunTime(Date aPreviousRunTime)
  {
    previousRunTime = aPreviousRunTime;
  }

  public Date getNextRunTime()
  {
    return nextRunTime;
  }

  /**
   * Get a locale-formatted string representation of this schedule's next run time.
   */
  public String getFormattedNextRunTime(RclLocale aRclLocale)
  {
    MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
    DateFormat dateFormat = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.MEDIUM, aRclLocale.getJavaLocale());
    // Uses the same format as the previous-run getter, but a null time yields the
    // "browseSchedules.noScheduledRun" message.
    return nextRunTime != null ? dateFormat.format(nextRunTime) : localizedStrings.getMessage("browseSchedules.noScheduledRun", null, aRclLocale.getJavaLocale());
  }
  
  /**
   * Get the user-formatted string representation of this schedule's next run time.
   */
  public String getUserFormattedNextRunTime(RclLocale aRclLocale)
  {
    MessageSource localizedStrings = (MessageSource) RclAppContext.getAppContext().getBean("messageSource");
    // As in the previous-run version, the locale only affects the no-run message.
    return nextRunTime != null ? RclDateFormatUtils.formatDateAndTime(nextRunTime) : localizedStrings.getMessage("browseSchedules.noScheduledRun", null, aRclLocale.getJavaLocale());
  }

  public void setNextRunTime(Date aNextRunTime)
  {
    nextRunTime = aNextRunTime;
  }

  public ScheduleStatusEnum getStatus()
  {
    return status;
  }

  public void setStatus(ScheduleStatusEnum aStatus)
  {
    status = aStatus;
  }

  public String getOwner()
  {
    return owner;
  }

  public void setOwner(String aOwner)
  {
    owner = aOwner;
  }
}
