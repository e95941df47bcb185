package com.zennoza.rcl.core;

import java.beans.Introspector;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.namespace.QName;

/**
 * Container for the content nodes found under a path, each written as its own root element.
 */
@XmlRootElement
@XmlSeeAlso({ContentFolder.class, Report.class, ReportProfile.class, SoftLink.class, CompositeReport.class,
	ReportGroup.class, QueryStudioReport.class, AnalysisStudioReport.class})
public class ContentNodeCollection
{
	private List<IContentNode> contentNodes = new ArrayList<IContentNode>();

	public ContentNodeCollection()
	{
	}

	public ContentNodeCollection(List<IContentNode> aContentNodes)
	{
		contentNodes = aContentNodes;
	}

	/**
	 * A node whose class has no root element of its own (a report group, a studio report) is
	 * written as an element named after its class.
	 */
	@XmlAnyElement(lax = true)
	public List<Object> getContentNodes()
	{
		List<Object> elements = new ArrayList<Object>();
		for (IContentNode node : contentNodes)
		{
			Class type = node.getClass();
			elements.add(type.isAnnotationPresent(XmlRootElement.class) ? node
					: new JAXBElement(new QName(Introspector.decapitalize(type.getSimpleName())), type, node));
		}
		return elements;
	}

	public void setContentNodes(List<IContentNode> aContentNodes)
	{
		contentNodes = aContentNodes;
	}
}
