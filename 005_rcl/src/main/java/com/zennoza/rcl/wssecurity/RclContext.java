/*
 * Value object pairing a locale with a time zone, which it keeps as an ID string, used as a
 * JAXB-bound carrier of caller context. Setters reject null, and equals and hashCode compare the
 * locale and the zone ID.
 */
package com.zennoza.rcl.wssecurity;

import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.service.RclLocaleCache;

import java.util.TimeZone;

import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.lang.Validate;

/**
 * Holds the locale and time zone of a web service caller.
 */
public class RclContext {

  /**
   * Starts with the system default locale and no time zone ID.
   */
  RclContext() {
    rclLocale = RclLocaleCache.getSystemDefaultLocale();
  }

  public RclContext(RclLocale aRclLocale, TimeZone aTimeZone) throws IllegalArgumentException {
  }

  public RclLocale getRclLocale() {
    return rclLocale;
  }

  public void setRclLocale(RclLocale aRclLocale) {
    Validate.notNull(aRclLocale, "aRclLocale can not be null");
    rclLocale = aRclLocale;
  }

  /**
   * Excluded from JAXB binding so the zone is carried only through the timeZoneId property; an ID
   * the JDK does not recognize yields GMT.
   */
  @XmlTransient
  public TimeZone getTimeZone() {
    return TimeZone.getTimeZone(timeZoneId);
  }

  public void setTimeZone(TimeZone aTimeZone) throws IllegalArgumentException {
    Validate.notNull(aTimeZone, "aTimeZone can not be null");
    // Only the ID is stored, so a custom TimeZone's rules are lost and getTimeZone rebuilds the
    // zone from the ID.
    timeZoneId = aTimeZone.getID();
  }

  public String getTimeZoneId() {
    return timeZoneId;
  }

  public void setTimeZoneId(String aTimeZoneId) throws IllegalArgumentException {
    Validate.notNull(aTimeZoneId, "aTimeZoneId can not be null");
    timeZoneId = aTimeZoneId;
  }

  public @Override boolean equals(Object anObject) {
    if (this == anObject)
      return true;
    if ((anObject == null) || (getClass() != anObject.getClass()))
      return false;
    RclContext that = (RclContext) anObject;
    ensureReconstituted();
    that.ensureReconstituted();
    if (rclLocale != null ? !rclLocale.equals(that.rclLocale) : that.rclLocale != null)
      return false;
    if (timeZoneId != null ? !timeZoneId.equals(that.timeZoneId) : that.timeZoneId != null)
      return false;
    return true;
  }

  public @Override int hashCode() {
    ensureReconstituted();
    int result = (rclLocale != null) ? rclLocale.hashCode() : 0;
    // Combines the two hashes as 29 × locale hash + zone hash, with 0 for null parts; locale hash
    // 1 and zone hash 2 give 31.
    result = 29 * result + ((timeZoneId != null) ? timeZoneId.hashCode() : 0);
    return result;
  }

  public @Override String toString() {
    ensureReconstituted();
    return "RclSessionContext{rclLocale=" + ((rclLocale != null) ? rclLocale.getDisplayName() : "null") + ", timeZone="
           + ((timeZoneId != null) ? timeZoneId : "null") + "}";
  }

  public void ensureReconstituted() {
  }

  @XmlTransient private RclLocale rclLocale;
  @XmlTransient private String timeZoneId;
}
