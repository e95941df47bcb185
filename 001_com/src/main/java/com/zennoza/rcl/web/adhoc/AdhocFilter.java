/*
 * Holds one filter applied to an ad hoc report as three strings: the filter expression, a readable
 * version of it, and a query name. Equality and hashing both use all three fields, and any of them
 * may be null. This lets two filters with the same values count as the same filter in comparisons
 * and in hash-based collections.
 */
package com.zennoza.rcl.web.adhoc;

import java.io.Serializable;

/**
 * JavaBean that represents a data access filter that was applied by the user while
 * generating an ad hoc report. 
 */
public class AdhocFilter implements Serializable {

  private String filterExpression;
  private String userFriendlyFilterExpression;
  private String queryName;

  public AdhocFilter(String aFilterExpression, String aUserFriendlyFilterExpression, String aQueryName) {
    filterExpression = aFilterExpression;
    userFriendlyFilterExpression = aUserFriendlyFilterExpression;
    queryName = aQueryName;
  }


  public String getFilterExpression() {
    return filterExpression;
  }


  public void setFilterExpression(String aFilterExpression) {
    filterExpression = aFilterExpression;
  }


  public String getUserFriendlyFilterExpression() {
    return userFriendlyFilterExpression;
  }


  public void setUserFriendlyFilterExpression(String aUserFriendlyFilterExpression) {
    userFriendlyFilterExpression = aUserFriendlyFilterExpression;
  }


  public String getQueryName() {
    return queryName;
  }


  public void setQueryName(String aQueryName) {
    queryName = aQueryName;
  }


  /**
   * Two filters are equal only when all three fields match. Because setters can change these
   * fields, a filter changed after being put in a hash-based collection gets a different hash.
   */
  @Override
  public boolean equals(Object anObject) {
    if (this == anObject) {
      return true;
    }
    if (!(anObject instanceof AdhocFilter)) {
      return false;
    }

    final AdhocFilter adhocFilter = (AdhocFilter) anObject;

    // A null field equals only a null field; otherwise String.equals decides.
    if (filterExpression != null ? !filterExpression.equals(adhocFilter.filterExpression) : adhocFilter.filterExpression != null) {
      return false;
    }
    if (queryName != null ? !queryName.equals(adhocFilter.queryName) : adhocFilter.queryName != null) {
      return false;
    }
    if (userFriendlyFilterExpression != null ? !userFriendlyFilterExpression.equals(adhocFilter.userFriendlyFilterExpression) : adhocFilter.userFriendlyFilterExpression != null) {
      return false;
    }

    return true;
  }


  @Override
  public int hashCode() {
    int result;
    // Combines the field hashes with a multiplier of 29, with null counting as 0, so a filter with
    // all fields null hashes to 0. It uses the same fields as equals, so equal filters always get
    // equal hashes.
    result = (filterExpression != null ? filterExpression.hashCode() : 0);
    result = 29 * result + (userFriendlyFilterExpression != null ? userFriendlyFilterExpression.hashCode() : 0);
    result = 29 * result + (queryName != null ? queryName.hashCode() : 0);
    return result;
  }


  @Override
  public String toString() {
    // Each field is printed in quotes; a null field appears as the text null inside the quotes.
    return "com.zennoza.rcl.web.adhoc.AdhocFilter{" +
        "filterExpression='" + filterExpression + '\'' +
        ", userFriendlyFilterExpression='" + userFriendlyFilterExpression + '\'' +
        ", queryName='" + queryName + '\'' +
        '}';
  }
}
