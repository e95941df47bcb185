/*
 * Value object for one data source of the model, holding its name, cmDataSource and schema strings
 * and serializing them as a dataSource element. DbQuery refers to a data source only by its name,
 * so that string must match between the two elements. Equality and hashing use the three strings.
 */
package com.zennoza.rcl.crn.modelspec;

import org.dom4j.Element;
import org.dom4j.dom.DOMElement;

public class ModelDataSource {

	public static final String ELEMENT_NAME = "dataSource";

	/**
	 * Empty-string defaults mean the no-argument constructor still serializes empty text elements
	 * rather than null text.
	 */
	private String name = "";
	private String cmDataSource = "";
	private String schema = "";

	public ModelDataSource() {
	}

	public ModelDataSource( String aName, String aCmDataSource, String aSchema ) {
		this.name = aName;
		this.cmDataSource = aCmDataSource;
		this.schema = aSchema;
	}

	public String getName() {
		return name;
	}

	public void setName( String aName ) {
		this.name = aName;
	}

	public String getCmDataSource() {
		return cmDataSource;
	}

	public void setCmDataSource( String aCmDataSource ) {
		this.cmDataSource = aCmDataSource;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema( String aSchema ) {
		this.schema = aSchema;
	}

	/**
	 * Writes name, cmDataSource and schema in that order, then a type block.
	 */
	public Element toDomElement() {
		Element element = new DOMElement( ELEMENT_NAME );

		Element nameElement = new DOMElement( "name" );
		nameElement.setText( this.name );
		element.add( nameElement );

		Element cmSourceElement = new DOMElement( "cmDataSource" );
		cmSourceElement.setText( this.cmDataSource );
		element.add( cmSourceElement );

		Element schemaElement = new DOMElement( "schema" );
		schemaElement.setText( this.schema );
		element.add( schemaElement );

		// The type block is fixed to a relational query type and the OR interface, whatever the
		// field values are.
		Element type = new DOMElement( "type" );
		Element queryTypeElement = new DOMElement( "queryType" );
		queryTypeElement.setText( "relational" );
		type.add( queryTypeElement );
		Element interfaceElement = new DOMElement( "interface" );
		interfaceElement.setText( "OR" );
		type.add( interfaceElement );
		element.add( type );

		return element;
	}

	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( !( o instanceof ModelDataSource ) ) return false;

		ModelDataSource that = ( ModelDataSource )o;

		if ( cmDataSource != null ? !cmDataSource.equals( that.cmDataSource ) : that.cmDataSource != null )
			return false;
		if ( name != null ? !name.equals( that.name ) : that.name != null ) return false;
		if ( schema != null ? !schema.equals( that.schema ) : that.schema != null ) return false;

		return true;
	}

	public int hashCode() {
		int result;
		result = ( name != null ? name.hashCode() : 0 );
		result = 31 * result + ( cmDataSource != null ? cmDataSource.hashCode() : 0 );
		result = 31 * result + ( schema != null ? schema.hashCode() : 0 );
		return result;
	}
}
