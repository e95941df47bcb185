package com.zennoza.rcl.core;

import com.zennoza.ftl.incident.IncidentReport;
import com.zennoza.rcl.crn.CrnDataSource;
import com.zennoza.rcl.crn.CrnDataSourceConnection;
import com.zennoza.rcl.crn.CrnDataSourceSignon;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnReport;
import com.zennoza.rcl.crn.CrnReportExecutionRequest;
import com.zennoza.rcl.crn.CrnReportExecutionResponse;
import com.zennoza.rcl.crn.DataSet;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.metadata.IPackageMetaDataNode;
import com.zennoza.rcl.crn.metadata.Level;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;
import com.zennoza.rcl.crn.reportspec.BiQuery;
import com.zennoza.rcl.crn.reportspec.IReportSpec;
import com.zennoza.rcl.crn.reportspec.QueryDataItem;
import com.zennoza.rcl.security.RclAuthentication;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.functors.NotPredicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Document;
import org.dom4j.Element;

public class ReportQueryMetaData implements Serializable
{
	private static final Log log = LogFactory.getLog( ReportQueryMetaData.class );
	////////////////////////////////----FIELDS----///////////////////////////////////////
	private ReportMetaData reportMetadata;
	private Long id;
	private String name;
	private Date lastGeneratedOn;
	/**
	 * Elapsed milliseconds of the last initializeFromBiQuery call, taken from the StopWatch,
	 * whichever path ran.
	 */
	private Long timeRequiredToGenerate;
	/**
	 * Set to true only when report execution threw; initializeFromBiQuery then falls back to spec
	 * analysis in the same call.
	 */
	private boolean failedToGenerate;
	/**
	 * Full text of the exception caught during report execution, built by
	 * IncidentReport.getExceptionText; it is logged and also compared in equals and hashCode.
	 */
	private String generateException;
	/**
	 * When this count is zero, initializeFromBiQuery builds no data items at all.
	 */
	private int numberOfVisibleDataItems;
	private int numberOfSubQueries;	
	private boolean supportsRuntimeFilters = true;
	
	/**
	 * Raw set of ReportDataItemMetaData; the casts below rely on every element being that type.
	 */
	private Set childDataItems = new HashSet();
	
	/////////////////////////////--BEGIN STATIC STUFF--///////////////////////////////////
	private static final List numericSummaryFunctions = new ArrayList(
			Arrays.asList( new String[]{"aggregate","average",
					"count",
					"maximum",
					"median",
					"minimum",
					"moving-average",
					"moving-total",
					"percentage",
					"percentile",
					"quantile",
					"quartile",
					"rank",
					"running-average",
					"running-count",
					"running-difference",
					"running-maximum",
					"running-minimum",
					"running-total",
					"standard-deviation",
					"standard-deviation-pop",
					"total",
					"variance",
					"variance-pop" 			
					} ) );
	/////////////////////////////----FINISH STATIC STUFF----///////////////////////////////
	
	public ReportQueryMetaData()
	{
		super();
	}

	
	/**
	 * Links this query back to the report metadata that owns it; the no-argument constructor
	 * leaves that link null.
	 */
	public ReportQueryMetaData( ReportMetaData aReportMd )
	{
		this.reportMetadata = aReportMd;
	}
	
	
	

	public String getName()
	{
		return name;
	}

	public void setName( String aName )
	{
		name = aName;
	}





	public Long getId()
	{
		return id;
	}

	public void setId( Long aId )
	{
		id = aId;
	}




	public ReportMetaData getReportMetadata()
	{
		return reportMetadata;
	}

	public void setReportMetadata( ReportMetaData aReportMetadata )
	{
		reportMetadata = aReportMetadata;
	}




	public boolean isSupportsRuntimeFilters()
	{
		return supportsRuntimeFilters;
	}

	public void setSupportsRuntimeFilters( boolean aSupportsRuntimeFilters )
	{
		this.supportsRuntimeFilters = aSupportsRuntimeFilters;
	}

	
	
	
	public Set getChildDataItems()
	{
		return childDataItems;
	}

