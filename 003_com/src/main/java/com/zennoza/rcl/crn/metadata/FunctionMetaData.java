/*
 * Fetches the function catalogue for one package from the report service and turns its XML reply
 * into a tree of FunctionGroup and Function nodes, along with the decimal and list separators.
 * loadFromCrn escapes the package path and sends a metadata request. It waits for the reply,
 * encodes whitespace inside double-quoted values, and streams the XML through a dom4j SAXReader.
 * The inner ElementHandler builds the tree by side effect: it is bound to the new instance and
 * writes rootFunctionGroup and both separators straight into it. After parsing, a
 * TraversalOrderVisitor pass numbers the nodes that the root group's accept hands it.
 * getNodeByPath then resolves slash-separated names against that tree.
 */
package com.zennoza.rcl.crn.metadata;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.CrnSettings;
import com.zennoza.rcl.crn.CrnUtil;
import com.zalvaza.cogfusion.IReportServiceMetadataSpecification;
import com.zalvaza.cogfusion.asynch.IAsynchDetailReportMetadata;
import com.zalvaza.cogfusion.asynch.IAsynchReply;
import com.zalvaza.cogfusion.service.IReportService;

import java.io.ByteArrayInputStream;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.Collections;
import java.util.Stack;

import org.apache.commons.lang.time.StopWatch;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;
import org.dom4j.ElementPath;
import org.dom4j.io.SAXReader;

/**
 * Holder for function metadata (as opposed to result set metadata).
 *
 * <p>Knows how to parse the xml metadata into a Java object graph.	
 * 
 */
public class FunctionMetaData implements Serializable
{		
	private static final Log log = LogFactory.getLog(FunctionMetaData.class);
	/**
	 * Stays null for instances built by loadFromCrn, which uses the one-argument constructor.
	 */
	private CrnSettings crnSettings;
	private String packagePath;
	/**
	 * Filled either by the four-argument constructor or, during parsing, from the value attribute
	 * of a decimalSeparator element.
	 */
	private String decimalSeparator;
	private String listSeparator;
	/**
	 * Null until parsing meets the first group whose name attribute is empty, so accept and
	 * getNodeByPath need a parsed instance.
	 */
	private FunctionGroup rootFunctionGroup;
	
	/**
	 * Used by loadFromCrn, which leaves the separators and root group for the ElementHandler to
	 * fill.
	 */
	public FunctionMetaData(String aPackagePath) {
		packagePath = aPackagePath;
	}
	
	public FunctionMetaData(CrnSettings aCrnSettings, String aPackagePath, String aDecimalSeparator, String aListSeparator)
	{
		crnSettings = aCrnSettings;
		packagePath = aPackagePath;
		decimalSeparator = aDecimalSeparator;
		listSeparator = aListSeparator;
	}

	public CrnSettings getCrnSettings()
	{
		return crnSettings;
	}

	public String getPackagePath()
	{
		return packagePath;
	}

	public String getDecimalSeparator()
	{
		return this.decimalSeparator;
	}

	public String getListSeparator()
	{
		return this.listSeparator;
	}

	public void setListSeparator(String aListSeparator)
	{
		this.listSeparator = aListSeparator;
	}	

	public void setDecimalSeparator(String aDecimalSeparator)
	{
		this.decimalSeparator = aDecimalSeparator;
	}	

	public FunctionGroup getRootFunctionGroup()
	{
		return rootFunctionGroup;
	}	
	
	/**
	 * Delegates the whole walk to the root group, so calling it before parsing, or when no
	 * empty-named group was found, dereferences null.
	 */
	public void accept(IFunctionMetaDataVisitor aVisitor)
	{
		getRootFunctionGroup().accept(aVisitor);
	}


