package com.zennoza.rcl.crn.reportspec;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Holds the sort overrides of a report, keyed by the xpath of the container they apply to.
 */
@XmlRootElement
public class ReportSortOverrides implements Serializable
{
  /**
   * Keyed by each override's container xpath, despite the map's name. A HashMap iterates in no
   * fixed order, so overrides are applied and serialized in no set sequence.
   */
  private Map<String, ContainerSortOverrides> sortOverridesByContainerName = new HashMap<String, ContainerSortOverrides>();

  /**
   * Returns the live map, not a copy, so changes made through it affect this object.
   */
  public Map getSortOverridesByContainerName()
  {
    return sortOverridesByContainerName;
  }

  /** What JAXB reads and writes in place of getSortOverrides, whose copy would take no values. */
  @XmlElement(name = "sortOverrides")
  private Collection<ContainerSortOverrides> xmlSortOverrides;

  void beforeMarshal(Marshaller aMarshaller)
  {
    xmlSortOverrides = getSortOverrides();
  }

  void afterUnmarshal(Unmarshaller anUnmarshaller, Object aParent)
  {
    if (xmlSortOverrides != null)
    {
      setSortOverrides(xmlSortOverrides);
    }
    xmlSortOverrides = null;
  }

  @XmlTransient
  public Collection<ContainerSortOverrides> getSortOverrides()
  {
    // Returns a copy, so changing the collection does not change the stored overrides.
    Collection<ContainerSortOverrides> c = new ArrayList<ContainerSortOverrides>();
    c.addAll(sortOverridesByContainerName.values());
    return c;
  }

  /**
   * Goes through addSortOverride, so entries with the same xpath collapse and the last one wins. A
   * null collection throws NullPointerException.
   */
  void setSortOverrides(Collection<ContainerSortOverrides> aSortOverrides)
  {
    for (ContainerSortOverrides o : aSortOverrides)
    {
      addSortOverride(o);
    }
  }

  public boolean hasOverridesDefined()
  {
    return sortOverridesByContainerName.size() > 0;
  }

  /**
   * NOTE: an override for the same container xpath replaces the one added before.
   *
   * @param anOverride to be used
   */
  public void addSortOverride(ContainerSortOverrides anOverride)
  {
    sortOverridesByContainerName.put(anOverride.getContainerXpath(), anOverride);
  }

  /**
   * will clear out overrides such that they will no longer be applied.
   */
  public void clear()
  {
    sortOverridesByContainerName.clear();
  }

  /**
   * @param aSpecification  to have the overrides applied
   *
   * @return sorted specification
   *
   * @see ContainerSortOverrides#applyToReportSpec(org.dom4j.Document, com.zennoza.rcl.crn.CrnFacade) specific implementation details
   */
  public String applyToReportSpec(String aSpecification, CrnFacade aCrnFacade)
  {
    // The spec is parsed once, every override edits the same document, and the result is
    // serialized once.
    Document reportSpec = CrnUtil.reportSpecXmlToDomDocument(aSpecification);
    ContainerSortOverrides eachQueryOverride = null;

    for (Iterator itor = sortOverridesByContainerName.values().iterator(); itor.hasNext();)
    {
      eachQueryOverride = (ContainerSortOverrides) itor.next();
      eachQueryOverride.applyToReportSpec(reportSpec, aCrnFacade);
    }

    return CrnUtil.domDocumentToReportSpecXml(reportSpec);
  }

  /**
   * Applies each override to aReport.
   *
   * @param aReport  to have the overrides applied
   */
  public void applyToReport(CrnReport aReport)
  {
    ContainerSortOverrides eachQueryOverride = null;

    for (Iterator itor = sortOverridesByContainerName.values().iterator(); itor.hasNext();)
    {
      eachQueryOverride = (ContainerSortOverrides) itor.next();
      eachQueryOverride.applyToReport(aReport);
    }
  }

  public Element toDomElement(Branch aParent)
  {
    // The sortOverrides element is added even when no overrides exist.
    Element sortOverrides = aParent.addElement("sortOverrides");
    ContainerSortOverrides eachQueryOverride = null;

    for (Iterator itor = sortOverridesByContainerName.values().iterator(); itor.hasNext();)
    {
      eachQueryOverride = (ContainerSortOverrides) itor.next();
      eachQueryOverride.toDomElement(sortOverrides);
    }

    return sortOverrides;
  }

  /**
   * {@inheritDoc}
   */
  public boolean equals(Object anObject)
  {
    if (this == anObject)
    {
      return true;
    }
    if (anObject == null || getClass() != anObject.getClass())
    {
      return false;
    }
    final ReportSortOverrides that = (ReportSortOverrides) anObject;
    // Two instances are equal exactly when their xpath-to-override maps are equal.
    return !(sortOverridesByContainerName != null
             ? !sortOverridesByContainerName.equals(that.sortOverridesByContainerName)
             : that.sortOverridesByContainerName != null);
  }

  /**
   * {@inheritDoc}
   */
  public int hashCode()
  {
    return sortOverridesByContainerName != null ? sortOverridesByContainerName.hashCode() : 0;
  }

  static final private long serialVersionUID = 1L;
}