	public void setChildDataItems( Set aChildDataItems )
	{
		childDataItems = aChildDataItems;
	}
	
	
	
	
	/**
	 * Sorts a new list, so the set itself is left as it is; every element needs a non-null name,
	 * or compareTo throws.
	 */
	public List getChildDataItemsSortedByName()
	{
		List sortedDataItems = new ArrayList( childDataItems );
		Collections.sort( sortedDataItems, new Comparator()
		{
			public int compare( Object aLhs, Object aRhs )
			{
				ReportDataItemMetaData lhs = (ReportDataItemMetaData) aLhs;
				ReportDataItemMetaData rhs = (ReportDataItemMetaData) aRhs;
				return lhs.getName().compareTo( rhs.getName() );
			} 
		} );
		return sortedDataItems;
	}
	
	
	
	
	
	/**
	 * Returns a collection of ReportDataItemMetaData elements that have isVisible() == true.
	 */
	public Collection getVisibleChildDataItems()
	{
		// CollectionUtils.select builds a new collection each call; adding to it does not change
		// childDataItems.
		return CollectionUtils.select( childDataItems, ReportDataItemMetaData.isVisiblePredicate );
	}
	
	
	/**
	 * The complement of getVisibleChildDataItems; together the two cover every child item exactly
	 * once.
	 */
	public Collection getNonVisibleChildDataItems()
	{
		return CollectionUtils.select( childDataItems, new NotPredicate( ReportDataItemMetaData.isVisiblePredicate ) );
	}
	
	
	
	

	
	/**
	 * Linear scan with an exact, case-sensitive name match; returns null when nothing matches, and
	 * throws IllegalArgumentException through Validate when the name is null.
	 */
	public ReportDataItemMetaData getChildDataItem( String aDataItemName )
	{
		Validate.notNull( aDataItemName );
		Iterator itor = childDataItems.iterator();
		while( itor.hasNext() )
		{
			ReportDataItemMetaData eachDataItemMd = (ReportDataItemMetaData) itor.next();
			if(   aDataItemName.equals( eachDataItemMd.getName() )   )
			{
				return eachDataItemMd;
			}
		}
		return null;
	}
	
	
	
	

	public Date getLastGeneratedOn()
	{
		return lastGeneratedOn;
	}

	public void setLastGeneratedOn( Date aLastGeneratedOn )
	{
		lastGeneratedOn = aLastGeneratedOn;
	}




	public Long getTimeRequiredToGenerate()
	{
		return timeRequiredToGenerate;
	}

	public void setTimeRequiredToGenerate( Long aTimeRequiredToGenerate )
	{
		timeRequiredToGenerate = aTimeRequiredToGenerate;
	}




	public boolean isFailedToGenerate()
	{
		return failedToGenerate;
	}

	public void setFailedToGenerate( boolean aFailedToGenerate )
	{
		failedToGenerate = aFailedToGenerate;
	}




	public String getGenerateException()
	{
		return generateException;
	}

	public void setGenerateException( String aGenerateException )
	{
		generateException = aGenerateException;
	}



	public int getNumberOfVisibleDataItems()
	{
		return numberOfVisibleDataItems;
	}

	public void setNumberOfVisibleDataItems( int aNumberOfVisibleDataItems )
	{
		numberOfVisibleDataItems = aNumberOfVisibleDataItems;
	}




	public int getNumberOfSubQueries()
	{
		return numberOfSubQueries;
	}

	public void setNumberOfSubQueries( int aNumberOfSubQueries )
	{
		numberOfSubQueries = aNumberOfSubQueries;
	}




	
	
	
	
	
	
	/**
	 * Adds the input's data source qualifiers to the request. When the input has none,
	 * they are first filled from the signons of all available data sources.
	 */
	 
