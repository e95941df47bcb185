/*
 * Generates JavaScript source text that rebuilds a ReportExecutionInputs object on the client.
 * toJsReportExecutionInputs writes a constructor call for rei, then calls one helper per part of
 * the inputs. Each helper assigns a top-level script variable such as paramSet, outputPrefs or
 * deliveryPrefs, and reuses scratch variables like reportParam, deliveryPref and outputPref inside
 * its loops. A closing fragment copies those variables into rei's fields, so every helper's output
 * must come before that fragment. The String-returning overloads buffer the same output through
 * WriterToStringAdapter and return it as text.
 */
package com.zennoza.rcl.web.js;

import com.zennoza.ftl.util.io.WriterToStringAdapter;
import com.zennoza.rcl.RclConstants;
import com.zennoza.rcl.core.AbstractReportParameterValue;
import com.zennoza.rcl.core.AddListSummaryDirective;
import com.zennoza.rcl.core.BoundedReportParameterValue;
import com.zennoza.rcl.core.ContentDirectiveTypeEnum;
import com.zennoza.rcl.core.ContentLocator;
import com.zennoza.rcl.core.ConvertChartDirective;
import com.zennoza.rcl.core.DataSourceQualifier;
import com.zennoza.rcl.core.DataSourceSet;
import com.zennoza.rcl.core.DatabaseDeliveryPreference;
import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.EmailDeliveryPreference;
import com.zennoza.rcl.core.EndRangeParameterValue;
import com.zennoza.rcl.core.FileTransferDeliveryPreference;
import com.zennoza.rcl.core.FuzzyReportParameterValue;
import com.zennoza.rcl.core.IContentManipulationDirective;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.InsertContentDirective;
import com.zennoza.rcl.core.LaunchPreference;
import com.zennoza.rcl.core.MoveContentDirective;
import com.zennoza.rcl.core.OutputPreference;
import com.zennoza.rcl.core.OutputPreferenceSet;
import com.zennoza.rcl.core.PrintDeliveryPreference;
import com.zennoza.rcl.core.ReportExecutionInputs;
import com.zennoza.rcl.core.ReportParameterSet;
import com.zennoza.rcl.core.RuntimeContentAdjustments;
import com.zennoza.rcl.core.RuntimeFilter;
import com.zennoza.rcl.core.RuntimeFilterExpression;
import com.zennoza.rcl.core.RuntimeFilters;
import com.zennoza.rcl.core.StartRangeParameterValue;
import com.zennoza.rcl.core.SuppressContentDirective;
import com.zennoza.rcl.core.UnboundedEndRangeParameterValue;
import com.zennoza.rcl.core.UnboundedStartRangeParameterValue;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.reportspec.ContainerSortOverrides;
import com.zennoza.rcl.crn.reportspec.ReportSortOverrides;
import com.zennoza.rcl.crn.reportspec.SortOverride;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentHelper;

/**
 * Class that converts a ReportExecutionInputs object into a JavaScript representation
 * of the same object.
 */
public class ReportExecutionInputsJsAdapter extends AbstractJsAdapter {

	private static final Log log = LogFactory.getLog(ReportExecutionInputsJsAdapter.class);

	/**
	 * Writes the Javascript variable declarations required to create an instance of 
	 * a ReportExecutionInputs instance.
	 * @param aWriter the write stream to write the text to.
	 * 
	 * @see #getVariableDeclarations() for a string
	 * representation of the Javascript variable declarations.
	 */
	public static void writeVariableDeclarations(final PrintWriter aWriter) {

		// One println emits the whole block, so the declarations come out as a single chunk of
		// script. The names match the variables that the generated code later assigns at top
		// level.
		aWriter.println(
			"var rei;\n" +
			"var paramSet;\n" +
			"var reportParam;\n" +
			"var reportParamValue;\n" +
			"var outputPrefs;\n" +
			"var defaultOutputPrefs;\n" +
			"var outputPref;\n" +
			"var deliveryPrefs;\n" +
			"var deliveryPref;\n" +
			"var reiRuntimeFilterSet;\n" +
			"var reiRuntimeFilter;\n" +
			"var outputExpirationDays;\n" +
			"var reportSortOverrides;\n" +
			"var contentAdjustments;\n" +
			"var launchPreference;\n" +
			"var rerFolderPath;\n" +
			"var maxExecutionTime;\n" +
			"var packageOverride;\n" +
			"var isBurst;\n");
	}

