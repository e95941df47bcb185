package com.zennoza.rcl.crn.reportspec.format;

import com.zennoza.rcl.crn.CrnFacade;
import com.zennoza.rcl.crn.metadata.PackageMetaData;
import com.zennoza.rcl.crn.metadata.QueryItem;
import com.zennoza.rcl.crn.metadata.ReferenceDataCache;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 
 * Base class for all formats. 
 * It is an abstract class having the following static enum to define the 
 * data format types like Number,Text, Date etc
 *
 */
public abstract class DataFormat {
			
	private static final Log log = LogFactory.getLog(DataFormat.class);
	
	/**
	 * This enum defines the different format types
	 *
	 */
	public enum dataFormatsEnum  {
		Text,
		Number,
		Percent,
		Currency,
		Date,
		Time,
		DateTime,
		Interval,
		Custom
	}
	
	/**
	 * Create a DataFormat based off the Format Model information
	 * @param aCrnFacade the crn facade
	 * @param aSpecModelPath the model path
	 * @param aDataItemExpression the data item expression
	 * @return a DataFormat object based on the model information
	 */
	public static DataFormat getFMDataFormat(CrnFacade aCrnFacade, String aSpecModelPath, String aDataItemExpression) {

		// Stays null, and is returned as null, when the item is not found, the format is blank,
		// the first format child is not numberFormat, or any step fails.
		DataFormat df = null;

		try {			
			// ClassCastException from a node that is not a QueryItem reaches the outer catch, so
			// the result is null.
			PackageMetaData packageRoot = ReferenceDataCache.getInstance().getPackageMetaData(aCrnFacade.getCrnSettingsAndCredentials(), aSpecModelPath);
			QueryItem queryItem = (QueryItem)packageRoot.getNodeByRef(aDataItemExpression);
			
			if (queryItem != null){						
				String format = queryItem.getFormat();
				// Initialised so the DocumentException handler can log it even when parsing fails.
				String decoded = "";
				
				if (format != null && format.trim().length() > 0) {
					try  {
						//Un-escape XML twice.
						decoded = StringEscapeUtils.unescapeXml(format);
						// The stored format is escaped twice. For example "&amp;lt;" becomes
						// "&lt;" after the first pass and "<" after the second.
						decoded = StringEscapeUtils.unescapeXml(decoded);
					
						//Parse without resolving external entities or DTDs
						SAXReader reader = new SAXReader();
						// If the parser rejects one of these features, the exception reaches the
						// outer catch and the method returns null.
						reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
						reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
						reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
						Document doc = reader.read(new StringReader(decoded));
						
						// Only the first child of formatGroup is used. If the path matches
						// nothing, getName throws, the outer catch logs it, and the result is
						// null.
						Element formatElement = (Element)doc.selectSingleNode("/format/formatGroup/*");
												
						/**
						 * The one important thing to note is that if additional formatting types
						 * are added in the future, this if statement must be adjusted 
						 **/
						if (formatElement.getName().equals("numberFormat")) {
							NumberFormat nf = new NumberFormat();
							
							//Parse the attributes into key/value pairs
							List<Attribute> attributes = formatElement.attributes();
							for (Attribute attr : attributes) {
								String attributeName = attr.getName();
								String attributeValue = attr.getValue();
								
								try {
									// Attribute names missing from attributeMap are ignored. A
									// failed property set is logged and the loop goes on with the
									// next attribute.
									String propertyName = NumberFormat.attributeMap.get(attributeName);
									
									if (propertyName != null)
										BeanUtils.setProperty(nf, propertyName, attributeValue);
								} 
								catch (IllegalAccessException e) {
									log.error(e.getMessage(), e);
								} catch (InvocationTargetException e) {
									log.error(e.getMessage(), e);
								}
							}
							df = nf;
						}
					} catch (DocumentException e) {
						// Logs both the raw and the unescaped text, so the failing input can be
						// seen next to the stack trace.
						log.error(format);
						log.error(decoded);
						log.error(e.getMessage(), e);
					}
				}
			}
			else {
				log.warn("Unable to locate " + aDataItemExpression + " in the package.");
			}
		} catch (Throwable e) {
			// Catches every Throwable, so callers never see an exception and must handle a null
			// result.
			log.error(e.getMessage(), e);
		}
		
		return df;
	}
	
	/**
	 * This method creates a TextFormat object for a format of type text or NumberFormat object
	 * for the type number.
	 * 
	 * @param aFormatType - format type as enum
	 * @return DataFormat object created for the format type
	 */
	public static DataFormat getFormat(dataFormatsEnum aFormatType) {
		// Only Text and Number are supported. Every other constant, and null, ends in
		// IllegalArgumentException; null gives the message "'null' is not a valid data format."
		if (aFormatType==dataFormatsEnum.Text){
			return new TextFormat();
		}
		else if (aFormatType==dataFormatsEnum.Number){
			return new NumberFormat();
		}
		else {
			throw new IllegalArgumentException("'"+aFormatType+"' is not a valid data format.");
		}
		
	}
	
	/**
	 * This method builds the XML element string defining the data format. This must be 
	 * overriden by subclasses of DataFormat to properly format the object.
	 * 
	 * @return XML element defining this formatter.
	 */
	public abstract Element toXMLElement();
	
	/**
	 * This method parses and sets values of the data format in the base class's enclosing XML
	 * element.  This must be overriden by subclasses of DataFormat to properly read in the read 
	 * properties
	 * 
	 * @param aFormatElement the 'formatGroup' tag to parse.
	 */
	public abstract void setValues(Element aFormatElement);
}
