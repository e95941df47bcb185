/*
 * Collects data source qualifiers in a hash set and writes them to dom4j as a dataSourceSet
 * element with one child per qualifier. addQualifier warns when another qualifier already names
 * the same data source, but it still adds the new one. Equality and hash code depend only on the
 * collection.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class DataSourceSet implements ISupportsDomRepresentation, Serializable
{

  private static final long serialVersionUID = 1l;
  private static final Log log = LogFactory.getLog(DataSourceSet.class);

  /**
   * A HashSet, so adding a qualifier equal to one already held leaves the set unchanged, and
   * iteration order is not fixed.
   */
  private Collection<DataSourceQualifier> dataSourceQualifiers = new HashSet<DataSourceQualifier>();

  /**
   * @see com.zennoza.ftl.util.xml.ISupportsDomRepresentation#toDomElement(org.dom4j.Branch)
   */
  public Element toDomElement(Branch aParent)
  {
    Element dsSet = aParent.addElement("dataSourceSet");
    for (DataSourceQualifier dataSourceQualifier : dataSourceQualifiers)
    {
      // Each qualifier appends its own child to dsSet, so the XML order follows the set's
      // iteration order.
      dataSourceQualifier.toDomElement(dsSet);
    }

    return dsSet;
  }

  public void clear()
  {
    dataSourceQualifiers.clear();
  }

  @XmlElement
  public Collection<DataSourceQualifier> getQualifiers()
  {
    return dataSourceQualifiers;
  }

  /**
   * Package-private, so only code in this package can swap in a whole collection, and no duplicate
   * warning is logged then.
   */
  void setDataSourceQualifiers(Collection<DataSourceQualifier> aDataSourceQualifiers)
  {
    dataSourceQualifiers = aDataSourceQualifiers;
  }

  public void addQualifier(DataSourceQualifier aDataSourceQualifier)
  {
    String dataSourceSearchPatch = aDataSourceQualifier.getDataSourceSearchPath();
    // Check for duplicates in the same data source
    for (DataSourceQualifier each : dataSourceQualifiers)
    {
      String eachDataSourceSearchPath = each.getDataSourceSearchPath();
      // A null path on the new qualifier never matches, so it draws no warning. Two qualifiers
      // naming one data source with different full search paths log one warning, and both stay in
      // the set.
      if (eachDataSourceSearchPath != null &&
          eachDataSourceSearchPath.equals(dataSourceSearchPatch))
      {
        log.warn("dataSource [" + dataSourceSearchPatch + "] is already present in dataSourceSet with full search path [" + each.getSearchPath() + "].  " +
                 "Conflicting search paths for the same data source may have unpleasant side-effects.");
      }
    }

    dataSourceQualifiers.add(aDataSourceQualifier);
  }

  public boolean equals(Object aObject)
  {
    if (this == aObject) return true;
    if (!(aObject instanceof DataSourceSet)) return false;

    DataSourceSet that = (DataSourceSet)aObject;

    if (dataSourceQualifiers != null ? !dataSourceQualifiers.equals(that.dataSourceQualifiers) : that.dataSourceQualifiers != null)
    {
      return false;
    }

    return true;
  }

  public int hashCode()
  {
    return (dataSourceQualifiers != null ? dataSourceQualifiers.hashCode() : 0);
  }
}