	/**
	 * @return the Java Script variable declarations represented as a string.  
	 */
	public static String getVariableDeclarations() {
		// Reuses writeVariableDeclarations with a buffered writer, so the returned text always
		// matches what would be streamed; 64 is only the starting capacity passed to the adapter.
		final WriterToStringAdapter stream = new WriterToStringAdapter(64 /* initial capacity */);
		writeVariableDeclarations(stream.getPrintWriter());
		return stream.toString();
	}

	/**
	 * Converts the <code>aInputs</code> into a Java Script equivalent and
	 * returns the result as a string.
	 * @param aInputs the ReportExecutionInputs instance to convert.
	 * @return a string representation of a Javascript instantiation of the ReportExecutionInputs object.
	 * 
	 * @see #toJsReportExecutionInputs(com.zennoza.rcl.core.ReportExecutionInputs, java.io.PrintWriter) for details.
	 */
	public static String toJsReportExecutionInputs(final ReportExecutionInputs aInputs) {
		// Same buffering as getVariableDeclarations, with a larger starting capacity because the
		// full inputs script runs much longer than the declarations.
		final WriterToStringAdapter stream = new WriterToStringAdapter(1024 /* initial capacity */);
		toJsReportExecutionInputs(aInputs, stream.getPrintWriter());
		return stream.toString();
	}

	/**
	 * Writes a Javascript representation of <code>aRei</code> to the <code>aWriter</code> stream
	 * 
	 * @param aRei the <code>ReportExecutionInputs</code> to represent as Javascript.
	 * @param aWriter the stream to write to.
	 * 
	 */
	public static void toJsReportExecutionInputs(
		final ReportExecutionInputs aRei,
		final PrintWriter aWriter) {

		// rei must be created first because the customer bucket step below assigns straight onto
		// rei rather than through an intermediate variable.
		aWriter.println("rei = new ReportExecutionInputs();");
		// The helper order does not change the final object, because each helper writes a separate
		// top-level variable. Inside a helper, each scratch variable is added to its set before
		// the next loop pass reassigns it.
		toJsDataSourceSet(aRei.getDataSourceQualifiers(), aWriter);
		toJsReportParameterSet(aRei.getParameterSet(), aWriter);
		toJsReportOutputPreferenceSet(aRei.getOutputPreferences(), aWriter, "outputPrefs");
		toJsDeliveryPreferenceSet(aRei.getDeliveryPreferences(), aWriter);
		toJsOutputExpirationDays(aRei.getOutputExpirationDays(), aWriter);
		toJsRuntimFilters(aRei.getRuntimeFilters(), aWriter);
		toJsSortOverrides(aRei.getSortOverrides(), aWriter);
		toJsContentAdjustments(aRei.getContentAdjustments(), aWriter);
		toJsLaunchPreference(aRei.getLaunchPreference(), aWriter);
		toJsRerFolderPath(aRei.getReportExecutionRequestFolderPath(), aWriter);
		toJsMaxExecutionTime(aRei.getMaxExecutionTime(), aWriter);
		toJsIsBurst(aRei.isBurst(), aWriter);
		toJsPackageOverride(aRei.getPackageOverride(), aWriter);
		
		// The bucket is optional and is written only when present, serialized through dom4j asXML.
		// The fragment that follows then copies every helper variable onto rei. It writes
		// executionStyle, rowsPerPage and maxPages straight from aRei, since no helper emits them.
		if (aRei.getCustomerDefinedReiBucket() != null) {
			toJsCustomerDefinedReiBucket(aRei.getCustomerDefinedReiBucket().toDomElement(DocumentHelper.createElement("")).asXML(), aWriter);
		}

		/** We need to drop in a fragment that sets everything to a variable of the ReportExecutionInputs instance */
		aWriter.println("\n\n"+
			"rei.dataSourceSet = dataSourceSet;\n" +
			"rei.parameterSet = paramSet;\n" +
			"rei.deliveryPreferenceSet = deliveryPrefs;\n" +
			"rei.outputPreferenceSet = outputPrefs;\n" +
			"rei.runtimeFilterSet = reiRuntimeFilterSet;\n" +
			"rei.outputExpirationDays = outputExpirationDays;\n" +
			"rei.sortOverrides = reportSortOverrides;\n" +
			"rei.contentAdjustments = contentAdjustments;\n" +
			"rei.launchPreference = launchPreference;\n" +
			"rei.rerFolderPath = rerFolderPath;\n" +
			"rei.maxExecutionTime = maxExecutionTime;\n" +
			"rei.packageOverride = packageOverride;\n" +
			"rei.isBurst = isBurst;\n" +
			"rei.executionStyle = '" + aRei.getExecutionStyle().getName() + "';\n" +
			"rei.rowsPerPage = " + aRei.getRowsPerPage() + ";\n" +
			"rei.maxPages = " + aRei.getMaxPages() + ";\n");
	}

