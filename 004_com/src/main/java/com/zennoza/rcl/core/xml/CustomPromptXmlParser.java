package com.zennoza.rcl.core.xml;

import com.zennoza.ftl.util.dao.DaoCreationContext;
import com.zennoza.rcl.core.CascadingParameterInfo;
import com.zennoza.rcl.core.CascadingPromptSet;
import com.zennoza.rcl.core.DefaultReportParameter;
import com.zennoza.rcl.core.GeneratedParameterPrompt;
import com.zennoza.rcl.core.GeneratedPromptScreen;
import com.zennoza.rcl.core.GenericHierarchicalPromptObject;
import com.zennoza.rcl.core.IHierarchicalPrompt;
import com.zennoza.rcl.core.IReportParameter;
import com.zennoza.rcl.core.IReportParameterValue;
import com.zennoza.rcl.core.PromptGroup;
import com.zennoza.rcl.core.SearchQuery;
import com.zennoza.rcl.crn.ColumnReference;
import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.DataSet;
import com.zennoza.rcl.crn.ListReportWrapper;
import com.zennoza.rcl.crn.ParameterInfo;
import com.zennoza.rcl.crn.ReportFilter;
import com.zennoza.rcl.crn.dao.AbstractCrnDao;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.metadata.PickParamValueHintEnum;
import com.zennoza.rcl.metadata.QueryItemMetaData;

import java.io.Reader;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

import org.apache.commons.dbutils.DbUtils;
import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.XPath;
import org.dom4j.io.SAXReader;
import org.jaxen.SimpleVariableContext;

public class CustomPromptXmlParser {

	private static final Log log = LogFactory.getLog(CustomPromptXmlParser.class);

	private CrnFacade crnFacade = null;

	/**
	 * Creates a new instance of CustomPromptXmlParser.
	 */
	public CustomPromptXmlParser(CrnFacade aCrnFacade) {
		crnFacade = aCrnFacade;
	}

	public GeneratedPromptScreen parse(String aXml) {
		return parse(new StringReader(aXml));
	}

	/**
	 * 
	 * 
	 * @param anXmlReader
	 *            is a reader that can read the XML to be parsed into a
	 *            GeneratedPromptScreen
	 * @return the parsed screen
	 */
	public GeneratedPromptScreen parse(Reader anXmlReader) {

		try {
			// start measuring time
			StopWatch stopWatch = new StopWatch();
			stopWatch.start();

			SAXReader saxReader = new SAXReader();
			ElementHandler elementHandler = new ElementHandler();
			saxReader.setDefaultHandler(elementHandler);

			// The returned document is not needed. The handler builds the screen as a side effect
			// while the elements close.
			saxReader.read(anXmlReader);

			// stop measuring time
			stopWatch.stop();
			log.debug("took [" + stopWatch.toString() + "] to recreate GeneratedPromptScreen from its corresponding XML");

			// after parsing, return the generated screen
			return elementHandler.getScreen();
		} catch (DocumentException e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			// The checked DocumentException is rethrown as an unchecked exception, so callers see
			// a RuntimeException for malformed XML.
			throw new RuntimeException(e);
		}
	}