		private void populateDataSources( CrnReportExecutionRequest aRequest, ReportExecutionInputs aReportExecutionInputs, CrnFacade aFacade )
		{
			// Creates an empty set first so that the getQualifiers calls below never run on a null
			// container.
			if(   aReportExecutionInputs.getDataSourceQualifiers()  ==  null   )
			{
				aReportExecutionInputs.setDataSourceQualifiers( new DataSourceSet() );
			}
			// A null list and an empty list are both treated as no qualifiers given.
			if(    aReportExecutionInputs.getDataSourceQualifiers().getQualifiers() == null ||
					aReportExecutionInputs.getDataSourceQualifiers().getQualifiers().size() == 0    )
			{
				List<CrnDataSource> dataSources = CrnDataSource.getDataSources( aFacade );
				DataSourceSet dsSet = new DataSourceSet();
				if(  dataSources != null  &&  dataSources.size() > 0  )
				{
					for( CrnDataSource dataSource : dataSources )
					{
						for( CrnDataSourceConnection connection : dataSource.getConnections() )
						{
							for( CrnDataSourceSignon signon : connection.getSignons() )
							{
								// Adds one qualifier per signon, built from its search path; for
								// example, two data sources each with one connection holding three
								// signons make six addQualifier calls.
								dsSet.addQualifier( new DataSourceQualifier( signon.getSearchPath().getValue() ) );
							}
						}
					}
					// shove our data source set into the input beans
					aReportExecutionInputs.setDataSourceQualifiers( dsSet );
				}
			}

			
			// Qualifiers given by the caller are used as they are; the lookup above runs only when
			// none were given.
			Collection<DataSourceQualifier> dataSourceQualifiers = aReportExecutionInputs.getDataSourceQualifiers().getQualifiers();
			for( DataSourceQualifier dataSourceQualifier : dataSourceQualifiers )
			{
				aRequest.addDataSourceQualifier( dataSourceQualifier );
			}
		}
	 
	/**
	 * Passing null inputs means no data source qualifiers are added to the execution request.
	 */
	public void initializeFromBiQuery( BiQuery aBiQuery, CrnReport aToolkitReport, boolean aAllowReportExecution )
	{
		initializeFromBiQuery( aBiQuery, aToolkitReport, aAllowReportExecution, null );	
	}
	
	
	