	/**
	 * Writes a Javascript representation of the default output preferences of <code>aRei</code> to the <code>aWriter</code> stream
	 * 
	 * @param aRei the <code>ReportExecutionInputs</code> default output preferences to represent as Javascript.
	 * @param aWriter the stream to write to.
	 * 
	 */
	public static void toDefaultJsReportExecutionInputs(
		final ReportExecutionInputs aRei,
		final PrintWriter aWriter) {

		// Uses the name defaultOutputPrefs so the default set does not overwrite outputPrefs,
		// although the outputPref scratch variable is shared. The assignment to
		// rei.defaultOutputPreferenceSet needs rei to exist, so this output has to follow what
		// toJsReportExecutionInputs writes.
		toJsReportOutputPreferenceSet(aRei.getOutputPreferences(), aWriter, "defaultOutputPrefs");
		aWriter.println("\n\n" +
			"rei.defaultOutputPreferenceSet = defaultOutputPrefs;\n");
	}

	/**
	 * Converts the Java version of <code>aContentAdjustments</code> into Javascript that can be
	 * used to create an equivalent runtime instance.
	 * @param aContentAdjustments the runtime content adjustments to convert
	 * @param aWriter the stream to write the Javascript representation to.
	 */
	private static void toJsContentAdjustments(
		final RuntimeContentAdjustments aContentAdjustments, 
		final PrintWriter aWriter) {

		// Each directive becomes one contentAdjustments.addAdjustment(...) statement. Four kinds
		// are chosen by their getType string and the list summary kind by its enum type. Any other
		// kind throws a RuntimeException, and statements already printed stay in the writer.
		aWriter.println("contentAdjustments = new RuntimeContentAdjustments();");
		IContentManipulationDirective eachDirective = null;
		
		for (final Iterator itor = aContentAdjustments.getAdjustments().iterator(); itor.hasNext();) {
			
			eachDirective = (IContentManipulationDirective) itor.next();
			
			// The call is opened here and closed after the branch, so every branch prints only the
			// constructor expression. A throw leaves this opening text in the output.
			aWriter.print("contentAdjustments.addAdjustment(");
			
			if ("suppress".equals(eachDirective.getType())) {
				SuppressContentDirective suppress = (SuppressContentDirective) eachDirective;
				ContentLocator contentLocator = suppress.getTarget();
				// A raw XPath locator passes the whole expression and null as the second argument.
				// Otherwise the container XPath and referenced item name go in separately, and the
				// delete flag is the last argument in both cases.
				aWriter.print("new SuppressContentDirective(" 
						+ (contentLocator.isRawXpathExpression() 
								? "'" + esc(suppress.getTarget().getRawXpath()) + "', null, " 
								: "'" + esc(suppress.getTarget().getContainerXpath()) + "', '" + esc(suppress.getTarget().getRefItemName()) + "', ")
						+ suppress.isDelete() + ")");
			} else if ("insert".equals(eachDirective.getType())) {
				InsertContentDirective insert = (InsertContentDirective) eachDirective;
				// Enum values are written as members of JavaScript enum objects chosen by name,
				// for example SortEnum. followed by the sort's name. A null CSS becomes an empty
				// quoted string, so this constructor always gets a string in its last slot.
				aWriter.print("new InsertContentDirective('"
									+ esc(insert.getContainerXpath()) + "', '"
									+ esc(insert.getInsertRelativeToRef()) + "', RelationalInsertionPointEnum."
									+ insert.getInsertRelation().getName() + ",'"
									+ esc(insert.getNewColumnName()) + "', '"
									+ esc(insert.getNewColumnExpression()) + "', RegularAggregateEnum."
									+ insert.getRegularAggregate().getName() + ",AggregateFunctionEnum."
									+ insert.getSummaryFunction().getName() + ",SortEnum."
									+ insert.getSort().getName() + ",'"
									+ esc(insert.getCss() != null ? insert.getCss() : "") + "')");
			} else if ("convertChart".equals(eachDirective.getType())) {
				ConvertChartDirective convert = (ConvertChartDirective) eachDirective;
				// The chart type is written as a quoted string from its enum name, not as an enum
				// member reference as the insert branch does.
				aWriter.print("new ConvertChartDirective('"
								+ esc(convert.getTargetXpath()) + "', '"
								+ esc(convert.getNewChartType().getName()) + "')");
			
			} else if ("move".equals(eachDirective.getType())) {
				MoveContentDirective move = (MoveContentDirective) eachDirective;
				// The direction becomes a RelationalInsertionPointEnum member, and the relative
				// offset is put inside quotes without being escaped.
				aWriter.print("new MoveContentDirective('"
								+ esc(move.getContainerXPath()) + "', '"
								+ esc(move.getColumnName()) + "', RelationalInsertionPointEnum."
								+ move.getDirection().getName() + ",'"
								+ move.getRelativeOffset() + "', '"
								+ esc(move.getAnchorColumnName()) + "' )");
			} else if (ContentDirectiveTypeEnum.ADD_LIST_SUMMARY.equals(eachDirective.getEnumType())) {
				AddListSummaryDirective 	addListSummaryDirective = (AddListSummaryDirective) eachDirective;
				// Four collections go through toJsArrayOfStrings as JavaScript array literals.
				// When getCssValues is null, the Java null is concatenated as the text null, so
				// the script receives a bare null and not a quoted string.
				aWriter.print("new AddListSummaryDirective('"
								+ esc(addListSummaryDirective.getContainerXPath()) + "', "
								+ "RegularAggregateEnum." + addListSummaryDirective.getRegularAggregateEnum().getName() + ", "
								+ "AggregateFunctionEnum." + addListSummaryDirective.getAggregateFunction().getName() + ", "
								+ toJsArrayOfStrings(addListSummaryDirective.getListGroupNames()) + ", "
								+ toJsArrayOfStrings(addListSummaryDirective.getSummaryColumnRefs()) + ", "
								+ toJsArrayOfStrings(addListSummaryDirective.getSummaryNewDataItemNames()) + ", "
								+ toJsArrayOfStrings(addListSummaryDirective.getSummaryNewDataItemExpressions()) +  ", "
								+ (addListSummaryDirective.getCssValues() != null ? "'" + esc(addListSummaryDirective.getCssValues()) + "'" : null) + ", "
								+ addListSummaryDirective.isSummaryRowAtTop() + ")");
			} else {
				// Reached for any directive that matches none of the five branches above, which
				// aborts the whole conversion.
				throw new RuntimeException("ReportExecutionInputsJsAdapter.toJsContentAdjustments - don't know how to handle IContentManipulationDirective of type [" + eachDirective.getType() + "]");
			}
			aWriter.print(");\n");
		}
	}

