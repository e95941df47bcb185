package com.zennoza.rcl.core;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;

/**
 * Wraps an xml CRN.  All modifications are performed on an in-memory
 * copy of the xml.
 */
class ReportSpecWrapper
{
	private static final Log log = LogFactory.getLog(ReportSpecWrapper.class);
	private String xmlSpec;
	private Document xmlDocument;

	public ReportSpecWrapper(String aXmlSpec)
	{
		try
		{
			/* convert the report spec xml into an in-memory dom4j document
			 * so we only have to do this once.
			 */

			/* mask the namespace declaration before parsing */
			xmlSpec = StringUtils.replaceOnce(aXmlSpec, "xmlns", "xxxxx");
			// Only the first "xmlns" in the text is masked, as "xxxxx". The declaration then
			// parses as a plain attribute, so unprefixed XPath such as /report/queries matches.
			// getXmlSpec reverses this with its own replaceOnce, so the two masks must stay
			// identical.
			SAXReader reader = new SAXReader();
			// External general and parameter entities are switched off, so the parser does not
			// load or expand outside content named in a DOCTYPE.
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlDocument = reader.read(new StringReader(xmlSpec));
		}
		catch (Exception anException)
		{
			log.error(anException);
			// Any parse failure is logged and rethrown unchecked, so a wrapper never exists
			// without a parsed document.
			throw new RuntimeException(anException);
		}
	}

	/**
	 * Quotes a value as an XPath string literal, using concat() when it holds both quote kinds.
	 */
	private static String xpathLiteral(String aValue)
	{
		// A null value becomes the text "null" here rather than failing.
		String value = String.valueOf(aValue);
		if (value.indexOf('\'') < 0)
		{
			return "'" + value + "'";
		}
		if (value.indexOf('"') < 0)
		{
			return "\"" + value + "\"";
		}
		// A value with both quote kinds is split at each apostrophe. For example, a'b"c becomes
		// concat('a',"'",'b"c').
		return "concat('" + StringUtils.replace(value, "'", "',\"'\",'") + "')";
	}

	public String getXmlSpec()
	{
		try
		{
			// The first "xxxxx" is turned back into "xmlns", undoing the mask applied in the
			// constructor.
			String replaceNamespace = StringUtils.replaceOnce(new String(xmlDocument.asXML()), "xxxxx", "xmlns");

			// Hack : remove the XML Version tag
			String loseXmlVersion = replaceNamespace.substring(replaceNamespace.indexOf("\n"));

			// The substring drops everything before the first newline, which is where the XML
			// declaration sits. The result therefore starts with that newline. With no newline at
			// all, substring(-1) throws and is rethrown below.
			return loseXmlVersion;
		}
		catch (Exception anException)
		{
			log.error(anException);
			throw new RuntimeException(anException);
		}
	}

	public List getParameterNames()
	{
		List parameterNames = new ArrayList();
		// Every attribute named "parameter" anywhere in the document is collected, in document
		// order. Duplicates are kept.
		List attributes = xmlDocument.selectNodes("//@parameter");
		Iterator attributeIterator = attributes.iterator();
		while (attributeIterator.hasNext())
		{
			Attribute eachAttribute = (Attribute)attributeIterator.next();
			String parameterName = eachAttribute.getValue();
			parameterNames.add(parameterName);
		}
		return parameterNames;
	}

	/**
	 * Given an overall query result, find the column indicated by an Item expression in a CRN.
	 *
	 * @param aRefItem Column to find
	 * @param aQueryResult Result in which to find column
	 * @return Elements containing reported data
	 */
	private Collection getPositionalElementFromQueryResult(String aRefItem, Document aQueryResult)
	{
		Collection itemList = aQueryResult.selectNodes("//item");
		Iterator iter = itemList.iterator();
		// The position is 1-based to match XPath position(). If no item has that name, it ends one
		// past the item count.
		int position = 1;

		while (iter.hasNext())
		{
			Element element = (Element)iter.next();
			// An item without a name attribute fails here with NullPointerException.
			if (aRefItem.equals(element.attribute("name").getValue())) break;
			position++;
		}
		// Now position = column number in the query result

		// Now find rows for this data column
		Collection rowList = aQueryResult.selectNodes("//data/row");
		Iterator iterator = rowList.iterator();
		List valueList = new ArrayList();

		while (iterator.hasNext())
		{
			Element rowElement = (Element)iterator.next();
			// A row with no value at this position adds null, so the result always has one entry
			// per row.
			Element value = (Element)rowElement.selectSingleNode("value[position() = "+position+"]");
			valueList.add(value);
		}
		return valueList;
	}


