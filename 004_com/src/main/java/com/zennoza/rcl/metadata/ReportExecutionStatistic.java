/*
 * Serializable record of one report run, tying a user id, a content node id and a rer id to a
 * timestamp; the three-id constructor stamps the current time, and equality and hashing cover
 * those four values.
 */
package com.zennoza.rcl.metadata;

import java.io.Serializable;
import java.util.Date;

/**
 * Value class that records a user's execution of a report.
 */
public class ReportExecutionStatistic implements Serializable {

  /**
   * Null until setId assigns it; neither constructor sets it.
   */
  private Long id;
  private Long userId;
  private Long contentNodeId;
  private Long rerId;
  private Date time;

  public ReportExecutionStatistic() {
  }

  public ReportExecutionStatistic(Long aUserId, Long aContentNodeId, Long aRerId, Date aTime) {
    userId = aUserId;
    contentNodeId = aContentNodeId;
    rerId = aRerId;
    time = aTime;
  }

  public ReportExecutionStatistic(Long aUserId, Long aContentNodeId, Long aRerId) {
    // Delegates to the full constructor with new Date(), so the time is the moment of
    // construction.
    this(aUserId, aContentNodeId, aRerId, new Date());
  }

  public Long getId() {
    return id;
  }

  public void setId(Long aId) {
    id = aId;
  }

  public Long getUserId() {
    return userId;
  }

  public void setUserId(Long aUserId) {
    userId = aUserId;
  }

  public Long getContentNodeId() {
    return contentNodeId;
  }

  public void setContentNodeId(Long aContentNodeId) {
    contentNodeId = aContentNodeId;
  }

  public Long getRerId() {
    return rerId;
  }

  public void setRerId(Long aRerId) {
    rerId = aRerId;
  }

  public Date getTime() {
    return time;
  }

  public void setTime(Date aTime) {
    time = aTime;
  }

  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    }
    // Uses getClass, so a subclass instance never equals this class.
    if (anObject == null || getClass() != anObject.getClass()) {
      return false;
    }

    final ReportExecutionStatistic that = (ReportExecutionStatistic)anObject;

    if (contentNodeId != null ? !contentNodeId.equals(that.contentNodeId) : that.contentNodeId != null) {
      return false;
    }
    if (rerId != null ? !rerId.equals(that.rerId) : that.rerId != null) {
      return false;
    }
    if (userId != null ? !userId.equals(that.userId) : that.userId != null) {
      return false;
    }
    // Time is compared by its millisecond value, and a null time matches only a null time. id never
    // takes part.
    if (time != null ? (that.time == null || time.getTime() != that.time.getTime()) : that.time != null) {
      return false;
    }

    return true;
  }

  public int hashCode() {
    // Folds fields in the order user, content node, rer, time, multiplying by 29 before each; all
    // null gives 0.
    int result = userId != null ? userId.hashCode() : 0;
    result = 29 * result + (contentNodeId != null ? contentNodeId.hashCode() : 0);
    result = 29 * result + (rerId != null ? rerId.hashCode() : 0);
    // Date.hashCode derives from its millisecond value, matching the millisecond comparison in
    // equals, so equal records hash alike.
    result = 29 * result + (time != null ? time.hashCode() : 0);
    return result;
  }

  public String toString() {
    // Leaves out time, so two records differing only in time print the same.
    return "ReportExecutionStatistic{" +
           "id=" + id +
           ", userId=" + userId +
           ", contentNodeId=" + contentNodeId +
           ", rerId=" + rerId +
           "}";
  }
}
