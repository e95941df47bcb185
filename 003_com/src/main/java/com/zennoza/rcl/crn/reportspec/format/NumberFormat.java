/*
 * Holds the optional settings of a number format and converts them to and from the attributes of a
 * numberFormat XML element. Reading goes through attributeMap: each known attribute name is looked
 * up, and BeanUtils sets the matching bean property from the attribute text, either here in
 * setValues or in DataFormat.getFMDataFormat, which share the same map. Writing in toXMLElement
 * walks the fields by hand and emits an attribute only for fields that are not null, so an object
 * with nothing set yields an empty numberFormat inside dataFormat. The String setter overloads let
 * text values from XML reach the int and boolean setters.
 */
package com.zennoza.rcl.crn.reportspec.format;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Attribute;
import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * This class defines all the number data item format properties to be used
 * in the report xml.
 * 
 *
 */
public class NumberFormat extends DataFormat{

	/**
	 * Records the reflection errors that setValues catches while setting a property.
	 */
	private static final Log log = LogFactory.getLog(NumberFormat.class);
	
	//Map between the xml attribute names and their corresponding java bean properties
	public static final HashMap<String, String> attributeMap = new HashMap<String, String>();
	/**
	 * Filled once when the class loads; keys are numberFormat attribute names and values are bean
	 * property names on this class. Attributes with no key here are skipped when reading.
	 * toXMLElement does not consult this map but repeats each pairing itself, so a new entry needs
	 * a matching field, setter and branch there to survive a read and write round trip.
	 */
	static
	{
		attributeMap.put("groupDelimiter", "thousandsSeparator");
		attributeMap.put("decimalSize", "noOfDecimalPlaces");
		attributeMap.put("minDigits", "minimumNumberOfDigits");
		attributeMap.put("whenSecurityError", "securityErrorCharacters");
		attributeMap.put("whenZero", "zeroValueCharacters");
		attributeMap.put("exponentSymbol", "exponentSymbol");
		attributeMap.put("useGrouping", "useThousandsSeparator");
		attributeMap.put("scale", "scale");
		attributeMap.put("whenNumericOverflow", "numericOverflowCharacters");
		attributeMap.put("whenAnyError", "anyErrorCharacters");
		attributeMap.put("maxDigits", "maximumNumberOfDigits");
		attributeMap.put("groupSize", "groupSize");
		attributeMap.put("exponentSize", "mantissaDigits");
		attributeMap.put("useScientific", "displayAsExponent");
		// useTrailingSign carries boolean text but lands on a String property;
		// setNegativeSignPosition turns it into a position word.
		attributeMap.put("useTrailingSign", "negativeSignPosition");
		attributeMap.put("whenDivideByZero", "divideByZeroCharacters");
		attributeMap.put("pattern", "pattern");
		attributeMap.put("decimalDelimiter", "decimalSeparator");
		attributeMap.put("whenNegative", "negativePattern");
		attributeMap.put("paddingCharacter", "paddingCharacter");
		attributeMap.put("sign", "negativeSignSymbol");
		attributeMap.put("whenMissing", "missingValueCharacters");
		attributeMap.put("whenNotApplicable", "notApplicableCharacters");
		attributeMap.put("groupSecondarySize", "secondaryGroupSize");
	}
		
	/**
	 * Each field stays null until set, and null means the attribute is left out of the XML; the
	 * wrapper types allow an unset state that a primitive could not hold.
	 */
	private Integer noOfDecimalPlaces = null;
	private String decimalSeparator = null;
	private Integer scale = null;
	private String negativeSignSymbol = null;
	/**
	 * Starts as "Default" rather than null; since toXMLElement only writes useTrailingSign for
	 * "End" or "Beginning", a fresh object emits no sign position.
	 */
	private String negativeSignPosition = "Default";
	private Boolean useThousandsSeparator = null;
	private String thousandsSeparator = null;
	private Integer groupSize = null;
	private Integer secondaryGroupSize = null;
	private Integer maximumNumberOfDigits = null;
	private Integer minimumNumberOfDigits = null;
	private String paddingCharacter = null;
	private Boolean displayAsExponent = null;
	private String exponentSymbol = null;
	private Integer mantissaDigits = null;
	private String missingValueCharacters = null;
	private String zeroValueCharacters = null;
	private String divideByZeroCharacters = null;
	private String numericOverflowCharacters = null;
	private String notApplicableCharacters = null;
	private String anyErrorCharacters = null;
	private String securityErrorCharacters = null;
	private String pattern = null;
	private String negativePattern = null;
	
