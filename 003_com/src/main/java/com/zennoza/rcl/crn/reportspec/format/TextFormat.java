/*
 * Holds five optional text-format strings through plain getters and setters; none of them reaches
 * the XML, because toXMLElement and setValues do not touch the fields.
 */
package com.zennoza.rcl.crn.reportspec.format;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;

/**
 * This class defines all the text data item format properties to be used
 * in the report xml.
 * 
 *
 */
public class TextFormat extends DataFormat{

	/**
	 * All start null and change only through the setters.
	 */
	private String missingValueCharacters = null;
	private String notApplicableCharacters = null;
	private String anyErrorCharacters = null;
	private String securityErrorCharacters = null;
	private String pattern = null;
	
	public String getMissingValueCharacters() {
		return missingValueCharacters;
	}
	public void setMissingValueCharacters(String aMissingValueCharacters) {
		this.missingValueCharacters = aMissingValueCharacters;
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
	
	/**
	 * Returns a new detached, empty TextFormat element, with no dataFormat wrapper, unlike
	 * NumberFormat.
	 */
	@Override
	public Element toXMLElement() {
		return new DefaultElement("TextFormat");
	}
	
	/**
	 * Does nothing, so every field keeps its current value, null by default, after parsing.
	 */
	@Override
	public void setValues(Element aFormatElement) {
	}

}
