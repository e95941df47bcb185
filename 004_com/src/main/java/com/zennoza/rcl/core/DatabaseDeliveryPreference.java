/*
 * Describes delivery by storing output in the database, adding a retention policy to the shared
 * delivery preference fields. It writes itself to dom4j as a dbPref element and can be reset with
 * clear.
 */
package com.zennoza.rcl.core;

import org.json.JSONObject;

import org.dom4j.Branch;
import org.dom4j.Element;

public class DatabaseDeliveryPreference extends AbstractDeliveryPreference
{

  /**
   * Public, static and not final, so clear restores whatever value this holds at the moment clear
   * runs.
   */
  public static String defaultRetentionPolicy = "default";

  private String retentionPolicy = DatabaseDeliveryPreference.defaultRetentionPolicy;

  public DatabaseDeliveryPreference(String aRetentionPolicy, boolean aIsEnabled, Long aDestinationId)
  {
    super(DeliveryTypeEnum.STORE_IN_DATABASE, aIsEnabled, aDestinationId);
    retentionPolicy = aRetentionPolicy;
  }

  DatabaseDeliveryPreference()
  {
  }

  public String getRetentionPolicy()
  {
    return retentionPolicy;
  }

  public void setRetentionPolicy(String aRetentionPolicy)
  {
    retentionPolicy = aRetentionPolicy;
  }

  public Element toDomElement(Branch aParent)
  {
    Element element = aParent.addElement("dbPref").
      addAttribute("retentionPolicy", retentionPolicy);
    // The retentionPolicy attribute goes on first; the superclass then adds its shared attributes
    // and child elements to the same element.
    super.addBaseAttributes(element);
    super.addBaseChildElements(element);
    return element;
  }

  public void clear()
  {
    setIsEnabled(true);
    retentionPolicy = defaultRetentionPolicy;
  }

  public boolean equals(Object anObject)
  {
    if (this == anObject) return true;
    // Only the retention policy is compared, so two preferences with equal policies are equal
    // whatever state the superclass holds.
    if (!(anObject instanceof DatabaseDeliveryPreference)) return false;

    DatabaseDeliveryPreference databaseDeliveryPreference = (DatabaseDeliveryPreference) anObject;

    if (retentionPolicy != null ? !retentionPolicy.equals(databaseDeliveryPreference.retentionPolicy) : databaseDeliveryPreference.retentionPolicy != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return (retentionPolicy != null ? retentionPolicy.hashCode() : 0);
  }

  public JSONObject toJSONObject() throws Exception
  {
    // TODO implement
    return null;
  }

}
