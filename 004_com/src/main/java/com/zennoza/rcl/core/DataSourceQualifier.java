/*
 * Extends the qualifier from the crn package with a dom4j form and a JAXB root mapping; its only
 * own behavior is writing the search path out as XML.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.CrnDataSourceQualifier;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Branch;
import org.dom4j.Element;

@XmlRootElement
public class DataSourceQualifier extends CrnDataSourceQualifier implements ISupportsDomRepresentation, Serializable
{

  private static final long serialVersionUID = 1l;

  public DataSourceQualifier()
  {
  }

  public DataSourceQualifier(String aSearchPath)
  {
    super(aSearchPath);
  }

  public Element toDomElement(Branch aParent)
  {
    // Adds a dataSourceQualifier child to the given parent and returns it, with the inherited
    // search path as its searchPath attribute.
    Element dataSourceElement = aParent.addElement("dataSourceQualifier");
    dataSourceElement.addAttribute("searchPath", getSearchPath());
    return dataSourceElement;
  }

}