	/**
	 * Builds a single-quoted JavaScript array literal with every element passed through esc. For
	 * two strings whose escaped forms are a and b, the builder holds ['a','b', and the final comma
	 * becomes ], giving ['a','b']. For an empty collection the last character is [, so ] is
	 * appended, giving []. aStrings must not be null, because the loop iterates it directly.
	 */
	protected static String toJsArrayOfStrings(final Collection<String> aStrings) {
		final StringBuilder jsArray = new StringBuilder(128);
		jsArray.append("[");
		for (final String eachString : aStrings) {
			jsArray.append("'")
				.append(esc(eachString))
				.append("',");		
		}
		// replace the trailing comma, or close an empty array
		if (jsArray.charAt(jsArray.length()-1) == ',') {
			jsArray.setCharAt(jsArray.length()-1, ']');
		} else {
			jsArray.append(']');
		}
		return jsArray.toString();
	}

	/**
	 * Converts the Java represenatation of the report sort overrides control found in <code>aReportSortOverrides</code> and converts them
	 * into an equivalent representation in Javascript so that a runtime instance can be created
	 *
	 * @param aReportSortOverrides the runtime report sort override control to convert into Java Script 
	 * @param aWriter a stream to write the equivalent Java Script representation to
	 */
	private static void toJsSortOverrides(
		final ReportSortOverrides aReportSortOverrides, 
		final PrintWriter aWriter) {

		// Writes one ContainerSortOverrides per entry of the container map, in the map's value
		// iteration order. The script variable containerSortOverrides is reassigned for each
		// container and is added to reportSortOverrides only after all of its sort overrides have
		// been pushed.
		aWriter.println("reportSortOverrides = new ReportSortOverrides();");
		ContainerSortOverrides eachContainerSortOverrides = null;
		SortOverride eachSortOverride = null;
		
		for (final Iterator containerItor = aReportSortOverrides.getSortOverridesByContainerName().values().iterator(); containerItor.hasNext();) {
			eachContainerSortOverrides = (ContainerSortOverrides) containerItor.next();
			
			aWriter.println("containerSortOverrides = new ContainerSortOverrides('" + esc(eachContainerSortOverrides.getContainerXpath()) + "');");
			
			for (final Iterator itor = eachContainerSortOverrides.getSortOverrides().iterator(); itor.hasNext();) {
				
				eachSortOverride = (SortOverride) itor.next();
					
				// Direction and order are concatenated without quotes, so their string forms
				// become bare script expressions. The fourth argument is always the literal false.
				aWriter.println("containerSortOverrides.sortOverrides.push(new SortOverride('"
						+ esc(eachSortOverride.getRefItemName()) + "',"
						+ eachSortOverride.getSortDirective().getDirection() + ","
						+ eachSortOverride.getSortDirective().getOrder() + ", false));");
			}
			aWriter.println("reportSortOverrides.add(containerSortOverrides)");
		}
	} 

