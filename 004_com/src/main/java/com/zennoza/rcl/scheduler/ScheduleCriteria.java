/*
 * Builds a Hibernate DetachedCriteria over Schedule from optional filter fields that callers fill
 * through setters. generatedDetachedCriteria adds one restriction for each filter that is set and
 * skips the ones that are null or empty. It then appends any expressions passed to add. All
 * filters combine by AND, except the two run-time flags, which are ORed when both are on. Each
 * call builds a new criteria, but the added expressions stay in the set and are appended again on
 * every call.
 */
package com.zennoza.rcl.scheduler;

import com.zennoza.rcl.IHibernateEnabledCriteria;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Restrictions;
import org.hibernate.criterion.SimpleExpression;

public class ScheduleCriteria implements IHibernateEnabledCriteria
{
  /**
   * Epoch milliseconds; the range applies only when both bounds are set and endDate is non-zero.
   */
  private Long startDate;
  private Long endDate;
  private String logon;
  /**
   * Integer codes of ScheduleStatusEnum; each element must be non-null, because it is unboxed to
   * int for parsing.
   */
  private Integer[] status;
  private String targetName;
  private String scheduleName;
  private boolean showExecuted;
  private boolean showWillExecute;
  /**
   * Matched against the Schedule id with an IN restriction.
   */
  private Long[] rerIds;
  /**
   * Kept in a HashSet, so the extra expressions are appended in no set order.
   */
  private Set<SimpleExpression> additionalRestrictions = new HashSet<SimpleExpression>();

  public Long getStartDate()
  {
    return startDate;
  }

  public void setStartDate(Long startDate)
  {
    this.startDate = startDate;
  }

  public Long getEndDate()
  {
    return endDate;
  }

  public void setEndDate(Long endDate)
  {
    this.endDate = endDate;
  }

  public String getLogon()
  {
    return logon;
  }

  public void setLogon(String logon)
  {
    this.logon = logon;
  }

  public Integer[] getStatus()
  {
    return status;
  }

  public void setStatus(Integer[] status)
  {
    this.status = status;
  }

  public String getScheduleName()
  {
    return scheduleName;
  }

  public void setScheduleName(String scheduleName)
  {
    this.scheduleName = scheduleName;
  }

  public String getTargetName()
  {
    return targetName;
  }

  public void setTargetName(String targetName)
  {
    this.targetName = targetName;
  }

  public boolean isShowExecuted()
  {
    return showExecuted;
  }

  public void setShowExecuted(boolean showExecuted)
  {
    this.showExecuted = showExecuted;
  }

  public boolean isShowWillExecute()
  {
    return showWillExecute;
  }

  public void setShowWillExecute(boolean showWillExecute)
  {
    this.showWillExecute = showWillExecute;
  }

  public Long[] getRerIds()
  {
    return rerIds;
  }

  public void setRerIds(Long[] rerIds)
  {
    this.rerIds = rerIds;
  }

  /**
   * Returns this so calls can be chained, e.g. criteria.add(a).add(b).
   */
  public IHibernateEnabledCriteria add(SimpleExpression aExpression)
  {
    additionalRestrictions.add(aExpression);
    return this;
  }

  public DetachedCriteria generatedDetachedCriteria()
  {
    DetachedCriteria criteria = DetachedCriteria.forClass(Schedule.class);
    // Both bounds are exclusive: startDate=1000 and endDate=5000 keep createdOn strictly between
    // those instants. A startDate of 0 still applies, but an endDate of 0 turns the whole range
    // off.
    if (startDate != null && endDate != null && endDate != 0)
    {
      criteria.add(Restrictions.gt("auditSupport.createdOn", new Date(startDate)));
      criteria.add(Restrictions.lt("auditSupport.createdOn", new Date(endDate)));
    }

    // Null and "" both skip the owner join.
    if (!StringUtils.isEmpty(logon))
    {
      criteria.createAlias("owner", "o").add(Restrictions.eq("o.logon", logon));
    }

    if (status != null && status.length > 0)
    {
      List<ScheduleStatusEnum> statusValues = new ArrayList<ScheduleStatusEnum>();
      for (Integer eachStatus : status)
      {
        statusValues.add(ScheduleStatusEnum.parseFromValue(eachStatus));
      }
      // One code gives an equality test and several give IN, so {0,1} becomes scheduleStatus IN
      // (NORMAL, PAUSED).
      if (statusValues.size() == 1)
      {
        criteria.add(Restrictions.eq("scheduleStatus", statusValues.get(0)));
      }
      else
      {
        criteria.add(Restrictions.in("scheduleStatus", statusValues));
      }
    }

    // Only null is skipped; "" still adds the joins and matches any path. The aliases are inner
    // joins, so schedules without an association are dropped whenever this filter is set.
    if (targetName != null)
    {
      criteria.createAlias("scheduleAssociations", "sa")
          .createAlias("sa.target", "sat")
          .add(Restrictions.like("sat.path", targetName, MatchMode.ANYWHERE));
    }

    if (scheduleName != null)
    {
      criteria.add(Restrictions.like("scheduleName", scheduleName, MatchMode.ANYWHERE));
    }

    if (rerIds != null && rerIds.length > 0)
    {
      criteria.add(Restrictions.in("id", rerIds));
    }

    // The current time is read when the criteria is built, not when it runs. With both flags a
    // schedule passes if it ran before now or will run after now; with neither flag, no run-time
    // filter is added.
    if (showExecuted && showWillExecute)
    {
      criteria.add(Restrictions.or(
          Restrictions.lt("previousRunTime", new Date()),
          Restrictions.gt("nextRunTime", new Date())
      ));
    }
    else
    {
      if (showExecuted)
      {
        criteria.add(Restrictions.lt("previousRunTime", new Date()));
      }
      if (showWillExecute)
      {
        criteria.add(Restrictions.gt("nextRunTime", new Date()));
      }
    }

    // Appended after the built-in filters and ANDed with them.
    for (SimpleExpression eachRestriction : additionalRestrictions)
    {
      criteria.add(eachRestriction);
    }

    return criteria;
  }
}