	public int getNoOfDecimalPlaces() {
		return noOfDecimalPlaces;
	}
	public void setNoOfDecimalPlaces(int aNoOfDecimalPlaces) {
		this.noOfDecimalPlaces = aNoOfDecimalPlaces;
	}
	public String getDecimalSeparator() {
		return decimalSeparator;
	}
	public void setDecimalSeparator(String aDecimalSeparator) {
		this.decimalSeparator = aDecimalSeparator;
	}
	public int getScale() {
		return scale;
	}
	public void setScale(int aScale) {
		this.scale = aScale;
	}
	public String getNegativeSignSymbol() {
		return negativeSignSymbol;
	}
	public void setNegativeSignSymbol(String aNegativeSignSymbol) {
		this.negativeSignSymbol = aNegativeSignSymbol;
	}
	public String getNegativeSignPosition() {
		return negativeSignPosition;
	}
	/**
	 * Translates the boolean text of the useTrailingSign attribute into a position word; the
	 * comparison is case-sensitive, and any other text, such as "End" from an earlier call, is
	 * stored unchanged. Example: useTrailingSign="false" is read, stored as "Beginning", and
	 * written back as useTrailingSign="false".
	 */
	public void setNegativeSignPosition(String aNegativeSignPosition) {
		if (aNegativeSignPosition.equals("true")){
			this.negativeSignPosition = "End";
		}
		else if(aNegativeSignPosition.equals("false")){
			this.negativeSignPosition = "Beginning";
		}
		else{
		this.negativeSignPosition = aNegativeSignPosition;
		}
	}
	
	public boolean getUseThousandsSeparator() {
		return useThousandsSeparator;
	}
	public void setUseThousandsSeparator(boolean aUseThousandsSeparator) {
		this.useThousandsSeparator = aUseThousandsSeparator;
	}
	public String getThousandsSeparator() {
		return thousandsSeparator;
	}
	public void setThousandsSeparator(String aThousandsSeparator) {
		this.thousandsSeparator = aThousandsSeparator;
	}
	public int getGroupSize() {
		return groupSize;
	}
	public void setGroupSize(int aGroupSize) {
		this.groupSize = aGroupSize;
	}
	
	public int getSecondaryGroupSize() {
		return secondaryGroupSize;
	}
	public void setSecondaryGroupSize(int aSecondaryGroupSize) {
		this.secondaryGroupSize = aSecondaryGroupSize;
	}
	
