package com.zennoza.rcl.crn.bulk;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnFolder;
import com.zennoza.rcl.crn.CrnPolicySet;
import com.zennoza.rcl.crn.CrnProperties;
import com.zennoza.rcl.crn.exceptions.CognosWrappedException;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.ICopyOptions;
import com.zalvaza.cogfusion.IQueryOptions;
import com.zalvaza.cogfusion.IQueryReply;
import com.zalvaza.cogfusion.IQueryRequest;
import com.zalvaza.cogfusion.IUpdateOptions;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.IPropEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryMultipleDeserializationException;
import com.zalvaza.cogfusion.exception.RemoteRuntimeException;

import java.math.BigInteger;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Represents an operation on a batch of Cognos Objects.
 * <p/>
 * The basic work flow for use of this class is:
 * <ul>
 * <li>Create an instance of {@link BulkCognosOperation}</li>
 * <li>Provide a {@link com.zennoza.rcl.crn.bulk.ICognosObjectPredicate} that will return true on validation for the objects matching what you are looking for</li>
 * <li>Provide a {@link com.zennoza.rcl.crn.bulk.ICognosObjectTransformer} that will modify whatever aspect of objects you care to change</li>
 * <li>Provide a list of {@link com.zalvaza.cogfusion.enumeration.IPropEnum}'s that identify specific information that should be pulled back on the objects. By default, this will pull the properties of {@link #getDefaultObjectProperties(com.zalvaza.cogfusion.ICognosSession)}; please consider in making this choice that one must populate any property information that is needed by the {@link #transformer} and {@link #predicate} implementations</li>
 * <li>Perform {@link #testOperation(com.zennoza.rcl.crn.CrnFacade, String)} or {@link #performOperation(com.zennoza.rcl.crn.CrnFacade, String)}</li>
 * <ul/>
 */
public final class BulkCognosOperation {

	private static final Log log = LogFactory.getLog( BulkCognosOperation.class );

	public static final int DEFAULT_INITIAL_BATCH_SIZE = 1024;
	public static final int DEFAULT_SECONDARY_BATCH_SIZE = 32;
	/**
	 * A Content Manager search path. Each real run adds a timestamped subfolder under it.
	 */
	private static final String DEFAULT_BACKUP_DIR = "/content/folder[@name='Zalvaza_Bulk_Backup']";

	/**
	 * Returns a {@link com.zennoza.rcl.crn.CrnProperties} object that properties whose enum types are used to perform the initial query for
	 * objects.  Currently, this is limited to the search path property.
	 *
	 * @param aCognosSession The cognos session
	 * @return A {@link com.zennoza.rcl.crn.CrnProperties} instance
	 */
	public static final CrnProperties getInitialProperties( ICognosSession aCognosSession ) {
		IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
		return new CrnProperties( propEnum.SearchPath() );
	}

	public static final CrnProperties getDefaultObjectProperties( ICognosSession aCognosSession ) {
		IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
		return new CrnProperties( propEnum.SearchPath(), propEnum.Specification(), propEnum.Name(), propEnum.Description(), propEnum.ScreenTip(),
								  propEnum.StoreID() );
	}

	/**
	 * With neither setter called, no object is changed and none matches. Each object fetched is
	 * still counted as processed.
	 */
	private ICognosObjectTransformer transformer = NOPCognosTransformer.getInstance();

	private ICognosObjectPredicate predicate = ICognosObjectPredicate.ALWAYS_FALSE;

	private List<IPropEnum> objectProperties;

	private int initialQueryBatchSize = DEFAULT_INITIAL_BATCH_SIZE;

	private int detailQueryBatchSize = DEFAULT_SECONDARY_BATCH_SIZE;

	private String baseBackupDirectory = DEFAULT_BACKUP_DIR;

	public void setTransformer( ICognosObjectTransformer aTransformer ) {
		// The field always holds a SafeTransformer wrapper, never the argument itself, including
		// when the argument is null.
		this.transformer = new SafeTransformer( aTransformer );
	}

	public void setPredicate( ICognosObjectPredicate aPredicate ) {
		// The field always holds a SafePredicate wrapper, never the argument itself, including
		// when the argument is null.
		this.predicate = new SafePredicate( aPredicate );
	}

	/**
	 * Sets the object properties that any desired detailed query will return
	 *
	 * @param aObjectProperties The property enums describing the object properties to return
	 * @param aCognosSession    The current cognos session
	 */
	public void setObjectProperties( List<IPropEnum> aObjectProperties, final ICognosSession aCognosSession ) {

		// A null list falls back to the search path alone, not to getDefaultObjectProperties. The
		// session is only dereferenced in that case.
		this.objectProperties = aObjectProperties == null ? Arrays.asList( new IPropEnum[]{ aCognosSession.getFactory().propEnum().SearchPath() } ) : aObjectProperties;
	}

	/**
	 * Returns the object properties that any detailed query will return in {@link #performDetailQueryAndOp(com.zennoza.rcl.crn.CrnFacade, int, int, java.util.List, BulkOperationResult, boolean, java.util.List, String)}
	 *
	 * @param aCognosSession The current cognos session
	 * @return A list of prop enums
	 */
	public List<IPropEnum> getObjectProperties( ICognosSession aCognosSession ) {

		// Filled lazily from the first session passed in and kept after that, so later sessions
		// don't change it.
		if ( objectProperties == null ) {
			objectProperties = getDefaultObjectProperties( aCognosSession ).getProps();
		}
		return objectProperties;
	}

	/**
	 * Sets the base backup directory.  Backup folders will be nested within this directory.  If not set, it will default to
	 * {@link #DEFAULT_BACKUP_DIR}
	 *
	 * @param aBaseBackupDirectory The base backup directory
	 */
	public void setBaseBackupDirectory( String aBaseBackupDirectory ) {
		this.baseBackupDirectory = aBaseBackupDirectory;
	}

	public int getInitialQueryBatchSize() {
		return initialQueryBatchSize;
	}

	/**
	 * Sets the number of objects to handle for the initial query
	 *
	 * @param aInitialQueryBatchSize The initial query batch size
	 *
	 * @throws IllegalArgumentException Thrown if value given is less than or equal to zero
	 */
	public void setInitialQueryBatchSize( int aInitialQueryBatchSize ) throws IllegalArgumentException {
		// A zero or negative size is rejected here, so the paging in doOperation always moves
		// forward.
		Validate.isTrue( aInitialQueryBatchSize > 0, "aInitialQueryBatchSize must be greater than zero; value given :", aInitialQueryBatchSize );
		this.initialQueryBatchSize = aInitialQueryBatchSize;
	}

	public int getDetailQueryBatchSize() {
		return detailQueryBatchSize;
	}

	/**
	 * Sets the number of objects to handle for the detailed query
	 *
	 * @param aDetailQueryBatchSize The detail query batch size
	 *
	 * @throws IllegalArgumentException Thrown if value given is less than or equal to zero
	 */
	public void setDetailQueryBatchSize( int aDetailQueryBatchSize ) throws IllegalArgumentException {
		Validate.isTrue( aDetailQueryBatchSize > 0, "aDetailQueryBatchSize must be greater than zero; value given :", aDetailQueryBatchSize );
		this.detailQueryBatchSize = aDetailQueryBatchSize;
	}

	/**
	 * Performs a 'test' bulk operation on all Cognos objects dictated by the provided query string.
	 * <p/>
	 * A test operation does not save the objects when matching predicates or changed via the in-built
	 * {@link ICognosObjectTransformer}.  It will however, return a list of all information as if it were performed live.
	 *
	 * @param aCrnFacade The CrnFacade
	 * @param aQueryString The query string
	 *
	 * @return The result of the operation
	 *
	 * @throws IllegalArgumentException Thrown if aCrnFacade is null
	 */
	public BulkOperationResult testOperation( CrnFacade aCrnFacade, String aQueryString ) throws IllegalArgumentException {
		return doOperation( aCrnFacade, aQueryString, false );
	}

	/**
	 * Performs a real bulk operation on all cognos objects dictated by the provided query string.
	 * <p/>
	 * A bulk operation will save the transformed objects to Cognos Content Manager and, if a base backup
	 * directory is set, copy the objects to a backup folder before updating.
	 *
	 * @param aCrnFacade The CrnFacade instance
	 * @param aQueryString The query string
	 *
	 * @return The result of the operation
	 *
	 * @throws IllegalArgumentException Thrown if aCrnFacade is null
	 */
	public BulkOperationResult performOperation( CrnFacade aCrnFacade, String aQueryString ) throws IllegalArgumentException {
		return doOperation( aCrnFacade, aQueryString, true );
	}

	/**
	 * Performs the bulk operation.
	 *
	 * @param aCrnFacade The CrnFacade instance
	 * @param aQueryString The query string
	 * @param aPerformSave  true if this is truly a 'performOperation' call or false this is a test operation
	 *
	 * @return The result of the operation
	 */
	private BulkOperationResult doOperation( CrnFacade aCrnFacade, String aQueryString, boolean aPerformSave ) {
		Validate.notNull( aCrnFacade, "aCrnFacade can not be null" );

		final BulkOperationResult result = new BulkOperationResult();
		// An empty query returns before any backup folder is created, so a test or real run with
		// no query touches nothing in Cognos.
		if ( StringUtils.isEmpty( aQueryString ) ) {
			log.info( "Empty query passed to bulk operation; will return empty result" );
			return result;
		}

		final StopWatch timer = new StopWatch();
		timer.start();

		// Get backup directory if this is going to be a performOperation call
		final String backupDir;
		// Only real runs with a non-empty base directory get a backup folder. It is created once
		// per run, even if no object ends up changed.
		if ( aPerformSave && StringUtils.isNotEmpty( baseBackupDirectory ) ) {
			backupDir = createBackupDir( aCrnFacade );
		} else {
			backupDir = null;
		}

		// Handle initial query in batch size
		BigInteger skipCount = BigInteger.ZERO;
		// Paging example with a batch size of 1024: the queries skip 0, 1024, 2048 and so on, each
		// asking for at most 1024 objects.
		BigInteger batchSize = BigInteger.valueOf( initialQueryBatchSize );
		int numSearchStringsReturned = initialQueryBatchSize;
		while ( numSearchStringsReturned == initialQueryBatchSize ) {

			// Get the next batch in the list of query objects
			final List<IBaseClass> crnObjects = getNextBatchOfSearchStrings( aCrnFacade, aQueryString, skipCount );

			// if no objects in the batch, bail
			if ( crnObjects == null || crnObjects.isEmpty() ) {
				// This break is the only way out of the loop, so the run always ends with a query
				// that returns no objects.
				break;
			}

			// Loop within this db batch in batches of #detailQueryBatchSize
			try {
				// Results from earlier pages are already saved in Cognos when a later page fails.
				// The exception below aborts the run without returning the result.
				processObjects( aCrnFacade, crnObjects, result, aPerformSave, backupDir );
			} catch ( RemoteException e ) {
				log.error( "exception occurred [" + e.getMessage() + "]", e );
				final  CognosWrappedException toolkitException = CognosWrappedException.createWrappedException( e );
				// If the exception cannot be wrapped, a plain RuntimeException carries it instead.
				throw toolkitException == null ? new RuntimeException( e ) : toolkitException;
			}

			// Update the skip count for the next search string query when it goes around again
			skipCount = skipCount.add( batchSize );
			log.info( "Completed Processing on objects up to [" + skipCount + "] (note this will overstate on the last pass)" );
		}

		log.debug( "It took [" + timer + "] to perform bulk operation; results [" + result + "]" );
		return result;
	}

	/**
	 * Creates a nested backup directory and returns it.
	 *
	 * @param aCrnFacade The CrnFacade
	 *
	 * @return A string representing the search path of the new backup directory
	 */
	private String createBackupDir( CrnFacade aCrnFacade ) {
		final CrnFolder baseBackupFolder = new CrnFolder( baseBackupDirectory, aCrnFacade );

		// The whole base folder chain is created if it is missing, so the first real run works on
		// a fresh server.
		if ( !baseBackupFolder.exists() ) {
			baseBackupFolder.mkDirs();
		}

		// Generate unique name for backup and give permissions to it
		final String uniqueName = DateFormatUtils.ISO_DATETIME_FORMAT.format( System.currentTimeMillis() );
		final CrnPolicySet policySet = new CrnPolicySet( aCrnFacade );
		policySet.clear();
		// The new folder is created with this policy set, which grants everything to the Cognos
		// 'System Administrators' role.
		policySet.addRolePolicy( "Cognos", "System Administrators", aCrnFacade.getCognosSession() ).grantAll( aCrnFacade.getCognosSession() );
		final CrnFolder backupFolder = baseBackupFolder.mkDir( uniqueName, policySet );

		// Get backup search string
		return backupFolder.getSearchPath().getValue();
	}

	/**
	 * Processes all objects in aCrnObjects in batch sizes based on {@link #detailQueryBatchSize}.  This is used to handle the case that
	 * the initial search string query returns more objects than are fetched in a single batch call via the queryMultiple
	 * method.  When a detailed query is performed for an object on a batch, {@link #transformer} will be called to alter the object and
	 * {@link #predicate} will be called to evaluate the object that has been possibly altered.
	 *
	 * @param aCrnFacade           The CrnFacade
	 * @param aCrnObjects          A list of Cognos objects
	 * @param aResult              The current operation result
	 * @param aPerformSave         Flag that controls when we just simulate performOperation
	 * @param aBackupDir           The backup directory, or null if no backup is made
	 *
	 * @throws java.rmi.RemoteException Thrown if queryMultiple fails
	 * @see #performDetailQueryAndOp(com.zennoza.rcl.crn.CrnFacade, int, int, java.util.List, BulkOperationResult, boolean, java.util.List, String)
	 */
	private void processObjects( final CrnFacade aCrnFacade, final List<IBaseClass> aCrnObjects, final BulkOperationResult aResult,
								 final boolean aPerformSave, final String aBackupDir ) throws RemoteException {

		// Handle the detailed query in batches of 'detailQueryBatchSize' (default = 32)
		final List<IQueryRequest> queryRequests = new ArrayList<IQueryRequest>( detailQueryBatchSize );
		// Walks the page in detail-sized slices. With 100 objects and a size of 32, the slices
		// start at 0, 32, 64 and 96, and the last one holds 4 objects.
		for ( int i = 0; i < aCrnObjects.size(); i += detailQueryBatchSize ) {
			performDetailQueryAndOp( aCrnFacade, i, detailQueryBatchSize, aCrnObjects, aResult, aPerformSave, queryRequests, aBackupDir );
		}
	}

	/**
	 * Returns the next batch of Cognos objects that were returned from the query
	 *
	 * @param aCrnFacade The CrnFacade
	 * @param aQueryString The Query string for this operation
	 * @param aSkipCount   The number of objects to skip.  This is the total number of objects requested in the previous batches
	 *
	 * @return A list of objects for processing
	 */
	private List<IBaseClass> getNextBatchOfSearchStrings( CrnFacade aCrnFacade, String aQueryString, BigInteger aSkipCount ) {
		final IQueryOptions queryOptions = aCrnFacade.getCognosSession().getFactory().newQueryOptions();
		// The skip and max counts page through the query results. Only the search path is fetched
		// here, so detail properties come later.
		queryOptions.setSkipObjects( aSkipCount.longValue() );
		queryOptions.setMaxObjects( BigInteger.valueOf( initialQueryBatchSize ).longValue() );

		return aCrnFacade.query( aQueryString, getInitialProperties( aCrnFacade.getCognosSession() ), queryOptions );
	}

	/**
	 * Performs a batch of queryMultiple calls
	 *
	 * @param aCrnFacade      The CrnFacade instance
	 * @param aSkipCount The index of the objects to process in to aCrnObjects
	 * @param aMaxSize   A max size on how many objects to process
	 * @param aCrnObjects A list of objects to process
	 * @param aResult     The result to accumulate to
	 * @param aPerformSave Flag that controls when we just simulate performOperation
	 * @param aQueryRequests The list of query requests for buffering
	 * @param aBackupDir  The backup directory
	 *
	 * @throws java.rmi.RemoteException Thrown if queryMultiple fails
	 */
	private void performDetailQueryAndOp( final CrnFacade aCrnFacade, final int aSkipCount, final int aMaxSize,
										  final List<IBaseClass> aCrnObjects, final BulkOperationResult aResult, final boolean aPerformSave,
										  final List<IQueryRequest> aQueryRequests, final String aBackupDir ) throws RemoteException {

		// Trims the last slice to what is left, e.g. min(32, 100 - 96) = 4.
		final int curBatchsize = Math.min( aMaxSize, aCrnObjects.size() - aSkipCount );

		final List<IQueryRequest> queryRequests = populateQueryRequestArray( aCrnObjects, aSkipCount, curBatchsize, aQueryRequests, aCrnFacade );

		try {
			// Replies are paired with requests by index, so the reply list is taken to be in
			// request order.
			List<IQueryReply> queryReplies = aCrnFacade.getContentManagerService().queryMultiple( queryRequests );

			for ( int i = 0; i < queryReplies.size(); i++ ) {

				final IQueryReply queryReply = queryReplies.get( i );
				final String searchPath = queryRequests.get( i ).getSearch();
				final List<IBaseClass> results = queryReply.getQueryResult();

				if ( results != null && !results.isEmpty() ) {
					// Only the first object of each reply is used.
					IBaseClass cognosObject = results.get( 0 );

					// The transformer always runs. In a test run its result is recorded but never
					// saved.
					TransformResult transformResult = transformer.transform( searchPath, cognosObject );

					// The transformed object replaces the fetched one, and the predicate below
					// judges it. Only a real run saves it.
					if ( transformResult.isChanged() ) {
						cognosObject = transformResult.getResultObject();
					}
					if ( aPerformSave && transformResult.isChanged() ) {
						// If the save fails, the result becomes an error result, so the object
						// counts as an error and not as a change.
						transformResult = updateInCognos( aCrnFacade, searchPath, cognosObject, transformResult, aBackupDir );
					}

					aResult.addTransformerResult( searchPath, transformResult );

					// The predicate runs even when the save failed.
					if ( predicate.evaluate( cognosObject ) ) {
						aResult.addPredicateMatch( searchPath );
					}
				} else {
					// A missing object is only logged. It is not counted as processed or as an
					// error.
					log.warn( "No results returned for searchPath [" + searchPath + "]; object could have been deleted" );
				}
			}
		} catch ( QueryMultipleDeserializationException e ) {
			// A failed deserialization drops the whole slice. Each of its objects is reported as
			// an error.
			log.error( e.getMessage(), e );
			for ( IQueryRequest failedRequest : queryRequests ) {
				final String failedPath = failedRequest.getSearch();
				aResult.addTransformerResult( failedPath, TransformResult.createErrorResult( new BulkOperationError( failedPath, e.getMessage(), e ) ) );
			}
		}
	}

	/**
	 * Handles performOperation a save of a modified object to the Cognos Server
	 *
	 * @param aCrnFacade      The CrnFacade
	 * @param aSearchPath   The cognos object search path
	 * @param aResultObject The resultant object
	 * @param aResult        The initial TransformResult if all goes well
	 * @param aBackupDir    The backup directory
	 *
	 * @return The final TransformResult
	 */
	private TransformResult updateInCognos( CrnFacade aCrnFacade, final String aSearchPath, final IBaseClass aResultObject,
											final TransformResult aResult, final String aBackupDir ) {
		try {
			final List<IBaseClass> resultArray = Arrays.asList( new IBaseClass[]{ aResultObject } );

			// if we have a specified backup directory, then back-up the object
			if ( StringUtils.isNotEmpty( aBackupDir ) ) {
				final ICopyOptions copyOptions = aCrnFacade.getCognosSession().getFactory().newCopyOptions();
				copyOptions.setUpdateAction( aCrnFacade.getCognosSession().getFactory().updateActionEnum().Update() );
				aCrnFacade.getContentManagerService().copy( resultArray, aBackupDir, copyOptions );
			}

			// update the object
			final IUpdateOptions updateOptions = aCrnFacade.getCognosSession().getFactory().newUpdateOptions();
			aCrnFacade.getContentManagerService().update( resultArray, updateOptions );

			return aResult;
		} catch ( RemoteRuntimeException e ) {
			log.error( "Error while saving [" + aSearchPath + "]", e );
			return TransformResult.createErrorResult( new BulkOperationError( aSearchPath, e.getMessage(), e ) );
		}
	}

	private List<IQueryRequest> populateQueryRequestArray( List<IBaseClass> aCrnObjects, int aSkipCount,
														   int aCurBatchsize, final List<IQueryRequest> aQueryRequests, final CrnFacade aCrnFacade ) {

		// Reuse the given request objects when the batch size matches; otherwise start a new list
		final List<IQueryRequest> queryRequests = aQueryRequests.size() == aCurBatchsize ? aQueryRequests : new ArrayList<IQueryRequest>( aCurBatchsize );

		for ( int j = 0; j < aCurBatchsize; j++ ) {

			IQueryRequest queryRequest;

			// Adds a new request when the list is shorter than j; otherwise the existing request
			// at j is overwritten.
			if ( queryRequests.size() <= j ) {

				queryRequest = aCrnFacade.getCognosSession().getFactory().newQueryRequest();
				queryRequests.add( j, queryRequest );
			} else {
				queryRequest = queryRequests.get( j );
			}

			// aSkipCount + j indexes into the whole page, not into the slice.
			queryRequest.setSearch( aCrnObjects.get( aSkipCount + j ).getSearchPath() );
			// Every request asks for the same property list, lazily defaulted on first use.
			queryRequest.setProperties( getObjectProperties( aCrnFacade.getCognosSession() ) );
		}
		return queryRequests;
	}

	@Override
	public String toString() {
		return new ToStringBuilder( this )
				.append( "initialQueryBatchSize", initialQueryBatchSize )
				.append( "this.detailQueryBatchSize", detailQueryBatchSize )
				.append( "this.baseBackupDirectory", baseBackupDirectory )
				.append( "this.transformer", transformer )
				.append( "this.predicate", predicate )
				.append( "this.objectProperties", ArrayUtils.toString( objectProperties ) )
				.toString();
	}
}
