package com.zennoza.rcl.web.adhoc;

import org.apache.struts.action.ActionForm;

/**
 * currentVersion is set only by DataSourceVersionAction, and only when dataSourceName is non-null.
 * It holds the String the service returns, unparsed.
 */
public class DataSourceVersionForm extends ActionForm {
  private String dataSourceName;
  private String currentVersion;

  /**
   * Returns data source name.
   * 
   * @return data source name.
   */
  public String getDataSourceName() {
    return dataSourceName;
  }

  /**
   * Sets data source name.
   * @param aDataSourceName to be set in the form.
   */
  public void setDataSourceName(String aDataSourceName) {
    this.dataSourceName = aDataSourceName;
  }

  /**
   * Returns value of the current data source version number.
   * 
   * @return current data source version value.
   */
  public String getCurrentVersion() {
    return currentVersion;
  }

  /**
   * Sets value of the current data source version number.
   * @param aCurrentVersion to be set in the form.
   */
  public void setCurrentVersion(String aCurrentVersion) {
    this.currentVersion = aCurrentVersion;
  }
}
