package com.zennoza.rcl.crn.reportspec.format;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Interface that all data formats must implement.  <code>IDataFormat</code> objects can be converted
 * to XML and should be created using the {@link DataFormatFactory}.
 *
 */
public interface IDataFormat {
	
	/**
	 * Return the type; "number", "percent", etc, of <code>IDataFormat</code> class this object is.
	 */
	public abstract String getType();
	
	/**
	 * Transform the format object to an XML element.
	 * <p>This method will also append the XML to the supplied branch.
	 * @param aParent the parent XML branch to append the format element to.
	 * @return the formated element.
	 */
	public abstract Element toXml(Branch aParent);

	/**
	 * Transform the format object to an XML element.
	 * @return the formated element.
	 */
	public abstract Element toXml();
	
	/**
	 * Parse the format from the supplied element.
	 * 
	 * @param aFormatElement the "DataItemExprFormat" element defined in the XML to associate the 
	 * format with a data item.
	 */
	public abstract void parse(Element aFormatElement);
}