    /**
	 * Retrieves function metadata(in XML) from the supplied <code>crnFacade</code>, parses it and returns a FunctionMetaData object.
     *
     * @param aPackagePath
     * @param aCrnFacade
     * @return the {@link FunctionMetaData}
     */
	@SuppressWarnings({ "deprecation", "rawtypes" })
	public static FunctionMetaData loadFromCrn(String aPackagePath, CrnFacade aCrnFacade)
	{
		// Only an ampersand that does not start an entity is escaped, so entities already in the
		// path, such as "&amp;", are not escaped twice. Double quotes and "<" are escaped too.
		// Example: "Sales & Marketing" is sent as "Sales &amp; Marketing".
		String path = aPackagePath;

		if (path.contains("&")) {
			path = aPackagePath.replaceAll("&(?!#?\\w+;)", "&amp;");
		}
		// The escaped path is placed inside a double-quoted connection attribute of the request,
		// so a raw quote or "<" there would break the request XML.
		path = path.replace("\"", "&quot;").replace("<", "&lt;");
		
		try
		{
			// Asks for up to five numbered example, result and resultdata properties per function,
			// which matches the 1 to 5 loops in ElementHandler. The authoring locale is fixed at
			// en-us.
			String functionMetaDataRequest = 
				"<request>" +
				"<metadataRequest connection=\"" + path + "\">" +
				"   <Functions authoringLocale=\"en-us\">" +
                    "      <Properties>" +
                    "         <Property name=\"/@decimalSeparator\"/>" +
                    "         <Property name=\"/@listSeparator\"/>" +
                    "         <Property name=\"./group\"/>" +
                    "         <Property name=\"group/@\"/>" +
                    "         <Property name=\"./function\"/>" +
                    "         <Property name=\"function/@name\"/>" +
                    "         <Property name=\"function/@tip\"/>" +
                    "         <Property name=\"function/@syntax\"/>" +
                    "         <Property name=\"function/@dropText\"/>" +
                    "         <Property name=\"function/@example.1\"/>" +
                    "         <Property name=\"function/@example.2\"/>" +
                    "         <Property name=\"function/@example.3\"/>" +
                    "         <Property name=\"function/@example.4\"/>" +
                    "         <Property name=\"function/@example.5\"/>" +
                    "         <Property name=\"function/@result.1\"/>" +
                    "         <Property name=\"function/@result.2\"/>" +
                    "         <Property name=\"function/@result.3\"/>" +
                    "         <Property name=\"function/@result.4\"/>" +
                    "         <Property name=\"function/@result.5\"/>" +
                    "         <Property name=\"function/@resultdata.1\"/>" +
                    "         <Property name=\"function/@resultdata.2\"/>" +
                    "         <Property name=\"function/@resultdata.3\"/>" +
                    "         <Property name=\"function/@resultdata.4\"/>" +
                    "         <Property name=\"function/@resultdata.5\"/>" +
                    "         <Property name=\"function/@type\"/>" +
                    "      </Properties>" +
                    "   </Functions>" +                    
				"</metadataRequest>" +
				"</request>";

			
			IReportServiceMetadataSpecification mdSpec = aCrnFacade.getCognosSession().getFactory().newReportServiceMetadataSpecification();
			mdSpec.setValue(functionMetaDataRequest);
			IReportService reportService = aCrnFacade.getReportService();
			IAsynchReply mdResponse = reportService.runSpecification(mdSpec, Collections.emptyList(), Collections.emptyList()); 
			// The reply from runSpecification is replaced by the completed reply that
			// CrnUtil.waitUntilComplete returns, and only that one is searched for the metadata
			// detail.
			mdResponse = CrnUtil.waitUntilComplete(mdResponse, reportService, Collections.emptyList(), Collections.emptyList(), aCrnFacade.getCognosSession());
			IAsynchDetailReportMetadata crnMetaData = (IAsynchDetailReportMetadata)CrnUtil.retrieveFromResponseDetails(mdResponse, IAsynchDetailReportMetadata.class, true);
			// Times only the local parse, not the service round trip above.
			StopWatch stopWatch = new StopWatch();
			stopWatch.start();
			SAXReader saxReader = new SAXReader();
			// Keeps the caller's unescaped path, not the escaped copy sent in the request.
			FunctionMetaData functionMetaData = new FunctionMetaData(aPackagePath);
			// Inner-class instance created through functionMetaData, so its writes to
			// rootFunctionGroup and the separators land on the object returned below.
			FunctionMetaData.ElementHandler elementHandler = functionMetaData.new ElementHandler();
			// As the default handler, it receives onStart and onEnd for every element whatever its
			// path. The Document that read returns is not used; only the handler's side effects
			// matter.
			saxReader.setDefaultHandler(elementHandler);

			String xmlMetadata = crnMetaData.getMetadata();			
			// XML attribute-value normalisation turns literal tab, CR and LF into spaces.
			// Rewriting them as character references keeps them in tips and examples held in
			// attributes.
			String encodedXmlMetadata = encodeXmlWhiteSpace(xmlMetadata);
			// Encoding and decoding both use UTF-8, so the two must stay matched.
			ByteArrayInputStream bs = new ByteArrayInputStream(encodedXmlMetadata.getBytes("UTF-8"));
			InputStreamReader sr = new InputStreamReader(bs, "UTF-8");
			saxReader.read(sr);
			stopWatch.stop();
			log.debug("took [" + stopWatch.toString() + "] to parse function metadata");
			// Runs after parsing so that the tree is complete before numbering starts.
			functionMetaData.accept(new TraversalOrderVisitor());
			return functionMetaData;
		}
		catch (Exception e)
		{
			// Every failure, whether from the service, the encoding or the parse, is logged and
			// rethrown unchecked, so callers never receive a partial object.
			log.error("exception occurred [" + e.getMessage() + "]", e); 
			 throw new RuntimeException(e);
		} 
	}

