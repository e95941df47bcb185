package com.zennoza.ftl.incident;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Extra information an IncidentReport writes about the circumstances of an incident.
 */
public interface ISupportsIncidentInfo {

	/**
	 * Adds an element describing the information to the parent.
	 * 
	 * @return the element added
	 */
	Element getIncidentInfo(Branch aParent);
}