	public void initializeFromBiQuery( 
			BiQuery aBiQuery, 
			CrnReport aToolkitReport,
			boolean aAllowReportExecution, 
			ReportExecutionInputs anInput )
	{
		// The watch covers both the execution path and the spec-analysis fallback, so the stored
		// time includes a failed execution attempt.
		StopWatch stopWatch = new StopWatch();
		stopWatch.start();
		this.name = aBiQuery.getName();
		
		this.numberOfVisibleDataItems = aBiQuery.getVisibleDataItems().size();
		this.numberOfSubQueries = aBiQuery.getSubQueries().size();
		// With no visible items neither path runs and childDataItems is left unchanged, but the
		// timing fields below are still updated.
		if(   numberOfVisibleDataItems == 0   )
		{
			log.debug( 
					"\n\n\n\t\tskipping query [" + 
					aBiQuery.getName() + 
					"], as it has no visible query items.\n\n\n..."
					);
		}
		else
		{
			if( aAllowReportExecution )
			{
				try
				{
					populateDataItemsByReportExecution( aBiQuery, aToolkitReport, anInput );
					this.failedToGenerate = false;
				}
				catch( Throwable e )
				{
					// Any Throwable, errors included, is caught so that the fallback below can
					// still produce metadata.
					this.failedToGenerate = true;
					this.generateException = IncidentReport.getExceptionText( e ); 
					log.error( "an exception occurred while trying extract metadata by running the report :\n\n" + generateException + "\n\n..." );
				}
			}
			// Spec analysis runs either as the fallback after a failed execution or as the only
			// path when execution is not allowed.
			if( failedToGenerate  ||  ! aAllowReportExecution )
			{
				log.debug( "Generating MD on query [" + aBiQuery.getName() + "] by inspection of the report spec..." );
				populateDataItemsByReportSpecAnalysis( aBiQuery, aToolkitReport );
			}
			
		}
		

		
		stopWatch.stop();
		log.debug( "took [" + stopWatch + "] to generate metadata on query [" + aBiQuery.getName()  + "]" );
		// stopWatch.getTime() returns milliseconds, and that is the unit stored.
		this.timeRequiredToGenerate = new Long( stopWatch.getTime() );
		this.lastGeneratedOn = new Date();
	}
	

	
	
	
	
	
	/**
	 * Wraps the query as a list report, then replaces the generated queries with copies of every
	 * query in the original spec, each changed to return no rows and with auto summaries off. It
	 * runs that spec for XML output and reads each column's type by data item name. It throws
	 * IllegalStateException on a failed run, which initializeFromBiQuery catches to switch to spec
	 * analysis.
	 */
	private void populateDataItemsByReportExecution( BiQuery aBiQuery, CrnReport aToolkitReport, ReportExecutionInputs anInput )
	{
		ListReportWrapper listReportWrapper = aBiQuery.asListReport( aToolkitReport.getSpecModelPath() );
		listReportWrapper.setQueryName( aBiQuery.getName() );
		
		IReportSpec generatedSpec = listReportWrapper.getReportSpec();
		Document generatedSpecDoc = generatedSpec.getReportSpecDocument();
		
		Element generatedAllQueries = (Element) generatedSpecDoc.selectSingleNode( "/report/queries" );
		// Removes the queries the wrapper generated, so that only the copies added below remain.
		generatedAllQueries.clearContent();
		
			Document originalFullSpecDocument = aToolkitReport.getReportSpecDocument();
			// Every query in the original spec is copied, not only this one, so the generated spec
			// carries the same set of queries as the original.
			List originalQueries = originalFullSpecDocument.selectNodes( "/report/queries/query" );
			Iterator itor = originalQueries.iterator();
			while( itor.hasNext() )
			{
				// createCopy detaches the query, so the changes below leave the original report
				// spec untouched.
				Element queryCopy = ((Element) itor.next()).createCopy();
				
				// a required "1 = 2" filter makes every query return no rows; only the column types are needed
				Element detailFilters = (Element) queryCopy.selectSingleNode( "detailFilters" );
				if(  detailFilters == null  )
				{
					detailFilters = queryCopy.addElement( "detailFilters" );
				}
				// Existing detail filters are removed, so the only filter left on the copy is the
				// required one added next.
				detailFilters.clearContent();
				detailFilters
					.addElement( "detailFilter" )
					.addAttribute( "use", "required" )
					.addElement( "filterExpression" )
					.addText( "1 = 2" );
				
				// Turns off autoSummary on every selection element anywhere inside the copied
				// query.
				List selectionNodes = queryCopy.selectNodes( "descendant::selection" );
				Iterator selectionItor = selectionNodes.iterator();
				while( selectionItor.hasNext() )
				{
					Element selectionNode = (Element) selectionItor.next();
					selectionNode.addAttribute( "autoSummary", "false" );
				}
				
				generatedAllQueries.add( queryCopy );
			}
		
		CrnReport biQueryReport = CrnReport.createTransientInstance( 
				"biQuery", 
				generatedSpec.getReportSpecXml(),
				aToolkitReport.getCrnFacade() );

		CrnReportExecutionRequest rer = new CrnReportExecutionRequest( biQueryReport );
		
		if( anInput != null )
		{
			// shove in data sources for the report execution
			populateDataSources( rer, anInput, aToolkitReport.getCrnFacade() );
		}
		
		// Fills required parameters the request lacks with dummy values, so the run does not stop
		// for missing parameters.
		biQueryReport.addDummyValuesForRequiredParametersThatAreMissing( rer.getParameterSet() );
		// set outputs
		rer.addOutputFormat( OutputFormatEnum.XML );
		CrnReportExecutionResponse response = rer.execute();
		if( response.failed() )
		{					
			log.error( "cannot populate this QueryMetaData from execution request, the request was not successful..." );
			throw new IllegalStateException( "report execution was not successful for query [" + aBiQuery.getName() + "]" );
		}
		else
		{
			DataSet dataSet = DataSet.createInstanceFromXmlString( response.getXmlOutputData() );
			Map columnsByName = dataSet.getColumnsByName();
			// Clears the set before refilling it, so a repeated call does not stack old items with
			// new ones.
			childDataItems.clear();
			// Goes over all data items of the query, visible or not; the spec-analysis path uses
			// only the visible ones.
			Iterator itor1 = aBiQuery.getDataItems().iterator();
			while( itor1.hasNext() )
			{
				QueryDataItem queryDataItem = (QueryDataItem) itor1.next();
				// A data item with no same-named column in the result gets the type "unknown".
				DataSet.Column dataSetColumn = (DataSet.Column) columnsByName.get( queryDataItem.getName() );
				if(   shouldIgnoreDataItem( queryDataItem, queryDataItem.getExpression() )   )
				{
					// ignored item
				}
				else
				{
					ReportDataItemMetaData dataItemMd = new ReportDataItemMetaData( this );
					dataItemMd.initializeFromQueryDataItem( queryDataItem, dataSetColumn != null ? dataSetColumn.getType() : "unknown" );
					childDataItems.add( dataItemMd );
				}
			}
			
			response.cleanupOutputs();
		}	
	}
	
	
	
	
	private void populateDataItemsByReportSpecAnalysis(
			BiQuery aBiQuery, 
			CrnReport aToolkitReport)
	{
		// Package metadata is loaded for the report's model path in the locale of the current
		// thread's identity, so a current identity must be set when this runs.
		PackageMetaData crnPackageMetaData = ReferenceDataCache.getInstance().getPackageMetaData( 
				aToolkitReport.getCrnFacade().getCrnSettingsAndCredentials(),
				aToolkitReport.getSpecModelPath(),
				RclAuthentication.getCurrentThreadIdentity().getRclSessionContext().getRclLocale().getJavaLocale() );
		
		Iterator columnItor = aBiQuery.getVisibleDataItems().iterator();
		while( columnItor.hasNext() )
		{
			QueryDataItem eachQueryDataItem = (QueryDataItem) columnItor.next();
			
			String dataType = "unknown";
			
			String realExpression;
			// Takes the text between the first "[" and "]" as a candidate query name. For
			// "[Sub].[Total]" it yields "Sub"; if the query set has a query named Sub, the item
			// reference is resolved to that item's own expression.
			String potentialQueryName = StringUtils.substringBetween( eachQueryDataItem.getExpression(), "[", "]" );
			if(  aBiQuery.getQuerySet().hasQuery( potentialQueryName )  )
			{
				int queryStart = eachQueryDataItem.getExpression().indexOf( potentialQueryName );
				// Skips past the name, its closing "]" and the "." that follows. For
				// "[Sub].[Total]", queryStart is 1, and 1 + 3 + 2 = 6 leaves "[Total]", which
				// gives refItemName "Total".
				String refItemName = StringUtils.substringBetween(
						eachQueryDataItem.getExpression().substring( queryStart + potentialQueryName.length() + 2 )
						, "[", "]" );
				
				BiQuery realQuery = aBiQuery.getQuerySet().getBiQuery( potentialQueryName );
				QueryDataItem queryDataItem = realQuery.getItemByName( refItemName );
				if(  queryDataItem != null  )
				{
					realExpression = queryDataItem.getExpression();
				}
				else
				{
					log.info( "failed to find queryDataItem [" + refItemName + "] in subquery [" + potentialQueryName + "]" );
					realExpression = eachQueryDataItem.getExpression();
				}
			}
			else
			{
				realExpression = eachQueryDataItem.getExpression();
			}

			// The ignore test runs on the resolved expression, so a reference to a parameter item
			// in another query is ignored too.
			if(    shouldIgnoreDataItem( eachQueryDataItem, realExpression )   )
			{
				continue;
			}
			else
			{
				// Looks the resolved expression up by reference in the package metadata; only when
				// no node matches are the prefix checks below tried.
				IPackageMetaDataNode mdNode = crnPackageMetaData.getNodeByRef( realExpression );
				
				if(  mdNode != null  )
				{
					if(  mdNode instanceof QueryItem  )
					{
						dataType = convertToReportOutputDataType( mdNode.getDataType() );
					}
					else if(  mdNode instanceof Level  )
					{
						dataType = convertToReportOutputDataType( mdNode.getDataType() );
					}
					else
					{
						// Any other node type keeps the type "unknown".
						log.warn( 
								"don't know how to handle valid MD node of type [" + mdNode.getClass().getName() + "], for expr [" + eachQueryDataItem.getExpression() + "] in query [" + aBiQuery.getName() + "]" );
					}
				}
				/* to_char function yields a string */
				else if( 
						realExpression.startsWith( "to_char(" ) 
						|| 
						realExpression.startsWith( "to_char (" ) 
					)
				{
					dataType = "xs:string";
				}
				else if(  startsWithNumericSummaryFunction( realExpression )  )
				{
					dataType = "xs:decimal";
				}
			}

			
			// Items with an unresolved type are still added, with the type "unknown".
			ReportDataItemMetaData dataItemMd = new ReportDataItemMetaData( this );
			dataItemMd.initializeFromQueryDataItem( eachQueryDataItem, dataType );
			childDataItems.add( dataItemMd );
		}
		
	}
	
	
	/**
	 * Used with matches(), so the whole expression must be a parameter reference. "?P?" is ignored
	 * but "?P? + 1" is not, and names may hold only letters, digits, spaces and hyphens.
	 */
	private static final Pattern[] ignoreDataItemExprPatterns = {
		Pattern.compile( "\\(\\s*\\?[a-zA-Z0-9 -]*\\?\\s*\\)" ), 	// parameter item, enclosed in parentheses. e.g.  ( ?Edition? )
		Pattern.compile( "\\?[a-zA-Z0-9 -]*\\?" ), 			// parameter item, not enclosed in parentheses, e.g.  ?Edition Param?
	};
	
	
	