	/*
	 * encodes all XML white space characters (tab, CR, LF) embedded in double quotes
	 * into their respective character entity references (&#x9; for tab for example)
	 */
	private static String encodeXmlWhiteSpace(String aUnencodedXml)
	{
		// The input length is only a starting capacity. Each encoded character grows the output by
		// four or five characters.
		StringBuilder encoded = new StringBuilder(aUnencodedXml.length());
		final int LF = 0x000A;
		final String encodedLf = "&#xA;";
		final int CR = 0x000D;
		final String encodedCr = "&#xD;";
		final int TAB = 0x0009;
		final String encodedTab = "&#x9;";
		final int DOUBLE_QUOTE = 0x0022;
		// Flips on every double quote in the document, text content included. Apostrophe-delimited
		// values are not tracked. Example: a="x<TAB>y" becomes a="x&#x9;y".
		boolean delimitedString = false;
		CharArrayReader reader = new CharArrayReader(aUnencodedXml.toCharArray());
		int value = 0;
		
		try 
		{
			// Reads one char at a time until the reader returns -1 at the end of the array.
			for (value = reader.read(); value > -1; value = reader.read()) {
				switch (value) {
					case DOUBLE_QUOTE:
						delimitedString = !delimitedString;
						encoded.append((char)value);
						break;
						
					// Inside quotes, a CR LF pair becomes "&#xD;&#xA;", because each character is
					// handled on its own.
					case LF:
						if (delimitedString) {
							encoded.append(encodedLf);
						}
						else {
							encoded.append((char)value);
						}
						break;
				
					case CR:
						if (delimitedString) {
							encoded.append(encodedCr);
						}
						else {
							encoded.append((char)value);
						}
						break;
				
					case TAB:
						if (delimitedString) {
							encoded.append(encodedTab);
						}
						else {
							encoded.append((char)value);
						}
						break;
						
					default:
						encoded.append((char)value);
						break;					
				}
			}
		}
		catch (IOException e)
		{
			// The IOException is logged rather than thrown, and whatever had been built so far is
			// returned.
			log.error(e);
		}
		return encoded.toString();
	}
	
	/**
	 * Two stacks mirror the nesting of open group and function elements. onStart pushes, onEnd
	 * pops, and the top of each stack is the enclosing node for child elements.
	 */
	private class ElementHandler implements org.dom4j.ElementHandler
	{
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Stack groups;
		@SuppressWarnings({ "unchecked", "rawtypes" })
		private Stack functions;
		
		@SuppressWarnings("unchecked")
		public ElementHandler()
		{
			groups = new Stack();
			functions = new Stack();
		}

		public void onStart(org.dom4j.ElementPath aElementPath)
		{
			org.dom4j.Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			
			// A group without a name attribute yields a null name, which fails the empty-string
			// test and is attached to the current parent. If no group is open at that point, peek
			// throws EmptyStackException.
			if ("group".equals(tagName))
			{
				FunctionGroup newGroup = new FunctionGroup(element.attributeValue("name"));
				if ("".equals(newGroup.getName()))
				{
					if (rootFunctionGroup == null)
					{
						rootFunctionGroup = newGroup;
					}
					else
					{
						// This group is still pushed below, so anything nested in it is added to
						// this detached group and not to the tree.
						log.debug("note: ignoring non-root function group with empty name...");
					}
				}
				else
				{
					getParentGroup().addChild(newGroup);
				}
				// Pushed on every branch so that the pop in onEnd stays balanced.
				groups.push(newGroup);
			}
			else if ("functionsRoot".equals(tagName))
			{
				log.debug(tagName);
			}
			else if ("function".equals(tagName))
			{
				Function function = new Function(
						  element.attributeValue("name")
						, element.attributeValue("type")
						, element.attributeValue("syntax")
						, element.attributeValue("dropText")
						, element.attributeValue("tip"));
				
				// Example: example.1 and example.3 set but example.2 absent gives one example,
				// because the loop stops at the first missing or empty index.
				for (int i = 1; i < 6; i++)
				{
					String example = element.attributeValue("example." + Integer.toString(i));
					if (example != null && example.length() > 0)
					{
						String result = element.attributeValue("result." + Integer.toString(i));
						String resultData = element.attributeValue("resultdata." + Integer.toString(i));
						FunctionExample functionExample = new FunctionExample(
								example, result, resultData);
						function.getExamples().add(functionExample);
					}
					else
					{
						break;
					}
				}
				// Attaches the function to the innermost open group. It is attached at start so
				// that it exists before any syntax or tip child ends.
				getParentGroup().addChild(function);
				// Stays on the stack until its end tag, so syntax and tip children and the
				// child-element examples in onEnd can find it.
				functions.push(function);
			}
			else if ("decimalSeparator".equals(tagName))
			{
				// Writes the outer instance's field, replacing any value set earlier.
				decimalSeparator = element.attributeValue("value");
			}
			else if ("listSeparator".equals(tagName))
			{
				listSeparator = element.attributeValue("value");
			}
		}