	/**
	 * Converts the Java represenatation of the runtime filter controls found in <code>aRuntimeFilters</code> 
	 * and converts them into an equivalent representation in Javascript so that a runtime instance can be created
	 * @param aRuntimeFilters the report filter controls.
	 * @param aWriter the stream to write the Javascript represenatation to.
	 */
	public static void toJsRuntimFilters(final RuntimeFilters aRuntimeFilters, final PrintWriter aWriter) {
			
			
			// Each runtime filter becomes a ReiRuntimeFilter built from five arguments and then
			// added to reiRuntimeFilterSet. The reiRuntimeFilter variable is reused for every
			// filter.
			aWriter.println("reiRuntimeFilterSet = new RuntimeFilterSet();\n");
			
			RuntimeFilter runTimeFilter = null;
			RuntimeFilterExpression expression = null;
			
			for (Iterator filterItor = aRuntimeFilters.getFilters().iterator(); filterItor.hasNext();) {
				
				runTimeFilter = (RuntimeFilter) filterItor.next();	
				
				// The cast requires each filter's expression to be a RuntimeFilterExpression; any
				// other implementation throws ClassCastException partway through the output.
				expression = (RuntimeFilterExpression)runTimeFilter.getRuntimeFilterExpression();
	
				aWriter.print("reiRuntimeFilter = new ReiRuntimeFilter( ");
				
				addActualArgument(aWriter, expression.getDataItemName(), false);
				addActualArgument(aWriter, expression.getRelation(), false);
				// getValues is rendered through its toString inside addActualArgument, so the
				// script receives one quoted string, not an array.
				addActualArgument(aWriter, expression.getValues(), false);
				addActualArgument(aWriter, runTimeFilter.getQuery(), false);
				// Only the last argument passes true, which leaves out the trailing separator
				// before the closing parenthesis.
				addActualArgument(aWriter, expression.getFullyQualifiedQueryItemExpression(), true);
	
				// The constructor statement and the addFilter call share one output line and are
				// separated only by the semicolon printed here.
				aWriter.print(" );");
				
				aWriter.print("reiRuntimeFilterSet.addFilter(reiRuntimeFilter);\n");
			}
	}
	
	private static void addActualArgument(
			final PrintWriter aWriter, 
			final Object aValue, 
			final boolean aIsLast) {

		// A null value becomes the bare literal null. Any other value is converted with toString,
		// passed through esc and wrapped in double quotes. For example, "Region", null, false
		// gives "Region", null followed by a comma and space.
		if (aValue == null) {
			aWriter.print("null");
		}
		else {
			aWriter.print("\"");
			aWriter.print(esc(aValue.toString()));
			aWriter.print("\"");
		}
		
		if (!aIsLast) {
			aWriter.print(", ");
		}
	}
	

	public static void toJsOutputExpirationDays(
		final Long anOutputExpirationDays,
		final PrintWriter aWriter) {
		
		// A null value becomes an empty string, and the number is always written inside quotes;
		// for example, 30 gives outputExpirationDays = '30';.
		final String numberOfDays = ((anOutputExpirationDays != null) ? anOutputExpirationDays.toString() : "");
		
		aWriter.println("outputExpirationDays = '" + numberOfDays + "';\n");
	}


	public static void toJsDataSourceSet(final DataSourceSet aDataSourceSet, final PrintWriter aWriter) {
		
		// Each qualifier is written into the dataSourceQualifier scratch variable and then added
		// to the set, so writing and adding must stay in this order on every pass.
		aWriter.println("dataSourceSet = new DataSourceSet();\n");
		
		DataSourceQualifier eachQualifier = null;
		
		for (final Iterator qualifierItor = aDataSourceSet.getQualifiers().iterator(); qualifierItor.hasNext();) {
			
			eachQualifier = (DataSourceQualifier) qualifierItor.next(); 
			
			toJsDataSourceQualifier(eachQualifier, aWriter);
			
			aWriter.print("dataSourceSet.addDataSourceQualifier(dataSourceQualifier);\n");	
		}
	}