	/**
	 * Removes a prompt page which is using the given parameter
	 * from the report spec.
	 *
	 */
	 public void removeParameterPrompt(String aParameterName)
	 {
		 List nodesToRemove = new ArrayList();
		 Collection promptPages = getPromptPageNodes();
		 Iterator promptPageIt = promptPages.iterator();

		 while (promptPageIt.hasNext())
		 {
			 Element promptPageNode = (Element) promptPageIt.next();
			 List promptElements = promptPageNode.selectNodes(".//*[@parameter="+xpathLiteral(aParameterName)+"]");

			 // Exactly one match removes the whole prompt page. Zero or several matches remove
			 // only the matching elements.
			 if ((promptElements==null) || (promptElements.size()!=1))
			 {
				 // remove only the elements using the parameter - the whole prompt page
				 // is removed only if exactly one element uses the parameter
				 if (promptElements!=null)
				 {
					 Iterator it = promptElements.iterator();

					 while (it.hasNext())
					 {
						 Element node = (Element) it.next();

						 node.getParent().remove(node);
					 }
				 }
			 }
			 else
			 {
				 promptPageNode.getParent().remove(promptPageNode);
			 }
		 }
	 }

	public String getFilters()
	{
		String xmlString = "";
		// The result is the concatenated XML of every filter element, or an empty string when
		// there are none.
		List nodes = xmlDocument.selectNodes("//filter");
		Iterator iterator = nodes.iterator();
		while (iterator.hasNext())
		{
			Node eachNode = (Node) iterator.next();
			xmlString += eachNode.asXML();
		}
		return xmlString;
	}

	public String getModelConnectionXml()
	{
		String xmlString = "";
		Node node = xmlDocument.selectSingleNode("/report/modelPath");
		// This requires /report/modelPath. A spec without it fails here with NullPointerException.
		xmlString = node.asXML();
		return xmlString;
	}