		private FunctionGroup getParentGroup()
		{
			return (FunctionGroup)groups.peek();
		}
		
		private Function getParentFunction()
		{
			return (Function) functions.peek();
		}
		
		public void onEnd(org.dom4j.ElementPath aElementPath)
		{
			org.dom4j.Element element = aElementPath.getCurrent();
			String tagName = element.getName();
			if ("group".equals(tagName))
			{
				groups.pop();
			}
			else if ("function".equals(tagName))
			{
				Function function = getParentFunction();

				// At end time dom4j has built the function's child elements, so examples given as
				// children are read here. They are appended after any attribute examples from
				// onStart.
				for (int i = 1; i < 6; i++)
				{
					//examples may also come as child elements; stop at the first missing or empty one
					Element exampleElement = element.element("example." + Integer.toString(i));
					if (exampleElement != null && exampleElement.getText() != null && exampleElement.getText().length() > 0)
					{
						String example = exampleElement.getText();
						String result = element.elementText("result." + Integer.toString(i));
						String resultData = element.elementText("resultdata." + Integer.toString(i));
	
						FunctionExample functionExample = new FunctionExample(
								example, result, resultData);
						function.getExamples().add(functionExample);
					}
					else
					{
						break;
					}					
				}
				functions.pop();
			}
			else if ("syntax".equals(tagName))
			{
				// The text of a syntax child overrides the attribute value given to the Function
				// constructor. A syntax element with no open function makes peek throw
				// EmptyStackException.
				getParentFunction().setSyntax(element.getText());
			}
			else if ("tip".equals(tagName))
			{
				getParentFunction().setTip(element.getText());
			}
		}		
	}
	
	/**
	 * One counter shared by groups and functions, so orders are unique across both kinds and
	 * follow the order in which the root group's accept calls visit. Example: the root gets 0 and
	 * the next visited node gets 1.
	 */
	static class TraversalOrderVisitor implements IFunctionMetaDataVisitor
	{
		private int traversalOrder = 0;
		
		public void visit(FunctionGroup aGroup)
		{
			aGroup.setTraversalOrder(traversalOrder++);
		}

		public void visit(Function aFunction)
		{
			aFunction.setTraversalOrder(traversalOrder++);
		}		
	}
	
	/**
	 * Tries to identify and return the node with the supplied <code>aPath</code>.
	 * 
	 * <p>Throws an {@link IllegalArgumentException} if a path element cannot be resolved, and an
	 * {@link IllegalStateException} if a {@link Function} appears where a {@link FunctionGroup} is expected.
	 * 
	 * @param aPath
	 */
	public IFunctionMetaDataNode getNodeByPath(String aPath)
	{
		// Example: "/Math/abs" splits to ["", "Math", "abs"]. "Math" must resolve to a group
		// because a token follows it, and "abs" is returned. "/" splits to an empty array and ""
		// to [""], so both return null. A trailing slash is dropped by split. A path without a
		// leading slash loses its first name, because index 0 is always skipped.
		String[] toks = aPath.split("/"); //first item will be ""
		FunctionGroup currentGroup = rootFunctionGroup;
		IFunctionMetaDataNode node = null;
		// Used only to make the error messages say how far resolution got.
		String resolvedSoFar = "";
		for (int i = 1; i < toks.length; i++)
		{
			node = currentGroup.getChildByName(toks[i]);
			if (node == null)
			{
				throw new IllegalArgumentException("failed to resolve path [" + aPath + "], got up to [" + resolvedSoFar + "], but then had trouble with [" + toks[i] + "]");
			}
			resolvedSoFar += "/" + toks[i];
			
			//if there is another iteration to come, we'll expect a FunctionGroup
			if (i + 1 < toks.length)
			{
				if (node.isFunctionGroup())
				{
					currentGroup = (FunctionGroup)node;
				}
				else
				{
					throw new IllegalStateException("invalid path, [" + resolvedSoFar + "] is a function, NOT a functionGroup");
				}
			}
		}
		return node;
	}
}
