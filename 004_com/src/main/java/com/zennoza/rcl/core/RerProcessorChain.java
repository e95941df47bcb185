/*
 * Holds an ordered list of processor links for one execution phase, optionally layered on a parent
 * chain whose links it inherits. getCalculatedLinks walks up the parent chain recursively and
 * merges the links by processor class name, so a link in this chain replaces a parent link for the
 * same processor. Equality and hashing cover name, type, links and parent (recursively) but not
 * the id. The audit methods expose the id and name for change tracking.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.ExtraArgs;
import com.zennoza.rcl.base.IChangesTrackedByAuditEvents;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RerProcessorChain implements IChangesTrackedByAuditEvents, Serializable
{
	/**
	 * Phase codes stored in type; the spelling of these names is part of the public API, so
	 * references elsewhere depend on it.
	 */
	public static final int PRE_EXECTION_TYPE = 0;
	public static final int OUTPUT_EXECTION_TYPE = 1;
	public static final int POST_EXECTION_TYPE = 2;

	public static final String DEFAULT_PRE_EXECUTION_CHAIN_NAME = "Default Pre-Execution Chain";
	public static final String DEFAULT_POST_EXECUTION_CHAIN_NAME = "Default Post-Execution Chain";
	public static final String DEFAULT_OUTPUT_PROCESSING_CHAIN_NAME = "Default Output-Processing Chain";

	/**
	 * Shared instance with an empty name and type -1, which matches none of the three phase
	 * constants.
	 */
	public static final RerProcessorChain EMPTY_PROCESSOR = new RerProcessorChain("", -1);

	private static final Log log = LogFactory.getLog(RerProcessorChain.class);

	private Long id;
	private String name;
	private int type;
	/**
	 * Raw list in insertion order; every element is expected to be a RerProcessorChainLink, since
	 * findLink and getCalculatedLinks cast each one.
	 */
	private List rerProcessorChainLinks = new ArrayList();
	private RerProcessorChain parentChain;
	private Set childChainsForCascadingDelete;

	public RerProcessorChain()
	{
		super();
	}

	public RerProcessorChain(String aName, int aType, RerProcessorChain aParent)
	{
		this.name = aName;
		this.type = aType;
		this.parentChain = aParent;
	}

	public RerProcessorChain(String aName, int aType)
	{
		this(aName, aType, null);
	}

	public Long getId()
	{
		return id;
	}

	public void setId(Long aId)
	{
		this.id = aId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String aName)
	{
		this.name = aName;
	}

	public int getType()
	{
		return type;
	}

	public void setType(int aType)
	{
		this.type = aType;
	}

	public RerProcessorChain getParentChain()
	{
		return parentChain;
	}

	public void setParentChain(RerProcessorChain aParentChain)
	{
		parentChain = aParentChain;
	}

	protected Set getChildChainsForCascadingDelete()
	{
		return childChainsForCascadingDelete;
	}

	protected void setChildChainsForCascadingDelete(Set aChildChainsForCascadingDelete)
	{
		childChainsForCascadingDelete = aChildChainsForCascadingDelete;
	}

	public boolean hasParentChain()
	{
		return parentChain != null;
	}

	public RerProcessorChainLink addLink(String aProcessorName)
	{
		return addLink(aProcessorName, (ExtraArgs) null);
	}

	public RerProcessorChainLink addLink(String aProcessorName, ExtraArgs aExtraArgs)
	{
		return addLink(new RerProcessorChainLink(aProcessorName, aExtraArgs));
	}

	public RerProcessorChainLink addLink(RerProcessorChainLink aLink)
	{
		rerProcessorChainLinks.add(aLink);
		return aLink;
	}

	/**
	 * Returns the first link whose processor class name equals the argument, or null if none
	 * matches; a link with a null class name throws here.
	 */
	public RerProcessorChainLink findLink(final String aLinkClassname)
	{
		return (RerProcessorChainLink)CollectionUtils.find(rerProcessorChainLinks,
				  new Predicate()
				  {
					  public boolean evaluate(Object object)
					  {
						  RerProcessorChainLink link = (RerProcessorChainLink)object;
						  return link.getProcessorClassName().equals(aLinkClassname);
					  }
				  });
	}

	public boolean removeLink(String aLinkName)
	{
		// The argument is matched against processor class names. With no match, findLink yields
		// null and remove(null) returns false unless the list holds a null element.
		return rerProcessorChainLinks.remove(findLink(aLinkName));
	}

	public List getRerProcessorChainLinks()
	{
		return rerProcessorChainLinks;
	}

	public void setRerProcessorChainLinks(List aRerProcessorChainLinks)
	{
		rerProcessorChainLinks = aRerProcessorChainLinks;
	}

	/**
	 * Calculate the set of execution links based on this chain and any parent chain.  Parent links will be before
	 * this chain's links in the list, unless they share the same processor, with the processor link in this chain
	 * overriding the processor link in the parent chain.
	 */
	public List<RerProcessorChainLink> getCalculatedLinks()
	{
		LinkedHashMap<String, RerProcessorChainLink> linksByClassName = new LinkedHashMap<String, RerProcessorChainLink>();

		if (this.hasParentChain())
		{
			// Recurses up the parent chain, so the parent links must form a chain without cycles
			// or this never returns.
			List<RerProcessorChainLink> parentLinks = this.getParentChain().getCalculatedLinks();
			for (RerProcessorChainLink eachParentLink : parentLinks)
				linksByClassName.put(eachParentLink.getProcessorClassName(), eachParentLink);
		}
		for (Object eachLink : this.rerProcessorChainLinks)
		{
			RerProcessorChainLink link = (RerProcessorChainLink)eachLink;
			// Re-putting an existing key keeps that key's original position in the LinkedHashMap.
			// For example, parent links [A, B] and own links [B', C] give [A, B', C], so the
			// overriding link takes the parent's slot rather than moving to the end.
			linksByClassName.put(link.getProcessorClassName(), link);
		}
		List<RerProcessorChainLink> calculatedLinks = new ArrayList<RerProcessorChainLink>(linksByClassName.size());
		calculatedLinks.addAll(linksByClassName.values());
		return calculatedLinks;
	}

	//
	// IChangesTrackedByAuditEvents interface implementation
	//
	public String getAuditObjectId()
	{
		// Requires the id to be set; an unsaved chain with a null id throws a NullPointerException
		// here.
		return Long.toString(getId().longValue());
	}

	public String getAuditObjectName()
	{
		return getName();
	}

	public String getAuditObjectValue()
	{
		return null;
	}

	public boolean isSupportsGetAuditObjectValue()
	{
		return false;
	}

	public boolean equals(Object anObject)
	{
		if (this == anObject)
			return true;
		if (anObject == null || !(anObject instanceof RerProcessorChain))
			return false;

		final RerProcessorChain that = (RerProcessorChain)anObject;

		if (type != that.type)
			return false;
		if (name != null ? !name.equals(that.name) : that.name != null)
			return false;
		// Parents are compared recursively and the link lists element by element in order; the id
		// is ignored, so two chains with the same content are equal even when stored separately.
		if (parentChain != null ? !parentChain.equals(that.parentChain) : that.parentChain != null)
			return false;
		if (rerProcessorChainLinks != null ? !rerProcessorChainLinks.equals(that.rerProcessorChainLinks) : that.rerProcessorChainLinks != null)
			return false;

		return true;
	}

	public int hashCode()
	{
		int result;
		// Uses the same four fields as equals, so equal chains produce equal hash codes.
		result = (name != null ? name.hashCode() : 0);
		result = 31 * result + type;
		result = 31 * result + (rerProcessorChainLinks != null ? rerProcessorChainLinks.hashCode() : 0);
		result = 31 * result + (parentChain != null ? parentChain.hashCode() : 0);
		return result;
	}
}