	public int getMaximumNumberOfDigits() {
		return maximumNumberOfDigits;
	}
	public void setMaximumNumberOfDigits(int aMaximumNumberOfDigits) {
		this.maximumNumberOfDigits = aMaximumNumberOfDigits;
	}
	public int getMinimumNumberOfDigits() {
		return minimumNumberOfDigits;
	}
	public void setMinimumNumberOfDigits(int aMinimumNumberOfDigits) {
		this.minimumNumberOfDigits = aMinimumNumberOfDigits;
	}
	public String getPaddingCharacter() {
		return paddingCharacter;
	}
	public void setPaddingCharacter(String aPaddingCharacter) {
		this.paddingCharacter = aPaddingCharacter;
	}
	public boolean getDisplayAsExponent() {
		return displayAsExponent;
	}
	public void setDisplayAsExponent(boolean aDisplayAsExponent) {
		this.displayAsExponent = aDisplayAsExponent;
	}
	public String getExponentSymbol() {
		return exponentSymbol;
	}
	public void setExponentSymbol(String aExponentSymbol) {
		this.exponentSymbol = aExponentSymbol;
	}
	public int getMantissaDigits() {
		return mantissaDigits;
	}
	public void setMantissaDigits(int aMantissaDigits) {
		this.mantissaDigits = aMantissaDigits;
	}
	public String getMissingValueCharacters() {
		return missingValueCharacters;
	}
	public void setMissingValueCharacters(String aMissingValueCharacters) {
		this.missingValueCharacters = aMissingValueCharacters;
	}
	public String getZeroValueCharacters() {
		return zeroValueCharacters;
	}
	public void setZeroValueCharacters(String aZeroValueCharacters) {
		this.zeroValueCharacters = aZeroValueCharacters;
	}
	public String getDivideByZeroCharacters() {
		return divideByZeroCharacters;
	}
	public void setDivideByZeroCharacters(String aDivideByZeroCharacters) {
		this.divideByZeroCharacters = aDivideByZeroCharacters;
	}
	public String getNumericOverflowCharacters() {
		return numericOverflowCharacters;
	}
	public void setNumericOverflowCharacters(String aNumericOverflowCharacters) {
		this.numericOverflowCharacters = aNumericOverflowCharacters;
	}
	public String getNotApplicableCharacters() {
		return notApplicableCharacters;
	}
	public void setNotApplicableCharacters(String aNotApplicableCharacters) {
		this.notApplicableCharacters = aNotApplicableCharacters;
	}
	public String getAnyErrorCharacters() {
		return anyErrorCharacters;
	}
	public void setAnyErrorCharacters(String aAnyErrorCharacters) {
		this.anyErrorCharacters = aAnyErrorCharacters;
	}
	public String getSecurityErrorCharacters() {
		return securityErrorCharacters;
	}
	public void setSecurityErrorCharacters(String aSecurityErrorCharacters) {
		this.securityErrorCharacters = aSecurityErrorCharacters;
	}
	public String getPattern() {
		return pattern;
	}
	public void setPattern(String aPattern) {
		this.pattern = aPattern;
	}
	
	public String getNegativePattern() {
		return negativePattern;
	}
	public void setNegativePattern(String aNegativePattern) {
		this.negativePattern = aNegativePattern;
	}
	