	public static void toJsDataSourceQualifier(
			final DataSourceQualifier aQualifier, 
			final PrintWriter aWriter) {
		
		// A null qualifier writes an assignment to null, and the caller's loop then still adds
		// that null to the set.
		if (aQualifier == null) {
			aWriter.println("dataSourceQualifier = null;");	
		}
		else {
		
			// The search path goes through commons-lang escapeXml, not esc, so the script string
			// holds XML entities: a path containing & arrives as &amp; and an apostrophe as
			// &apos;.
			aWriter.print("dataSourceQualifier = new DataSourceQualifier('" + StringEscapeUtils.escapeXml(aQualifier.getSearchPath()) + "');\n");
		}
	}


	public static void toJsReportParameterSet(final ReportParameterSet aParamSet, PrintWriter aWriter) {
		
		// Works like the data source loop: toJsReportParameter assigns reportParam, and the
		// following line adds it to paramSet.
		aWriter.println("paramSet = new ReportParameterSet();\n");
		
		IReportParameter eachParam = null;
		
		for (final Iterator paramItor = aParamSet.getParameters().iterator(); paramItor.hasNext();) {
			
			eachParam = (IReportParameter) paramItor.next(); 
			
			toJsReportParameter(eachParam, aWriter);
			
			aWriter.print("paramSet.addParameter(reportParam);\n");		
		}
	}


	public static void toJsReportParameter(final IReportParameter aParam, final PrintWriter aWriter) {
		
		if (aParam == null) {
			aWriter.println("reportParam = null;");	
		}
		else {
			// The parameter starts with an empty values array that the loop below fills with push
			// calls. The type name is quoted but not escaped.
			aWriter.print("reportParam = new ReportParameter('" + esc(aParam.getName()) + "',[], '"+aParam.getType().getTypeName()+"');\n");
	
			final List values = aParam.getValues();
			final Iterator paramValueItor = values.iterator();
			
			IReportParameterValue eachValue = null;
			AbstractReportParameterValue actualValue = null;
			String dummyDisplayValue = null;
			String dummySecondaryValue = null;
			String rtv = null;
			
			while (paramValueItor.hasNext()) {
								
				eachValue = (IReportParameterValue) paramValueItor.next(); 
	
				// Values are handled in this order: concrete, then fuzzy, then the bounded and
				// unbounded range kinds of AbstractReportParameterValue. A value that matches none
				// of these writes no push at all.
				if (eachValue.isConcreteParameterValue()) {
					aWriter.println("reportParam.values.push(" + createConcreteJSParameterValue(eachValue) + ");");
				}
				else {
					if (eachValue.isFuzzyParameterValue()) {
						
						FuzzyReportParameterValue fuzzyParamValue = (FuzzyReportParameterValue) eachValue;
						
						// Each optional text becomes either a quoted, escaped literal or a bare
						// null. Note the argument order in the constructor below: fuzzy value,
						// display text, derived value, then auxiliary value.
						dummyDisplayValue = ((fuzzyParamValue.getDerivedDisplayText() != null) ? "'"+esc(fuzzyParamValue.getDerivedDisplayText())+"'" : "null");
						dummySecondaryValue = ((fuzzyParamValue.getAuxiliaryValue() != null) ? "'"+esc(fuzzyParamValue.getAuxiliaryValue())+"'" : "null");
						rtv = ((fuzzyParamValue.getDerivedValue() != null) ? "'"+esc(fuzzyParamValue.getDerivedValue())+"'" : "null");
						
						aWriter.println("reportParam.values.push(new FuzzyReportParameterValue('"+esc(fuzzyParamValue.getFuzzyValue())+"',"+
												dummyDisplayValue+","+
												rtv+","+
												dummySecondaryValue+
												"));");
					}
					else {
						actualValue = (AbstractReportParameterValue) eachValue;
						if (actualValue.isBoundedParameterValue()){
						
							// Both ends of the range are rendered as concrete values through
							// createConcreteJSParameterValue and passed to the bounded constructor
							// in start, end order.
							BoundedReportParameterValue boundedParamValue = (BoundedReportParameterValue) eachValue;
							
							StartRangeParameterValue start = boundedParamValue.getStart();
							EndRangeParameterValue end = boundedParamValue.getEnd();
							
							aWriter.println("reportParam.values.push(new BoundedReportParameterValue( " 
									+createConcreteJSParameterValue(start)+ ", "
									+createConcreteJSParameterValue(end)+"));");
						}
						else if (actualValue.isUnboundedEndParameterValue()) {
							
							// Only the start is written, because this kind of range has no end.
							UnboundedEndRangeParameterValue unboundedRangeParameter = (UnboundedEndRangeParameterValue) eachValue;
							StartRangeParameterValue start = unboundedRangeParameter.getStart();
							
							aWriter.println("reportParam.values.push(new UnboundedEndRangeParameterValue( " 
									+createConcreteJSParameterValue(start)+"));");
						}
						else if (actualValue.isUnboundedStartParameterValue()){
							
							// Only the end is written, because this kind of range has no start.
							UnboundedStartRangeParameterValue unboundedRangeParameter = (UnboundedStartRangeParameterValue) eachValue;
							EndRangeParameterValue end = unboundedRangeParameter.getEnd();
							
							aWriter.println("reportParam.values.push(new UnboundedStartRangeParameterValue( " 
									+createConcreteJSParameterValue(end)+"));");
						}
					}
				}
			}
		}
	}