	/**
	 * Make query names unique
	 *
	 * @param aStartIndex Index to start numbering with
	 * @return New index for renumbering
	 */
	public int makeQueryNamesUnique(int aStartIndex)
	{
		// Each renamed query takes the next index, and the return value is one past the last used.
		// For example, start 5 with queries Q1 and Q2 gives query_5_Q1 and query_6_Q2, and returns
		// 7. Passing that on keeps prefixes distinct across specs.
		int newIndex = aStartIndex;
		List elements = xmlDocument.selectNodes("/report/queries/query/@name");
		Iterator iterator = elements.iterator();


		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "query_"+newIndex+"_"+originalValue;

			eachAttribute.setValue(newValue);

			// need to go through file replacing the old query name with the new
			// and this mapping of new to old value only happens here
			List refElements = xmlDocument.selectNodes("//*[@refQuery="+xpathLiteral(originalValue)+"]");
			Iterator refElementIterator = refElements.iterator();
			while (refElementIterator.hasNext())
			{
				Element eachRefElement = (Element) refElementIterator.next();
				eachRefElement.addAttribute("refQuery", newValue);
			}
			newIndex++;
		}
		return newIndex;
	}


	/**
	 * Make variable names unique
	 *
	 * @param aStartIndex Index to start numbering with
	 * @return New index for renumbering
	 */
	public int makeVariableNamesUnique(int aStartIndex)
	{
		int newIndex = aStartIndex;
		List elements = xmlDocument.selectNodes("/report/variableList/variable/@name");
		Iterator iterator = elements.iterator();

		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "variable_"+newIndex+"_"+originalValue;

			eachAttribute.setValue(newValue);

			// need to go through file replacing the old variable name with the new.
			// and this mapping of new to old value only happens here
			List refElements = xmlDocument.selectNodes("//*[@refVariable="+xpathLiteral(originalValue)+"]");
			Iterator refElementIterator = refElements.iterator();
			while (refElementIterator.hasNext())
			{
				Element eachRefElement = (Element) refElementIterator.next();
				eachRefElement.addAttribute("refVariable", newValue);
			}
			newIndex++;
		}
		return newIndex;
	}

	public int makePageNamesUnique(int aStartIndex)
	{
		int newIndex = aStartIndex;
		// Pages anywhere under a layout are renamed. Nothing else refers to page names here, so
		// there is no reference pass.
		List elements = xmlDocument.selectNodes("/report/layouts/layout//page/@name");
		Iterator iterator = elements.iterator();

		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "page_"+newIndex+"_"+originalValue;

			eachAttribute.setValue(newValue);
			newIndex++;
		}
		return newIndex;
	}

	public int makeListNamesUnique(int aStartIndex)
	{
		int newIndex = aStartIndex;
		List elements = xmlDocument.selectNodes("/report/layouts/layout//list/@name");
		Iterator iterator = elements.iterator();

		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "list_"+newIndex+"_"+originalValue;

			eachAttribute.setValue(newValue);

			// need to go through file replacing the old list name with the new.
			// and this mapping of new to old value only happens here
			List refElements = xmlDocument.selectNodes("//*[@name="+xpathLiteral(originalValue)+"]");
			Iterator refElementIterator = refElements.iterator();
			while (refElementIterator.hasNext())
			{
				Element eachRefElement = (Element) refElementIterator.next();
				eachRefElement.addAttribute("name", newValue);
			}
			newIndex++;
		}
		return newIndex;
	}

	public int makeCrosstabNamesUnique(int aStartIndex)
	{
		int newIndex = aStartIndex;
		List elements = xmlDocument.selectNodes("/report/layouts/layout//crosstab/@name");
		Iterator iterator = elements.iterator();

		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "crosstab_"+newIndex+"_"+originalValue;

			eachAttribute.setValue(newValue);

			// need to go through file replacing the old crosstab name with the new.
			// and this mapping of new to old value only happens here
			List refElements = xmlDocument.selectNodes("//*[@name="+xpathLiteral(originalValue)+"]");
			Iterator refElementIterator = refElements.iterator();
			while (refElementIterator.hasNext())
			{
				Element eachRefElement = (Element) refElementIterator.next();
				eachRefElement.addAttribute("name", newValue);
			}
			newIndex++;
		}
		return newIndex;
	}

	public int makeParamUnique(int aStartIndex)
	{
		int newIndex = aStartIndex;
		// Only report pages directly under reportPages are renamed, with the same "page_" prefix
		// used by makePageNamesUnique.
		List elements = xmlDocument.selectNodes("/report/layouts/layout/reportPages/page/@name");
		Iterator iterator = elements.iterator();

		while (iterator.hasNext())
		{
			Attribute eachAttribute = (Attribute) iterator.next();
			String originalValue = eachAttribute.getValue();
			String newValue = "page_" + newIndex + "_" + originalValue;
			eachAttribute.setValue(newValue);
			newIndex++;
		}
		return newIndex;
	}

	public Collection getQueryNodes()
	{
		return xmlDocument.selectNodes("/report/queries/query");
	}

	public Collection getVariableNodes()
	{
		return xmlDocument.selectNodes("/report/variableList/variable");
	}

	public Collection getPageNodes()
	{
		return xmlDocument.selectNodes("/report/layouts/layout/reportPages/page");
	}

	public Collection getPromptPageNodes()
	{
		return xmlDocument.selectNodes("/report/layouts/layout/promptPageList/page");
	}

	public Element getFirstPageHeader()
	{
		// The first header in document order across all report pages is returned, or null when
		// none exist.
		Collection nodeList = xmlDocument.selectNodes("/report/layouts/layout/reportPages/page/pageHeader");
		Element firstHeader = null;
		if (nodeList != null && nodeList.size()>0)
		{
			firstHeader = (Element) nodeList.iterator().next();
		}
		return firstHeader;
	}

	public Element getFirstPageFooter()
	{
		// The first footer in document order is returned, or null when none exist.
		Collection nodeList = xmlDocument.selectNodes("/report/layouts/layout/reportPages/page/pageFooter");
		Element firstFooter = null;
		if (nodeList != null && nodeList.size()>0)
		{
			firstFooter = (Element) nodeList.iterator().next();
		}
		return firstFooter;
	}

	public String getModelConnectionString()
	{
		// the model path is either the text of /report/modelPath or the srcModel attribute of CRQReport
		Element modelConnectionNode = (Element) xmlDocument.selectSingleNode("/report/modelPath");
		String modelConnectionPath = null;
		if (modelConnectionNode!=null)
		{
			modelConnectionPath = modelConnectionNode.getText();
		} else
		{
			// This path is relative to the document node, so it matches only when CRQReport is the
			// root element.
			modelConnectionNode = (Element) xmlDocument.selectSingleNode("CRQReport");
			if (modelConnectionNode!=null)
			{
				modelConnectionPath = modelConnectionNode.attributeValue("srcModel");
			}
		}
		// Literal "&apos;" sequences left in the text become apostrophes. When neither source is
		// found, the result is null.
		return StringUtils.replace(modelConnectionPath, "&apos;", "'");
	}

	public Collection getStyleClassNodes()
	{
		return xmlDocument.selectNodes("/report/classStyles/classStyle");
	}

	public Collection getXmlAttributes()
	{
		return xmlDocument.selectNodes("/report/XMLAttributes/XMLAttribute");
	}
}
