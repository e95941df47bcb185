package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;

/**
 * A node that query items can reference through refobj values.
 */
public interface IQueryItemParent extends IModelNode {

	/**
	 * returns the reference string of this parent, used when building refobj values
	 */
	public String getRefobjString();

	/**
	 * returns the element for the given child, used to construct the refobj's value, ie:
	 * <queryItem>Column Name</queryItem>
	 *
	 * @param aQueryItem
	 */
	public Element getChildRefobjElement( ModelQueryItem aQueryItem );
}