	private static String createConcreteJSParameterValue(IReportParameterValue aParameterValue) {

		// A display text of East with value E gives new ConcreteReportParameterValue('East','E').
		// A null display text gives a bare null as the first argument, while the value is always
		// quoted.
		final String displayText = (aParameterValue.getDisplayText() != null) 
				? "'" + esc(aParameterValue.getDisplayText())+ "'" 
				: "null";
		return "new ConcreteReportParameterValue(" + displayText + ",'" + esc(aParameterValue.getValue()) + "')";
	}


	public static void toJsReportOutputPreferenceSet(
		final OutputPreferenceSet aOutputPrefs,
		final PrintWriter aWriter,
		final String aVariableName) {

		// aVariableName lets the same routine fill either outputPrefs or defaultOutputPrefs.
		// xslUrl is written only when set. Each preference goes through the shared outputPref
		// variable before it is added.
		aWriter.println(aVariableName + " = new OutputPreferenceSet();\n");	
		if (aOutputPrefs.getXslUrl() != null) {
			aWriter.println(aVariableName + ".xslUrl = '" + esc(aOutputPrefs.getXslUrl()) + "';");
		}
		for (final OutputPreference eachOutputPref: aOutputPrefs.getEnabledOutputPreferences()) {
			// The enabled flag is printed as given, even though only the preferences from
			// getEnabledOutputPreferences are iterated.
			aWriter.println("outputPref = new OutputPreference(" + eachOutputPref.isEnabled() + ", OutputFormatEnum." + eachOutputPref.getOutputFormat().getName() + ");");
			aWriter.println(aVariableName + ".addOutputPreference(outputPref);");
		}
	}


