/*
 * Namespace node that becomes the parent namespace of the namespaces, folders and query subjects
 * added to it. It serializes as a namespace element with the shared descriptive children followed
 * by each child in current list order. sortAscending reorders that list with ModelNodeComparator,
 * which changes all later output.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelNamespace extends AbstractModelNode {

	public static final String ELEMENT_NAME = "namespace";

	private List<IModelNode> childNodes = new ArrayList<IModelNode>();

	public void addNamespace( ModelNamespace aNamespace ) {
		// Unlike folders, a namespace passes itself as the parent.
		aNamespace.setParentNamespace( this );
		childNodes.add( aNamespace );
	}

	public void addFolder( ModelFolder aFolder ) {
		aFolder.setParentNamespace( this );
		childNodes.add( aFolder );
	}

	public void addQuerySubject( ModelQuerySubject aQuerySubject ) {
		aQuerySubject.setParentNamespace( this );
		childNodes.add( aQuerySubject );
	}

	public void addRelationship( ModelRelationship aRelationship ) {
		childNodes.add( aRelationship );
	}

	public void addShortcut( ModelShortcut aShortcut ) {
		//the parent namespace is not set on shortcuts
		childNodes.add( aShortcut );
	}

	public Element toDomElement() {
		Element element = new DOMElement( ELEMENT_NAME );
		super.addDescriptiveElementsToElement( element );

		for ( IModelNode eachNode : childNodes ) {
			Element childElement = eachNode.toDomElement();
			element.add( childElement );
		}

		return element;
	}

	public String getElementName() {
		return ELEMENT_NAME;
	}

	public void sortAscending() {
		// Collections.sort is stable, so children the comparator ranks as equal keep their
		// insertion order.
		Collections.sort( childNodes , new ModelNodeComparator() );
	}

}