	/**
	 * Text overloads convert XML attribute text before delegating to the typed setter;
	 * Boolean.parseBoolean gives true only for "true" in any letter case and false for all other
	 * text, including null.
	 */
	public void setDisplayAsExponent(String aBoolean) {
		Boolean b = Boolean.parseBoolean(aBoolean);
		this.setDisplayAsExponent(b.booleanValue());
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException for text that is not a whole number, such as
	 * "2.0" or "abc"; the same holds for each int overload below.
	 */
	public void setGroupSize(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setGroupSize(i.intValue());
	}
	
	public void setMantissaDigits(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setMantissaDigits(i.intValue());
	}
	
	public void setMaximumNumberOfDigits(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setMaximumNumberOfDigits(i.intValue());
	}
	
	public void setMinimumNumberOfDigits(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setMinimumNumberOfDigits(i.intValue());
	}
	
	public void setNoOfDecimalPlaces(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setNoOfDecimalPlaces(i.intValue());
	}
	
	public void setScale(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setScale(i.intValue());
	}
	
	public void setSecondaryGroupSize(String aInteger) {
		Integer i = Integer.parseInt(aInteger);
		this.setSecondaryGroupSize(i.intValue());
	}
	
	public void setUseThousandsSeparator(String aBoolean) {
		Boolean b = Boolean.parseBoolean(aBoolean);
		this.setUseThousandsSeparator(b.booleanValue());
	}
	
	/**
	 * Builds a detached dataFormat element with a single numberFormat child and adds one attribute
	 * per non-null field, in a fixed order. Example: with noOfDecimalPlaces 2 and
	 * useThousandsSeparator true and nothing else set, the result is <dataFormat><numberFormat
	 * decimalSize="2" useGrouping="true"/></dataFormat>.
	 */
	@Override
	public Element toXMLElement() {
		
		Element dataElement = new DefaultElement("dataFormat");
		Element formatElement = dataElement.addElement("numberFormat");

		if (noOfDecimalPlaces != null)
			formatElement.addAttribute("decimalSize", this.noOfDecimalPlaces.toString());
		
		if (decimalSeparator != null)
			formatElement.addAttribute("decimalDelimiter", this.decimalSeparator);

		if (scale != null)
			formatElement.addAttribute("scale", this.scale.toString());

		if (negativeSignSymbol != null)
			formatElement.addAttribute("sign", this.negativeSignSymbol);

		// The stored word is compared ignoring case here, so "end" set directly through the setter
		// still yields useTrailingSign="true"; "Default" or any other word adds nothing.
		if (negativeSignPosition != null) {
			//Only "End" and "Beginning" map to a trailing sign setting
			if (this.negativeSignPosition.equalsIgnoreCase("End"))
				formatElement.addAttribute("useTrailingSign", "true");
			
			if (this.negativeSignPosition.equalsIgnoreCase("Beginning"))
				formatElement.addAttribute("useTrailingSign", "false");
		}

		if (this.useThousandsSeparator != null)
			formatElement.addAttribute("useGrouping", this.useThousandsSeparator.toString());
				
		if (this.thousandsSeparator != null)
			formatElement.addAttribute("groupDelimiter", this.thousandsSeparator);
				
		if (this.groupSize != null)
			formatElement.addAttribute("groupSize", this.groupSize.toString());

		if (this.secondaryGroupSize != null)
			formatElement.addAttribute("groupSecondarySize", this.secondaryGroupSize.toString());

		if (this.maximumNumberOfDigits != null)
			formatElement.addAttribute("maxDigits", this.maximumNumberOfDigits.toString());

		if (this.minimumNumberOfDigits != null)
			formatElement.addAttribute("minDigits", this.minimumNumberOfDigits.toString());

		if (paddingCharacter != null)
			formatElement.addAttribute("paddingCharacter", this.paddingCharacter);

		if (displayAsExponent != null)
			formatElement.addAttribute("useScientific", this.displayAsExponent.toString());

		if (exponentSymbol != null)
			formatElement.addAttribute("exponentSymbol",this.exponentSymbol);

		if (mantissaDigits != null)
			formatElement.addAttribute("exponentSize", this.mantissaDigits.toString());

		if (missingValueCharacters != null)
			formatElement.addAttribute("whenMissing", this.missingValueCharacters);

		if (zeroValueCharacters != null)
			formatElement.addAttribute("whenZero", this.zeroValueCharacters);

		if (divideByZeroCharacters != null)
			formatElement.addAttribute("whenDivideByZero", this.divideByZeroCharacters);

		if (numericOverflowCharacters != null)
			formatElement.addAttribute("whenNumericOverflow", this.numericOverflowCharacters);

		if (notApplicableCharacters != null)
			formatElement.addAttribute("whenNotApplicable", this.notApplicableCharacters);

		if (anyErrorCharacters!= null)
			formatElement.addAttribute("whenAnyError", this.anyErrorCharacters);

		if (securityErrorCharacters != null)
			formatElement.addAttribute("whenSecurityError", this.securityErrorCharacters);

		if (pattern != null)
			formatElement.addAttribute("pattern", this.pattern);

		if (negativePattern != null)
			formatElement.addAttribute("whenNegative", this.negativePattern);

		// The caller receives the wrapper, not the numberFormat child, and must attach it to a
		// document itself.
		return dataElement;
	}
	
	/**
	 * Reads the attributes of the element passed in directly, not those of its children, so it
	 * expects the numberFormat element itself; existing field values are overwritten only for
	 * attributes that are present and known.
	 */
	@Override
	public void setValues(Element aFormatElement) {
		
		//Parse the attributes into key/value pairs
		List<Attribute> attributes = aFormatElement.attributes();
		for (Attribute attr : attributes) {
			String attributeName = attr.getName();
			String attributeValue = attr.getValue();
			
			try {
				// Unknown attribute names map to null and are ignored without logging.
				String propertyName = NumberFormat.attributeMap.get(attributeName);
				
				if (propertyName != null)
					BeanUtils.setProperty(this, propertyName, attributeValue);
			} 
			catch (IllegalAccessException e) {
				// Both reflection failures are logged and the loop moves on, so one bad attribute
				// leaves the others applied.
				log.error(e.getMessage(), e);
			} catch (InvocationTargetException e) {
				log.error(e.getMessage(), e);
			}
		}	
	}
}