	public static void toJsDeliveryPreferenceSet(final DeliveryPreferenceSet aDeliveryPreferenceSet, final PrintWriter aWriter) {
		
		// Each delivery preference is built in the shared deliveryPref variable and then added to
		// deliveryPrefs. Its type is chosen with instanceof among four classes, and any other type
		// throws a RuntimeException.
		aWriter.println("deliveryPrefs = new DeliveryPreferenceSet();");
		
		EmailDeliveryPreference emailDeliveryPref = null;
		DatabaseDeliveryPreference dbPref = null;
		PrintDeliveryPreference printDeliveryPref = null;
		FileTransferDeliveryPreference fileXfer = null;
		IDeliveryPreference eachDeliveryPref = null;
		OutputFormatEnum eachOutputFormat = null;
		final Collection deliveryPreferences = aDeliveryPreferenceSet.getDeliveryPreferences();
		
		for (final Iterator dpItor = deliveryPreferences.iterator(); dpItor.hasNext();) {
			eachDeliveryPref = (IDeliveryPreference) dpItor.next();
			if (eachDeliveryPref instanceof EmailDeliveryPreference) {
				emailDeliveryPref = (EmailDeliveryPreference) eachDeliveryPref;
				// The destination id is concatenated without quotes. The to, cc and bcc addresses
				// are then pushed one by one, each escaped.
				aWriter.println("deliveryPref = new EmailDeliveryPreference(" + emailDeliveryPref.isEnabled() + "," + emailDeliveryPref.getDestinationId() + ");");

				for (final Iterator toItor = emailDeliveryPref.getToList().iterator(); toItor.hasNext();) {
					aWriter.println("deliveryPref.toList.push('" + esc((String) toItor.next()) + "');");
				}
				for (final Iterator ccItor = emailDeliveryPref.getCcList().iterator(); ccItor.hasNext();) {
					aWriter.println("deliveryPref.ccList.push('" + esc((String) ccItor.next()) + "');");
				}
				for (final Iterator bccItor = emailDeliveryPref.getBccList().iterator(); bccItor.hasNext();) {
					aWriter.println("deliveryPref.bccList.push('" + esc((String) bccItor.next()) + "');");
				}
				aWriter.println("deliveryPref.subject='" + esc(emailDeliveryPref.getSubject()) + "';");
				aWriter.println("deliveryPref.body='" + esc(emailDeliveryPref.getBody()) + "';");
				aWriter.println("deliveryPref.zip=" + emailDeliveryPref.isZip() + ";");
			}
			else if (eachDeliveryPref instanceof DatabaseDeliveryPreference) {
				dbPref = (DatabaseDeliveryPreference) eachDeliveryPref;
				// The destination id comes from RclConstants.Destinations rather than from the
				// preference, and the retention policy is escaped and quoted.
				aWriter.println("deliveryPref = new DatabaseDeliveryPreference(" + eachDeliveryPref.isEnabled() + ", '" + esc(dbPref.getRetentionPolicy()) + "', " + RclConstants.Destinations.dbDestinationId + ");");
			}
			else if (eachDeliveryPref instanceof PrintDeliveryPreference) {
				printDeliveryPref = (PrintDeliveryPreference) eachDeliveryPref;
				aWriter.println("deliveryPref = new PrintDeliveryPreference(" + printDeliveryPref.isEnabled() + "," + printDeliveryPref.getDestinationId() + ");");
			}
			else if (eachDeliveryPref instanceof FileTransferDeliveryPreference) {
				fileXfer = (FileTransferDeliveryPreference) eachDeliveryPref;
				aWriter.println("deliveryPref = new FileTransferDeliveryPreference(" + fileXfer.isEnabled() + "," + fileXfer.isZip()+ ", " + fileXfer.getDestinationId() + ");");
				// StringUtils.isEmpty treats both null and an empty string as absent, so
				// subFolderPath is written only when it has content.
				if (!StringUtils.isEmpty(fileXfer.getSubFolderPath())) {
					aWriter.println("deliveryPref.subFolderPath = '" + esc(fileXfer.getSubFolderPath()) + "';");
				}
			}
			else {
				throw new RuntimeException("ReportExecutionInputsJsAdapter.toJsReportOutputPreferenceCollection is not implemented for delivery type of [" +
						eachDeliveryPref.getDeliveryType().getName() + "]");
			}
			// This runs after every handled branch, so all four delivery types get their output
			// format references before being added to the set.
			for (final Iterator outputItor = eachDeliveryPref.getOutputReferences().iterator(); outputItor.hasNext();) {
				eachOutputFormat = (OutputFormatEnum) outputItor.next();
				aWriter.println("deliveryPref.addOutputReference(OutputFormatEnum." + eachOutputFormat.getName() + ");\n");
			}
			aWriter.println("deliveryPrefs.addDeliveryPreference(deliveryPref);");
		}
	}


	public static void toJsLaunchPreference(final LaunchPreference aLaunchPreference, final PrintWriter aWriter) {

		// The launch type's name is written in quotes without escaping.
		aWriter.println("launchPreference = '" + aLaunchPreference.getLaunchType().getName() + "';");
	}
	
	public static void toJsRerFolderPath(final String aRerFolderPath, final PrintWriter aWriter) {
		
		// A null folder path becomes an empty quoted string, so rerFolderPath always holds a
		// string in the script.
		final String rerFolderPath = ((aRerFolderPath != null) ? aRerFolderPath : "");
		
		aWriter.println("rerFolderPath = '" + esc(rerFolderPath) + "';\n");
	}
	
	public static void toJsMaxExecutionTime(final Integer aMaxExecutionTime, final PrintWriter aWriter) {
		// The value is written inside quotes, so 600 gives maxExecutionTime = '600'; as a script
		// string.
		aWriter.println("maxExecutionTime = '" + aMaxExecutionTime + "';\n");
	}

	public static void toJsIsBurst(final Boolean aIsBurst, final PrintWriter aWriter) {
		// The Boolean is concatenated bare, giving the script literal true or false.
		aWriter.println("isBurst = " + aIsBurst + ";\n");
	}
	
	public static void toJsPackageOverride(final String aPackageOverride, final PrintWriter aWriter) {
		// Unlike the other string helpers, this one uses double quotes, and a null override
		// becomes the script literal null instead of an empty string.
		aWriter.println((aPackageOverride != null) 
				? "packageOverride = \"" + esc(aPackageOverride) + "\";\n"
				: "packageOverride = null;\n");
	}
	
	public static void toJsCustomerDefinedReiBucket(final String aCustomerDefinedReiBucketXml, final PrintWriter aWriter) {
		// commons-lang escapeJavaScript escapes quotes, backslashes and control characters, so
		// multi-line XML fits inside the single-quoted literal. This assigns straight onto rei,
		// which must already exist.
		aWriter.println("rei.customerDefinedReiBucketXml = '" + StringEscapeUtils.escapeJavaScript(aCustomerDefinedReiBucketXml) + "'");
	}
}
