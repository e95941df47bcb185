/*
 * Groups the query item metadata of one package path and writes it out as a dom4j packageMetaData
 * element with one child per entry.
 */
package com.zennoza.rcl.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Branch;
import org.dom4j.Element;

public class QueryItemMetaDataBundle implements Serializable {

  private String packagePath;
  private List queryItemMetaData;

  public QueryItemMetaDataBundle(String aPackagePath) {
    packagePath = aPackagePath;
    // Starts with an empty list sized for 100 entries; it still grows beyond that.
    queryItemMetaData = new ArrayList(100);
  }

  public QueryItemMetaDataBundle(String aPackagePath, List aQueryItemMetaData) {
    packagePath = aPackagePath;
    // Keeps the caller's list itself, so later adds go into that list.
    queryItemMetaData = aQueryItemMetaData;
  }

  /**
   * Returns the crn package path to which this object applies.
   */
  public String getPackagePath() {
    return packagePath;
  }

  public void setPackagePath(String aPackagePath) {
    packagePath = aPackagePath;
  }

  public List getQueryItemMetaData() {
    return queryItemMetaData;
  }

  public void setQueryItemMetaData(List aQueryItemMetaData) {
    queryItemMetaData = aQueryItemMetaData;
  }

  public Element toDomElement(Branch aParent) {
    Element packageMd = aParent.addElement("packageMetaData")
    .addAttribute("packagePath", packagePath);
    // Children come in list order; an element that is not a QueryItemMetaData throws
    // ClassCastException.
    Iterator itor = queryItemMetaData.iterator();
    while (itor.hasNext()) {
      QueryItemMetaData eachQimd = (QueryItemMetaData)itor.next();
      eachQimd.toDomElement(packageMd);
    }
    return packageMd;
  }

  public void addQueryItemMetaData(QueryItemMetaData aQimd) {
    queryItemMetaData.add(aQimd);
  }

}