	private boolean shouldIgnoreDataItem( QueryDataItem aEachQueryDataItem, String aRealExpression )
	{
		for( int i = 0; i < ignoreDataItemExprPatterns.length; ++ i )
		{
			if(    ignoreDataItemExprPatterns[ i ].matcher( aRealExpression ).matches()   )
			{
				log.debug( 
						"ignoring [" + 
						aEachQueryDataItem.getName() + 
						"], based on expr [" + 
						aRealExpression + 
						"], due to ignore regex [" + 
						ignoreDataItemExprPatterns[ i ].pattern() + "]" 
						);
				return true;
			}
		}
		return false;
	}
	
	
	
	
	/**
	 * Case-sensitive substring checks in a fixed order: "varchar" gives xs:string, "timestamp"
	 * gives xs:dateTime (the "time" check runs before "int"), and "integer" gives xs:decimal. Null
	 * or unmatched input falls through to xs:string.
	 */
	private String convertToReportOutputDataType( 
			String aDataType )
	{	
		if( StringUtils.contains( aDataType, "char" ) )
		{	
			return "xs:string";
		}
		if( StringUtils.contains( aDataType, "date" ) || StringUtils.contains( aDataType, "time" ) )
		{
			return "xs:dateTime";
		}
		
		if( StringUtils.contains( aDataType, "numeric" ) || StringUtils.contains( aDataType, "decimal" ) || StringUtils.contains( aDataType, "int" ) || StringUtils.contains( aDataType, "float" ) )
		{			
			return "xs:decimal";
		}
		// final default, and clause for data type that we don't recognize.
		return "xs:string";
	}
	


	
	/**
	 * Prefix match is case-sensitive and allows at most one space before "("; so "Total(" and
	 * "total  (" with two spaces both return false.
	 */
	private boolean startsWithNumericSummaryFunction( String aExpression )
	{
		if(  aExpression == null  )
		{
			return false;
		}
		
		Iterator itor = numericSummaryFunctions.iterator();
		while( itor.hasNext() )
		{
			String numericSummaryFn = (String) itor.next();
			if( aExpression.startsWith( numericSummaryFn + "(" ) )
			{
				return true;
			}
			if( aExpression.startsWith( numericSummaryFn + " (" ) )
			{
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * Each item of this query receives the same-named item from the edited copy, or null when
	 * there is none. Items that exist only in the edited copy are not added here.
	 */
	public void mergeInManualEdits( ReportQueryMetaData aQueryMdWithManualEdits )
	{
		if(  aQueryMdWithManualEdits == null  )
		{
			return;
		}
		Iterator itor = childDataItems.iterator();
		while( itor.hasNext() )
		{
			ReportDataItemMetaData eachDataItemMd = (ReportDataItemMetaData) itor.next();
			eachDataItemMd.mergeInManualEdits(   aQueryMdWithManualEdits.getChildDataItem( eachDataItemMd.getName() )   ); 
		}
	}
	
	
	
	/**
	 * Child elements appear in HashSet iteration order, which is not guaranteed to be stable from
	 * one run to the next.
	 */
	public Element toDomElement( Branch aParent )
	{
		Element queryMd = aParent.addElement( "queryMd" )
			.addAttribute( "name", name );
		if(  ! supportsRuntimeFilters  )
		{
			queryMd.addAttribute( "supportsRtf", "false" );
		}
		Iterator itor = childDataItems.iterator();
		while( itor.hasNext() )
		{
			ReportDataItemMetaData eachDataItemMd = (ReportDataItemMetaData) itor.next();
			eachDataItemMd.toDomElement( queryMd );
		}	
		return queryMd;
	}
	
	
	
	/**
	 * Leaves out id, reportMetadata, lastGeneratedOn and timeRequiredToGenerate, so two builds of
	 * the same query at different times compare equal. Child items are compared as collections,
	 * counting how many times each item occurs.
	 */
	public boolean equals( Object aRhs )
	{
		if( this == aRhs ) return true;
		if( aRhs == null || !(aRhs instanceof ReportQueryMetaData) ) return false;
		ReportQueryMetaData that = (ReportQueryMetaData) aRhs;
		if( failedToGenerate != that.failedToGenerate ) return false;
		if( numberOfSubQueries != that.numberOfSubQueries ) return false;
		if( numberOfVisibleDataItems != that.numberOfVisibleDataItems ) return false;
		if( supportsRuntimeFilters != that.supportsRuntimeFilters ) return false;
		if( childDataItems != null ) {
			if( that.childDataItems == null ) return false;
			if( !CollectionUtils.isEqualCollection( childDataItems, that.childDataItems ) ) return false;
		} else {
			if( that.childDataItems != null ) return false;
		}
		if( generateException != null ? !generateException.equals( that.generateException ) : that.generateException != null ) return false;
		if( name != null ? !name.equals( that.name ) : that.name != null ) return false;
		return true;
	}




	/**
	 * Uses the same fields as equals, so objects that are equal always get the same hash.
	 */
	public int hashCode()
	{
		int result;
		result = (name != null ? name.hashCode() : 0);
		result = 31 * result + (failedToGenerate ? 1 : 0);
		result = 31 * result + (generateException != null ? generateException.hashCode() : 0);
		result = 31 * result + numberOfVisibleDataItems;
		result = 31 * result + numberOfSubQueries;
		result = 31 * result + (supportsRuntimeFilters ? 1 : 0);
		result = 31 * result + (childDataItems != null ? childDataItems.hashCode() : 0);
		return result;
	}




	/**
	 * A null set is written as the string "null" under the key "childDataItems", while a non-null
	 * set is written as an array under "reportDataItemMetaDataItems"; readers must check both
	 * keys.
	 */
	public JSONObject toJSONObject() throws Exception {
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("name", this.getName());
		// add child data items if found any
		Set childDataItems = this.getChildDataItems();
		if(null == childDataItems)
			jsonObject.put("childDataItems", "null");
		else {
			JSONObject[] reportDataItemMetaDataItems = new JSONObject[childDataItems.size()];
			int i = 0;
			for(Iterator itor=childDataItems.iterator(); itor.hasNext(); i++) {
				ReportDataItemMetaData eachDataItemMd = (ReportDataItemMetaData) itor.next();
				reportDataItemMetaDataItems[i] = eachDataItemMd.toJSONObject();
			}
			jsonObject.put("reportDataItemMetaDataItems", reportDataItemMetaDataItems);
		}
		return jsonObject;
	}
}
