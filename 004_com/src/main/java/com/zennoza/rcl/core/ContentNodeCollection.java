package com.zennoza.rcl.core;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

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

	@XmlAnyElement(lax = true)
	public List<IContentNode> getContentNodes()
	{
		return contentNodes;
	}

	public void setContentNodes(List<IContentNode> aContentNodes)
	{
		contentNodes = aContentNodes;
	}
}
