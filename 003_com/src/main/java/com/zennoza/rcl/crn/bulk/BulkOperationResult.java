package com.zennoza.rcl.crn.bulk;

import java.util.Collection;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * Represents the definitive result of a bulk operation
 */
public final class BulkOperationResult {

	/**
	 * TreeSets keep paths sorted and drop duplicates, so a path seen twice counts once here but
	 * twice in totalNumberProcessed.
	 */
	private final Set<String> alteredObjectPaths = new TreeSet<String>();

	private final Set<String> pathsOfPredicateMatches = new TreeSet<String>();

	/**
	 * A TreeSet without a comparator needs BulkOperationError to be Comparable. Errors that
	 * compare equal collapse into one entry.
	 */
	private final Set<BulkOperationError> errors = new TreeSet<BulkOperationError>();

	private int totalNumberProcessed = 0;

	/**
	 * Returns the number of exceptions that have occurred during the operation
	 *
	 * @return The number of exceptions that have occurred during the operation
	 */
	public int getNumberOfErrors() {
		return errors.size();
	}

	/**
	 * Returns the number of changes or pending changes that will result on a test operation.
	 * This is based on the delta between the instance state of incoming Cognos objects and the
	 * return value from {@link ICognosObjectTransformer#transform(String, com.zalvaza.cogfusion.content.IBaseClass)}
	 *
	 * @return The number of changes or pending changes
	 */
	public int getNumberOfChanges() {
		return alteredObjectPaths.size();
	}

	/**
	 * Returns the total number of items processed by this bulk operation
	 *
	 * @return The total number of items processed by this bulk operation
	 */
	public int getTotalNumberProcessed() {
		return totalNumberProcessed;
	}

	/**
	 * Returns the number of matches that returned true to {@link ICognosObjectPredicate#evaluate(com.zalvaza.cogfusion.content.IBaseClass)}
	 *
	 * @return The number of matches that returned true to {@link ICognosObjectPredicate#evaluate(com.zalvaza.cogfusion.content.IBaseClass)}
	 */
	public int getNumberOfPredicateMatches() {
		return pathsOfPredicateMatches.size();
	}

	/**
	 * Returns a list of the paths of all objects for which {@link ICognosObjectPredicate#evaluate(com.zalvaza.cogfusion.content.IBaseClass)}
	 * returned true
	 *
	 * @return A list of paths of the objects that returned true to {@link ICognosObjectPredicate#evaluate(com.zalvaza.cogfusion.content.IBaseClass)}
	 */
	public Collection<String> getPathsOfPredicateMatches() {
		// Returns the live set, not a copy, so changes made by callers alter the counts.
		return pathsOfPredicateMatches;
	}

	/**
	 * Returns the search paths of all objects that will be/were changed as the result of this bulk operation
	 *
	 * @return The search paths of all objects that will be/were changed by this bulk operation
	 */
	public Collection<String> getAlteredObjectPaths() {
		// Returns the live set, not a copy, so changes made by callers alter the counts.
		return alteredObjectPaths;
	}

	/**
	 * Returns the collection of errors that have occurred
	 *
	 * @return The collection of errors that have occurred
	 */
	public Collection<BulkOperationError> getErrors() {
		// Returns the live set, not a copy, so changes made by callers alter the count.
		return errors;
	}

	// --------------------------------------------- Package private methods -----------------------------------------------------------------

	/**
	 * Adds a transform result for an object with the given search path
	 *
	 * @param aSearchPath The search path
	 * @param aTransformResult The transformation result
	 */
	void addTransformerResult( String aSearchPath, TransformResult aTransformResult ) {

		// Every result is counted, whether it holds an error, a change or neither.
		totalNumberProcessed++;

		// An error takes precedence. An errored object is never listed as altered, even if it is
		// flagged as changed.
		if ( aTransformResult.isError() ) {
			errors.add( aTransformResult.getError() );
		} else if ( aTransformResult.isChanged() ) {
			alteredObjectPaths.add( aSearchPath );
		}
	}

	/**
	 * Adds the search path of the object for which {@link ICognosObjectPredicate#evaluate(com.zalvaza.cogfusion.content.IBaseClass)} returned true
	 *
	 * @param aSearchPath The search path for the object that resulted in a true predicate
	 */
	void addPredicateMatch( String aSearchPath ) {
		pathsOfPredicateMatches.add( aSearchPath );
	}

	// --------------------------------------------- Object contract methods -----------------------------------------------------------------

	@Override
	public boolean equals( Object o ) {
		if ( this == o ) return true;
		if ( o == null || getClass() != o.getClass() ) return false;

		BulkOperationResult that = ( BulkOperationResult ) o;

		if ( totalNumberProcessed != that.totalNumberProcessed ) return false;
		if ( alteredObjectPaths != null ? !alteredObjectPaths.equals( that.alteredObjectPaths ) : that.alteredObjectPaths != null ) return false;
		if ( errors != null ? !errors.equals( that.errors ) : that.errors != null ) return false;
		if ( pathsOfPredicateMatches != null ? !pathsOfPredicateMatches.equals( that.pathsOfPredicateMatches ) : that.pathsOfPredicateMatches != null ) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals, so equal results hash alike.
		int result = alteredObjectPaths != null ? alteredObjectPaths.hashCode() : 0;
		result = 31 * result + ( pathsOfPredicateMatches != null ? pathsOfPredicateMatches.hashCode() : 0 );
		result = 31 * result + ( errors != null ? errors.hashCode() : 0 );
		result = 31 * result + totalNumberProcessed;
		return result;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this )
				.append( "totalNumberProcessed", totalNumberProcessed )
				.append( "changes", getNumberOfChanges() )
				.append( "errors", getNumberOfErrors() )
				.append( "predicateMatches", getNumberOfPredicateMatches() )
				.toString();
	}
}
