/*
 * Base for nodes of the model tree, holding a localized name, description and screen tip plus the
 * namespace the node belongs to. Subclasses build their own element and call
 * addDescriptiveElementsToElement so these shared children come before their own content. Equality
 * and hashing cover the three strings and the parent namespace.
 */
package com.zennoza.rcl.crn.modelspec;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public abstract class AbstractModelNode implements IModelNode {

	/**
	 * Pattern with a literal T and no zone, so the text is in the JVM default time zone.
	 */
	static final String LAST_CHANGED_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private MultiLocaleString name = new MultiLocaleString( "name" );
	private MultiLocaleString description = new MultiLocaleString( "description" );
	private MultiLocaleString screenTip = new MultiLocaleString( "screenTip" );
	/**
	 * Null until a containing namespace or folder's add method sets it.
	 */
	private ModelNamespace parentNamespace;

	public MultiLocaleString getName() {
		return name;
	}

	public MultiLocaleString getDescription() {
		return description;
	}

	public MultiLocaleString getScreenTip() {
		return screenTip;
	}

	public ModelNamespace getParentNamespace() {
		return parentNamespace;
	}

	public void setParentNamespace( ModelNamespace aParentNamespace ) {
		parentNamespace = aParentNamespace;
	}

	protected void addDescriptiveElementsToElement( Element anElement ) {
		name.addToElement( anElement );
		description.addToElement( anElement );
		screenTip.addToElement( anElement );

		// A new formatter per call means no formatter instance is shared between calls; the stamp
		// is the time of serialization, so two serializations can differ.
		SimpleDateFormat dateFormat = new SimpleDateFormat( LAST_CHANGED_DATE_FORMAT );
		Element lastChangedElement = new DOMElement( "lastChanged" );
		lastChangedElement.setText( dateFormat.format( new Date() ) );
		anElement.add( lastChangedElement );

		Element lastChangedByElement = new DOMElement( "lastChangedBy" );
		// Every node is written with the same fixed author text.
		lastChangedByElement.setText( "Anonymous" );
		anElement.add( lastChangedByElement );
	}

	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof AbstractModelNode ) ) return false;

		AbstractModelNode that = ( AbstractModelNode )o;

		if ( description != null ? !description.equals( that.description ) : that.description != null ) return false;
		if ( name != null ? !name.equals( that.name ) : that.name != null ) return false;
		// The parent is compared with its own equals, which for namespaces is this same method, so
		// comparison walks up the parent chain; folders and namespaces don't override it, so their
		// children are never compared.
		if ( parentNamespace != null ? !parentNamespace.equals( that.parentNamespace ) : that.parentNamespace != null )
			return false;
		if ( screenTip != null ? !screenTip.equals( that.screenTip ) : that.screenTip != null ) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = ( name != null ? name.hashCode() : 0 );
		result = 31 * result + ( description != null ? description.hashCode() : 0 );
		result = 31 * result + ( screenTip != null ? screenTip.hashCode() : 0 );
		result = 31 * result + ( parentNamespace != null ? parentNamespace.hashCode() : 0 );
		return result;
	}
}