	/**
	 * This method is used to validate a parameter value to see whether it falls
	 * within the allowed parameter values
	 * 
	 * @param anXml
	 *            is the custom prompt XML
	 * @param aParameterName
	 *            is the name of the parameter
	 * @param aParameterValue
	 *            is the user input that needs to validated
	 * @return The validated IReportParameterValue
	 */
	public IReportParameterValue validateParameterValue(String anXml, String aParameterName, String aParameterValue) {
		try {
			Reader xmlReader = new StringReader(anXml);
			SAXReader saxReader = new SAXReader();
			Document document = saxReader.read(xmlReader);
			ElementHandler elementHandler = new ElementHandler();

			// select the parameter in the xml
			Element parameterElement = selectParameterElement(document, aParameterName);

			// retrieve the validate query
			Element validateQuery = parameterElement.element("validateQuery");

			// No validateQuery means no restriction, so null is returned. Null is also returned
			// when the query matches nothing, so callers cannot tell the two cases apart.
			if (validateQuery == null) {

				// no validation available, so all values are OK
				return null;
			}

			// get the prompt values based on the validateQuery
			DefaultReportParameter parmValue = elementHandler.getPromptValues(validateQuery,
					aParameterName, aParameterValue);

			// Only the first matching value is returned. Any further rows that match the input are
			// ignored.
			if (parmValue.getValues().size() > 0) {

				// a parameter value has been found ...
				return parmValue.getValues().get(0);
			}

			// no parameter value has been found ...
			return null;
		} catch (DocumentException e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * this method retrieves a SearchQuery object for a parameter in the
	 * GeneratedPromptScreen(Xml) that matches the given parameter name
	 * 
	 * @param anXml
	 *            is the screen XML
	 * @param aParameterName
	 *            is the name of the parameter to search on
	 * @return the search query
	 */
	public SearchQuery getSearchQuery(String anXml, String aParameterName) {
		try {
			Reader xmlReader = new StringReader(anXml);
			SAXReader saxReader = new SAXReader();
			Document document = saxReader.read(xmlReader);

			// select the parameter in the xml
			Element parameterElement = selectParameterElement(document, aParameterName);

			// retrieve the search query
			Element searchQueryElement = parameterElement.element("searchQuery");

			if (searchQueryElement == null) {

				// no search query found for the parameter
				return null;
			}

			// create the searchQuery object
			SearchQuery searchQuery = new SearchQuery();

			// get value from the searchQueryElement: the name of the db
			// connection to be used
			String dbConnectionName = searchQueryElement.attributeValue("useDb");
			String modelPath = searchQueryElement.attributeValue("modelPath");
			String valueName = null;
			String displayValueName = null;
			String countQuery = null;
			String query = null;
			String filterClause = null;

			// A query child must be present here. filterClause and countQuery are optional and
			// stay null when absent.
			Element queryElement = searchQueryElement.element("query");
			valueName = queryElement.attributeValue("valueName");
			displayValueName = queryElement.attributeValue("displayValueName");
			query = queryElement.getText();

			Element filterElement = searchQueryElement.element("filterClause");
			if (filterElement != null) {
				filterClause = filterElement.getText();
			}
			Element countQueryElement = searchQueryElement.element("countQuery");
			if (countQueryElement != null) {
				countQuery = countQueryElement.getText();
			}

			// set the settings on the search query
			searchQuery.setDbConnectionName(dbConnectionName);
			searchQuery.setModelPath(modelPath);
			searchQuery.setQuery(query);
			searchQuery.setFilterClause(filterClause);
			searchQuery.setCountQuery(countQuery);
			searchQuery.setValueName(valueName);
			searchQuery.setDisplayValueName(displayValueName);

			return searchQuery;
		} catch (DocumentException e) {
			log.error("exception occurred [" + e.getMessage() + "]", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Selects the parameter element with the given name; the name is bound as
	 * an XPath variable rather than concatenated into the expression
	 */
	private Element selectParameterElement(Document aDocument, String aParameterName) {
		XPath parameterPath = aDocument.createXPath("//parameter[@name=$parameterName]");
		SimpleVariableContext variables = new SimpleVariableContext();
		variables.setVariableValue("parameterName", aParameterName);
		parameterPath.setVariableContext(variables);
		// This returns the first match in document order, or null when no parameter carries the
		// name. Binding the name as a variable means quotes in it do not alter the expression.
		return (Element) parameterPath.selectSingleNode(aDocument);
	}

	/**
	 * This class handles parsing the prompt XML into a GeneratedPromptScreen
	 */
	class ElementHandler implements org.dom4j.ElementHandler {

		/**
		 * holds the current screen being created
		 */
		private GeneratedPromptScreen generatedScreen;

		/**
		 * the current parameter being worked on
		 */
		private IReportParameter currentParameter;

		/**
		 * the root element we are working
		 */
		private Element root;

		/**
		 * the xml version
		 */
		private int xmlVersion = -1;

		public ElementHandler() {}

		/**
		 * @param aElementPath
		 *            contains the returned Element object from a recognized
		 *            path.
		 */
		public void onStart(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();

			if ("page".equals(tagName)) {
				root = element;
				// The page name is used for both constructor arguments.
				generatedScreen = new GeneratedPromptScreen(element.attributeValue("name"), element.attributeValue("name"));

				// get the version number. If we don't have one we set it to 1
				String version = element.attributeValue("version");

				// A page without a version attribute is treated as version 1. A non-numeric value
				// throws NumberFormatException out of the parse. Until a page tag is seen,
				// xmlVersion stays -1.
				if (version == null) {
					xmlVersion = 1;
				}
				else {
					xmlVersion = Integer.parseInt(version);
				}
			}
		}

		/**
		 * Handles the end of a Element tag.
		 * 
		 * @param aElementPath
		 *            is the path to the current tag that is being processed
		 */
		public void onEnd(ElementPath aElementPath) {
			Element element = aElementPath.getCurrent();
			String tagName = element.getName();

			System.out.println("element parent: " + element.getParent());
			System.out.println("root: " + root);
			// parse individual parameter prompt
			if ("parameter".equals(tagName) && (element.getParent() == root)) {
				GeneratedParameterPrompt prompt = getParameterPrompt(element);
				generatedScreen.addParameterPrompt(prompt);
			}

			// parse cascading prompt set
			if ("cascadingPromptSet".equals(tagName) && (element.getParent() == root)) {
				CascadingPromptSet cascadeSet = getCascadeSet(element);
				generatedScreen.addPromptPageItem(cascadeSet);
			}

			// parse prompt group
			if ("group".equals(tagName)) {
				PromptGroup promptGroup = getPromptGroup(element);

				generatedScreen.addPromptPageItem(promptGroup);

			}
		}

		/**
		 * This method parses a single prompt group
		 * 
		 * @param anElement
		 * 
		 * @return PromptGroup object
		 */
		private PromptGroup getPromptGroup(Element anElement) {
			PromptGroup promptGroup = new PromptGroup();

			// parse entry
			String name = anElement.attributeValue("name");
			String title = anElement.attributeValue("title");
			// expanded defaults to "false". Any value other than "true", ignoring case, also gives
			// false.
			String expanded = anElement.attributeValue("expanded", "false");

			promptGroup.setName(name);
			promptGroup.setTitle(title);
			promptGroup.setExpanded(Boolean.valueOf(expanded));

			// select group children
			List elements = anElement.elements();

			// Only parameter and cascadingPromptSet children become prompts, kept in document
			// order. Other children of the group are skipped.
			for (int i = 0; i < elements.size(); i++) {
				Element element = (Element) elements.get(i);
				String elementName = element.getName();

				if ("parameter".equals(elementName)) {
					GeneratedParameterPrompt prompt = getParameterPrompt(element);
					promptGroup.addPrompt(prompt);
				}
				else if ("cascadingPromptSet".equals(elementName)) {
					CascadingPromptSet cascadeSet = getCascadeSet(element);
					promptGroup.addPrompt(cascadeSet);
				}
			}

			// done ...
			return promptGroup;
		}

		private GeneratedParameterPrompt getParameterPrompt(Element anElement) {
			ParameterInfo info = getParameterInfo(anElement);
			GeneratedParameterPrompt prompt = new GeneratedParameterPrompt(info);

			boolean showDistinctValues = false;

			// get the allowed values of this parameter
			Element allowedValuesQuery = anElement.element("valuesQuery");
			if (allowedValuesQuery != null) {
				prompt.setAllowedValues(getPromptValues(allowedValuesQuery, info.getName()));
				showDistinctValues = true;
			}

			// get the static allowed values of this parameter
			Element staticValuesElement = anElement.element("staticValues");
			if (staticValuesElement != null) {
				// A staticValues element is read after valuesQuery, so when both are present the
				// static values replace the queried ones.
				prompt.setAllowedValues(getStaticValues(staticValuesElement, info.getName()));
				showDistinctValues = true;
			}

			// A query-based or static list gets a QueryItem hinting that distinct values are shown
			// as a pick list. A parameter with neither keeps no QueryItem.
			if (showDistinctValues) {
				// set up a QueryItem and MetaData hinting that distinct values
				// are to be shown
				QueryItem item = new QueryItem(info.getName());
				QueryItemMetaData metaData = new QueryItemMetaData();
				metaData.setPickValueParamHint(PickParamValueHintEnum.SHOW_DISTINCT_VALUES);
				metaData.attachToQueryItem(item);

				prompt.setQueryItem(item);
			}

			// get the default
			Element defaultValuesElement = anElement.element("defaultValues");
			// Both default flags are false unless set to "true". The default values themselves
			// come from staticValue children of defaultValues.
			if (defaultValuesElement != null) {
				String useIfNoValuesEntered = defaultValuesElement.attributeValue("useIfNoValuesEntered");
				prompt.setUseDefaultsIfNoValuesEntered(Boolean.valueOf(useIfNoValuesEntered));

				String discardIfValuesEntered = defaultValuesElement.attributeValue("discardIfValuesEntered");
				prompt.setDiscardDefaultsIfValuesEntered(Boolean.valueOf(discardIfValuesEntered));

				prompt.setDefaultValues(getStaticValues(defaultValuesElement, info.getName()));
			}

			return prompt;
		}

		/*
		 * This method returns the parameterinfo object
		 */
		private ParameterInfo getParameterInfo(Element anElement) {

			// get value from the parameterElement
			String paramType = anElement.attributeValue("type");
			String name = anElement.attributeValue("name");
			String displayName = anElement.attributeValue("displayName");
			String multiValue = anElement.attributeValue("multiValue");
			String breakAfter = anElement.attributeValue("breakAfter");
			String uiHint = anElement.attributeValue("uiHint");
			String required = anElement.attributeValue("required", "false");
			String submitCommaSeparatedList = anElement.attributeValue("submitCommaSeparatedList", "false");

			Element validator = anElement.element("validateQuery");

			ParameterInfo info = new ParameterInfo();
			info.setCaption(displayName);
			info.setName(name);
			info.setDataType(paramType);
			info.setMultiValue(Boolean.valueOf(multiValue));
			info.setBreakAfter(Boolean.valueOf(breakAfter));
			// Boolean.valueOf gives false for a null or non-"true" attribute, so a parameter is
			// optional unless required="true". multiValue and breakAfter likewise default to
			// false.
			info.setOptional(!(Boolean.valueOf(required)).booleanValue());
			// A validateQuery child marks the parameter as search-and-select.
			// validateParameterValue later runs that query against the user's input.
			info.setSearchAndSelect(validator != null);
			info.setSubmitCommaSeparatedList(Boolean.valueOf(submitCommaSeparatedList));
			info.setUiHint(uiHint);

			return info;
		}

		private DefaultReportParameter getPromptValues(Element aElement, String aName) {
			return getPromptValues(aElement, aName, null);
		}

		private DefaultReportParameter getPromptValues(Element aElement, String aName, String aReplacementValue) {
			// get the name of the db connection to be used
			String dbConnectionName = aElement.attributeValue("useDb");

			// The presence of useDb selects direct SQL through JNDI. Without it, the values come
			// from a report query against modelPath.
			if (dbConnectionName != null) {
				return getSqlBasedPromptValues(aElement, aName, aReplacementValue);
			}
			else {
				return getCognosQueryBasedPromptValues(aElement, aName, aReplacementValue);
			}
		}

		/**
		 * Generates a ReportParameter based on a list of static elements
		 * ('staticValue') in the XML
		 */
		private DefaultReportParameter getStaticValues(Element anElement, String aName) {
			// create a new default value
			DefaultReportParameter parameterValues = new DefaultReportParameter(aName);

			// set up the collection
			List parameterValueList = anElement.elements("staticValue");

			// set up the iterator
			Iterator valueIterator = parameterValueList.iterator();

			while (valueIterator.hasNext()) {
				// get the static value
				Element eachStaticValueElement = (Element) valueIterator.next();

				// get the value and display value
				String value = eachStaticValueElement.attributeValue("value");
				String displayValue = eachStaticValueElement.attributeValue("displayValue");

				// When a staticValue has no displayValue, its value doubles as the caption. For
				// example, value="NL" is shown as "NL".
				if (displayValue == null) {
					displayValue = value;
				}

				parameterValues.addValue(displayValue, value);
			}

			return parameterValues;

		}

		private DefaultReportParameter getSqlBasedPromptValues(Element aElement, String aName, String aReplacementValue) {
			Connection connection = null;
			PreparedStatement statement = null;
			ResultSet results = null;

			// create a new prompt value list
			DefaultReportParameter parameterValues = new DefaultReportParameter(aName);

			try {
				if (aElement != null) {
					// get the name of the db connection to be used
					String dbConnectionName = aElement.attributeValue("useDb");

					String valueName = aElement.attributeValue("valueName");
					String displayValueName = aElement.attributeValue("displayValueName");
					String query = aElement.getText();

					connection = getDbConnection(dbConnectionName);
					statement = connection.prepareStatement(query);
					// The replacement value is bound to the first placeholder only when it is
					// non-null. When validating, the query text must therefore contain exactly one
					// "?". For the plain values list it must contain none.
					if (aReplacementValue != null) {
						statement.setString(1, aReplacementValue);
					}
					results = statement.executeQuery();

					while (results.next()) {
						// valueName and displayValueName are result-set column labels, so they
						// must match the query's select list.
						String value = results.getString(valueName);
						String displayValue = results.getString(displayValueName);

						parameterValues.addValue(displayValue, value);
					}
				}
			}
			catch (SQLException e) {
				throw new RuntimeException(e);
			}
			finally {
				// The result set, statement and connection are all closed here.
				if (connection != null) {
					DbUtils.closeQuietly(connection, statement, results);
				}
			}

			return parameterValues;
		}

		private DefaultReportParameter getCognosQueryBasedPromptValues(Element aElement, String aName, String aReplacementValue) {
			// get the model path
			String modelPath = aElement.attributeValue("modelPath");

			// use list wrapper to generate valuesQuery
			ListReportWrapper wrapper = new ListReportWrapper(modelPath);

			// get the appropriate column names
			String valueNameString = aElement.attributeValue("valueName");
			ColumnReference valueName = new ColumnReference(valueNameString);

			String displayValueNameString = aElement.attributeValue("displayValueName", valueNameString);
			ColumnReference displayValueName = new ColumnReference(displayValueNameString);

			// add the appropriate columns to the wrapper
			if (!valueNameString.equals(displayValueNameString)) {
				wrapper.addColumn(valueName);
			}
			wrapper.addColumn(displayValueName);

			if (aReplacementValue != null) {
				// Single quotes in the replacement value are doubled so the value stays inside the
				// literal, for example O'Brien becomes O''Brien. The filter compares against the
				// display column, not the value column.
				ReportFilter filter = new ReportFilter("filterValue", displayValueName.getExpression() + " = '"
						+ aReplacementValue.replaceAll("\\'", "''") + "'");
				wrapper.addFilter(filter);
			}

			// create a new prompt value list
			DefaultReportParameter parameterValues = new DefaultReportParameter(aName);

			// get the collection of values we need
			List allRows = new GenericPromptValueCrnDao(modelPath, crnFacade).selectValues(wrapper);

			// set up the iterator for ListReportWrapper
			Iterator rowIterator = allRows.iterator();

			while (rowIterator.hasNext()) {
				Object eachRow = rowIterator.next();
				DataSet.Row row = (DataSet.Row) eachRow;
				String value = row.getValueFor(valueName);
				String displayValue = row.getValueFor(displayValueName);

				parameterValues.addValue(displayValue, value);
			}

			return parameterValues;
		}

		/**
		 * Generates a CascadingPromptSet based on the cascadingParameter
		 * definitions in the XML
		 */
		private CascadingPromptSet getCascadeSet(Element anElement) {

			// we are looking for the <valuesQuery> element
			Element hierarchyQuery = anElement.element("valuesQuery");

			// When the cascadingPromptSet has no valuesQuery child, this returns null.
			if (hierarchyQuery != null) {
				// we will now check if we are connecting directly to a database
				String dbConnectionName = hierarchyQuery.attributeValue("useDb");

				if (dbConnectionName != null) {
					return getSqlBasedCascadeSet(anElement);
				}
				else {
					return getCognosQueryBasedCascadeSet(anElement);
				}
			}
			// no values query available
			return null;
		}

		/**
		 * This method will attempt to generate a CascadingPromptSet by
		 * connecting to a DB and building up a hierarchical list of prompt
		 * options.
		 */
		private CascadingPromptSet getSqlBasedCascadeSet(Element anElement) {

			Connection connection = null;
			Statement statement = null;
			ResultSet results = null;

			try {

				// we are busy with some style of db based approach
				Element hierarchyQuery = anElement.element("valuesQuery");

				// get the top level information
				CascadingParameterInfo cascadingInfo = getCascadeInfo(anElement);

				// create a new cascadePromptSet
				CascadingPromptSet set = new CascadingPromptSet(cascadingInfo);

				// we have a db based version
				String dbConnectionName = hierarchyQuery.attributeValue("useDb");
				String query = hierarchyQuery.getText();

				// we need a collection with the required cascading prompt
				// information
				Collection promptsQueryInfo = getPromptQueryInfo(anElement);

				connection = getDbConnection(dbConnectionName);
				statement = connection.createStatement();
				// The query text is run as written, without parameters. Its columns must include
				// every valueName and displayValueName listed by the cascadingParameter children.
				results = statement.executeQuery(query);

				// run through the results and populate the hiearchical
				// structure accordingly
				while (results.next()) {

					// determine which resultset fields are to be used for each
					// parameter
					IHierarchicalPrompt eachHierarchicalObject = set;

					// loop through each parameter required
					Iterator valueIterator = promptsQueryInfo.iterator();

					while (valueIterator.hasNext()) {
						// current gives us the current value and displayValue
						// to search with
						PromptQueryInfo eachInfo = (PromptQueryInfo) valueIterator.next();

						// the parent object will attempt to find the child with
						// the same code
						String value = results.getString(eachInfo.getValueName());
						String displayValue = results.getString(eachInfo.getDisplayValueName());

						IHierarchicalPrompt existingObject = eachHierarchicalObject.getChild(value);

						// do we have a existing object? if not then add a new
						// one
						if (existingObject == null) {
							// create the object
							GenericHierarchicalPromptObject newObject = new GenericHierarchicalPromptObject(value, displayValue);

							// add the new object
							eachHierarchicalObject.addChild(newObject);

							existingObject = newObject;
						}

						// keep on parsing down the hieararchical tree
						eachHierarchicalObject = existingObject;

					} // end of iterator processing on result set

				}

				return set;
			}
			catch (SQLException e) {
				throw new RuntimeException(e);
			}
			finally {
				if (connection != null) {
					DbUtils.closeQuietly(connection, statement, results);
				}
			}
		}

		/**
		 * Generates a CascadingPromptSet by using a cognos query
		 * (ListReportWrapper)
		 * 
		 * @param anElement
		 * @return A cascadingPromptSet
		 */
		private CascadingPromptSet getCognosQueryBasedCascadeSet(Element anElement) {

			// get the values query element
			Element hierarchyQuery = anElement.element("valuesQuery");

			// get the top level information
			CascadingParameterInfo cascadingInfo = getCascadeInfo(anElement);

			// create a new cascadePromptSet
			CascadingPromptSet set = new CascadingPromptSet(cascadingInfo);

			// get the model path
			String modelPath = hierarchyQuery.attributeValue("modelPath");

			// use list wrapper to generate valuesQuery
			ListReportWrapper wrapper = new ListReportWrapper(modelPath);

			// we need a collection with the required cascading prompt
			// information
			Collection promptsQueryInfo = getPromptQueryInfo(anElement);

			// set up the prompts generator
			Iterator promptsIterator = promptsQueryInfo.iterator();

			while (promptsIterator.hasNext()) {
				PromptQueryInfo eachPromptQueryInfo = (PromptQueryInfo) promptsIterator.next();

				// add the value column
				wrapper.addColumn(new ColumnReference(eachPromptQueryInfo.getValueName()));

				// add the display value column
				wrapper.addColumn(new ColumnReference(eachPromptQueryInfo.getDisplayValueName()));
			}

			// select data for list wrapper
			List allRows = new GenericPromptValueCrnDao(modelPath, crnFacade).selectValues(wrapper);
			Iterator rowIterator = allRows.iterator();

			while (rowIterator.hasNext()) {
				DataSet.Row eachRow = (DataSet.Row) rowIterator.next();

				// determine which DataSet.Row fields are to be used for each
				// parameter
				IHierarchicalPrompt eachHierarchicalObject = set;

				// loop through each parameter required
				Iterator valueIterator = promptsQueryInfo.iterator();

				while (valueIterator.hasNext()) {
					// current gives us the current value and displayValue to
					// search with
					PromptQueryInfo eachInfo = (PromptQueryInfo) valueIterator.next();

					// the parent object will attempt to find the child with the
					// same code
					String value = eachRow.getValueFor(new ColumnReference(eachInfo.getValueName()));
					String displayValue = eachRow.getValueFor(new ColumnReference(eachInfo.getDisplayValueName()));

					// try and find a existing object
					IHierarchicalPrompt existingObject = eachHierarchicalObject.getChild(value);

					// do we have a existing object? if not then add a new one
					if (existingObject == null) {
						// create the object
						GenericHierarchicalPromptObject newObject = new GenericHierarchicalPromptObject(value, displayValue);

						// add the new object
						eachHierarchicalObject.addChild(newObject);

						existingObject = newObject;
					}

					// keep on parsing down the hieararchical tree
					eachHierarchicalObject = existingObject;

				}
			}

			return set;
		}

		/**
		 * Generates a collection of PromptQueryInfo objects (used for
		 * generating a cascadingpromptset)
		 */
		private Collection getPromptQueryInfo(Element anElement) {
			// now we can process the individual parameters
			List cascadingPromptsInfo = new ArrayList();

			// let's collect the cascadingParameter (s)
			Collection cascadingPrompts = anElement.elements("cascadingParameter");

			Iterator cascadingPromptIter = cascadingPrompts.iterator();

			while (cascadingPromptIter.hasNext()) {
				// each element contains several attributes
				Element eachElement = (Element) cascadingPromptIter.next();

				// get the attributes
				String parameterName = eachElement.attributeValue("parameterName");
				String valueName = eachElement.attributeValue("valueName");
				String displayValueName = eachElement.attributeValue("displayValueName");

				// what does this parameter cascade from?
				String cascadesFrom = eachElement.attributeValue("cascadesFrom");

				// add the info to the list
				PromptQueryInfo info = new PromptQueryInfo(parameterName, displayValueName, valueName, cascadesFrom);

				// The argument order is display name before value name, which differs from the
				// attribute read order above. Swapping them would swap the columns used for codes
				// and captions.
				cascadingPromptsInfo.add(info);
			}
			return cascadingPromptsInfo;
		}

		/*
		 * This method creates a linked list based on the information
		 * structure of
		 * a CascadingParameterInfo objects. ThisLinkedList structure can be used 
		 * to create a CascadingPromptSet
		 */
		private CascadingParameterInfo getCascadeInfo(Element anElement) {
			// create the parents
			CascadingParameterInfo outerCascadingParameterInfo = null;
			CascadingParameterInfo eachCascadingParameterInfo = null;

			// let's collect the cascadingParameter (s)
			Collection cascadingPrompts = anElement.elements("cascadingParameter");

			Iterator cascadingPromptIter = cascadingPrompts.iterator();

			while (cascadingPromptIter.hasNext()) {
				// each element contains several attributes
				Element eachElement = (Element) cascadingPromptIter.next();

				// get the parameter information
				CascadingParameterInfo cascadingParameterInfo = new CascadingParameterInfo(getParameterInfo(eachElement));

				// get the default value
				Element defaultValuesElement = eachElement.element("defaultValues");

				if (defaultValuesElement != null) {
					String useIfNoValuesEntered = defaultValuesElement.attributeValue("useIfNoValuesEntered");
					cascadingParameterInfo.setUseDefaultsIfNoValuesEntered(Boolean.valueOf(useIfNoValuesEntered));

					String discardIfValuesEntered = defaultValuesElement.attributeValue("discardIfValuesEntered");
					cascadingParameterInfo.setDiscardDefaultsIfValuesEntered(Boolean.valueOf(discardIfValuesEntered));

					cascadingParameterInfo.setDefaultValues(getStaticValues(defaultValuesElement, cascadingParameterInfo
							.getParameterInfo().getName()));
				}

				// add the parent
				if (outerCascadingParameterInfo == null) {
					outerCascadingParameterInfo = cascadingParameterInfo;
				}
				else {
					eachCascadingParameterInfo.setChildParameter(cascadingParameterInfo);
				}

				eachCascadingParameterInfo = cascadingParameterInfo;
			}

			return outerCascadingParameterInfo;
		}

		/** return the parsed screen */
		public GeneratedPromptScreen getScreen() {
			return generatedScreen;
		}

		/** clear the internal state */
		public void reset() {
			generatedScreen = null;
		}

		/**
		 * Will return an open database connection. This connection should be
		 * closed by invoking code.
		 * 
		 * @param aConnectionName
		 *            is the name of the data source, looked up in JNDI under
		 *            java:/jdbc/
		 */
		private Connection getDbConnection(String aConnectionName) {

			try {
				// The connection name is appended to a fixed JNDI prefix, so "reports" is looked
				// up as java:/jdbc/reports. The caller owns the returned connection and must close
				// it. Any lookup or connection failure is rethrown unchecked.
				String jndiName = "java:/jdbc/" + aConnectionName;
				log.debug("retrieving new JDBC connection for thread [" + Thread.currentThread().getName() + "]");
				InitialContext initContext = new InitialContext();
				Object obj = initContext.lookup(jndiName);
				DataSource dataSource = (DataSource) obj;
				return dataSource.getConnection();
			}
			catch (Exception e) {
				log.error("exception occurred [" + e.getMessage() + "]", e);
				throw new RuntimeException(e);
			}
		}

	} // end of inner class ElementHandler

	/**
	 * This holds the result-set or report column names for one cascade level, in the order the
	 * cascadingParameter elements appear.
	 */
	private static class PromptQueryInfo {
		private String parameterName;
		private String displayValueName;
		private String valueName;
		private String cascadesFrom;

		public PromptQueryInfo(String aParameterName, String aDisplayValueName, String aValueName, String aCascadesFrom) {
			super();

			parameterName = aParameterName;
			displayValueName = aDisplayValueName;
			valueName = aValueName;
			cascadesFrom = aCascadesFrom;
		}

		public String getParameterName() {
			return parameterName;
		}

		public void setParameterName(String aParameterName) {
			parameterName = aParameterName;
		}

		public String getDisplayValueName() {
			return displayValueName;
		}

		public void setDisplayValueName(String aDisplayValueName) {
			displayValueName = aDisplayValueName;
		}

		public String getValueName() {
			return valueName;
		}

		public void setValueName(String aValueName) {
			valueName = aValueName;
		}

		public String getCascadesFrom() {
			return cascadesFrom;
		}

		public void setCascadesFrom(String aCascadesFrom) {
			cascadesFrom = aCascadesFrom;
		}
	}

	private static class GenericPromptValueCrnDao extends AbstractCrnDao {

		public GenericPromptValueCrnDao(String aModelPath, CrnFacade aCrnFacade) {
			super(aModelPath, aCrnFacade);
		}

		public GenericPromptValueCrnDao(DaoCreationContext aContext, CrnFacade aCrnFacade) {
			super(aContext, aCrnFacade);
		}

		/**
		 * The row itself is returned, so selectValues yields DataSet.Row objects. The callers cast
		 * each element to that type.
		 */
		protected Object createInstanceFromRow(DataSet.Row aRow) {
			return aRow;
		}

		public List selectValues(ListReportWrapper aWrapper) {
			return super.executeMultiSelect(aWrapper);
		}
	}
}
