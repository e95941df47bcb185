/*
 * Folder node of the model tree that groups namespaces, folders, query subjects, relationships and
 * shortcuts. It serializes as a folder element with the shared descriptive children followed by
 * each child's element in insertion order.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelFolder extends AbstractModelNode {

	public static final String ELEMENT_NAME = "folder";

	private List<IModelNode> childNodes = new ArrayList<IModelNode>();

	public void addNamespace( ModelNamespace aNamespace ) {
		// Children receive the folder's own parent namespace, not the folder, so a folder adds no
		// namespace level; the value is read at add time, so children added before the folder's
		// parent is set get null.
		aNamespace.setParentNamespace( getParentNamespace() );
		childNodes.add( aNamespace );
	}

	public void addFolder( ModelFolder aFolder ) {
		aFolder.setParentNamespace( getParentNamespace() );
		childNodes.add( aFolder );
	}

	public void addQuerySubject( ModelQuerySubject aQuerySubject ) {
		aQuerySubject.setParentNamespace( getParentNamespace() );
		childNodes.add( aQuerySubject );
	}

	public void addRelationship( ModelRelationship aRelationship ) {
		// Relationships are added without setting any parent namespace.
		childNodes.add( aRelationship );
	}

	public void addShortcut( ModelShortcut aShortcut ) {
		aShortcut.setParentNamespace( getParentNamespace() );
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
}
