/*
 * Orders model nodes first by a rank looked up from each node's element name, then
 * case-insensitively by the default value of the name.
 */
package com.zennoza.rcl.crn.modelspec;

import java.util.Comparator;

public class ModelNodeComparator implements Comparator<IModelNode> {

	private static enum ModelPrecedence {

		/**
		 * Query subjects and shortcuts share rank 2, so they are interleaved by name; any other
		 * element name ranks 9, after relationships.
		 */
		NAMESPACE( "namespace" , 0 ),
		FOLDER( "folder" , 1 ),
		QUERY_SUBJECT( "querySubject" , 2 ),
		SHORTCUT( "shortcut" , 2 ),
		RELATIONSHIP( "relationship" , 3 ),
		OTHER( "other" , 9 );

		private final int order;
		private final String className;

		private ModelPrecedence( String aName , int aOrder ) {
			this.order = aOrder;
			this.className = aName ;
		}

		public int getOrder() {
			return order;
		}

		public String getClassName() {
			return className;
		}

		public static ModelPrecedence getPrecedenceByElementName( String aName ) {
			if ( NAMESPACE.getClassName().equals( aName ) ) return NAMESPACE;
			if ( FOLDER.getClassName().equals( aName ) ) return FOLDER;
			if ( QUERY_SUBJECT.getClassName().equals( aName ) ) return QUERY_SUBJECT;
			if ( SHORTCUT.getClassName().equals( aName ) ) return SHORTCUT;
			if ( RELATIONSHIP.getClassName().equals( aName ) ) return RELATIONSHIP;
			return OTHER;
		}
	}

	public int compare( IModelNode o1 , IModelNode o2 ) {
		if ( ( o1 == null ) || ( o2 == null ) ) {
			// A null node compares equal to anything.
			return 0;
		}
		ModelPrecedence p1 = ModelPrecedence.getPrecedenceByElementName( o1.getElementName() );
		ModelPrecedence p2 = ModelPrecedence.getPrecedenceByElementName( o2.getElementName() );
		if ( !( p1.getOrder() == p2.getOrder() ) ) {
			// For example, a namespace against a relationship gives 0 - 3 = -3, so the namespace
			// comes first.
			return p1.getOrder() - p2.getOrder();
		}
		else {
			// A node missing a name or default value sorts before the named nodes of its rank.
			boolean m1 = null == o1.getName() || null == o1.getName().getDefaultValue();
			boolean m2 = o2.getName() == null || o2.getName().getDefaultValue() == null;
			if ( m1 || m2 ) {
				// Only one missing gives -1 or 1, putting the unnamed node first; both missing
				// gives 0.
				return ( m1 ? 0 : 1 ) - ( m2 ? 0 : 1 );
			}
			// For example, "alpha" sorts before "Beta" because case is ignored.
			return o1.getName().getDefaultValue().compareToIgnoreCase( o2.getName().getDefaultValue() );
		}
	}

}
