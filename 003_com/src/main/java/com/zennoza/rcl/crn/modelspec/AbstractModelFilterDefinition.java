/*
 * Base for filter definitions that serialize into a filterDefinition element carrying an apply
 * attribute, a displayName child and then the expression element supplied by the subclass.
 * Equality and hashing cover only apply and the display name, and use instanceof, so two different
 * subclasses with equal values compare equal.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public abstract class AbstractModelFilterDefinition implements IModelFilter {

	public static final String ELEMENT_NAME = "filterDefinition";
	/**
	 * Defaults to "always", so an unset definition still writes an apply attribute.
	 */
	private String apply = "always";
	private String displayName;

	public String getApply() {
		return apply;
	}

	public void setApply( String aApply ) {
		this.apply = aApply;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName( String aDisplayName ) {
		this.displayName = aDisplayName;
	}

	/**
	 * implementing classes return the actual expression element
	 */
	protected abstract Element getExpressionElement();

	public Element toDomElement() {
		Element filterDef = new DOMElement( ELEMENT_NAME );
		filterDef.addAttribute( "apply", apply );

		Element displayNameElement = filterDef.addElement( "displayName" );
		displayNameElement.setText( displayName );

		Element expressionElement = getExpressionElement();
		filterDef.add( expressionElement );
		return filterDef;
	}

	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof AbstractModelFilterDefinition ) ) return false;

		AbstractModelFilterDefinition that = ( AbstractModelFilterDefinition )o;

		if ( apply != null ? !apply.equals( that.apply ) : that.apply != null ) return false;
		if ( displayName != null ? !displayName.equals( that.displayName ) : that.displayName != null ) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = ( apply != null ? apply.hashCode() : 0 );
		result = 31 * result + ( displayName != null ? displayName.hashCode() : 0 );
		return result;
	}
}
