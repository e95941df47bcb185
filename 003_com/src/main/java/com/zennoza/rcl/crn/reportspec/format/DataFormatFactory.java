package com.zennoza.rcl.crn.reportspec.format;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Element;

/**
 * Factory object used to parse and manage the data formats for the data items in a report template.
 *
 */
public class DataFormatFactory {
	
	private static final Log log = LogFactory.getLog(DataFormatFactory.class);

	/**
	 * Parse an XML element representing a data format and create a corresponding format object. 
	 * <p>Not implemented yet; always returns null.
	 * 
	 * @param aDataFormatElement the "DataItemExprFormat" element defined in the XML to associate 
	 *  the format with a data item.
	 * @return the parsed format object.
	 */
	public IDataFormat parse(Element aDataFormatElement) {
		
		// A null result comes back for every element, so null here does not mean the element was
		// malformed.
		return null;
	}
	
	/**
	 * Create a data format object using a string defining of the "type" of format to be created.
	 * <p>Not implemented yet; always returns null.
	 * @param aDataFormatType the type of format to be created. 
	 * @return the created format object.
	 */
	public IDataFormat createDataFormat(String aDataFormatType) {
		
		
		return null;
	}
}
