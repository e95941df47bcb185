/*
 * Defines the fixed set of content node kinds as shared constants, each pairing a name with an
 * integer code from 0 to 8. It offers static lookups by name or by code, plus a JavaScript
 * rendering, and all of these reach the inherited AbstractEnum helpers through the FOLDER
 * constant.
 */
package com.zennoza.rcl.core;

import com.zennoza.ftl.util.AbstractEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Enum to capture the type of content node.
 */
@XmlJavaTypeAdapter(EnumerationAdapter.class)
public class ContentNodeTypeEnum extends AbstractEnum {
	private static final long serialVersionUID = 1L;

	/**
	 * Each name matches its constant field, and the codes run from 0 to 8 without gaps, so
	 * parseFromValue(3) resolves to FOLDER; changing a code changes which constant a given number
	 * parses to.
	 */
	public static final ContentNodeTypeEnum WIZARD_REPORT = new ContentNodeTypeEnum("WIZARD_REPORT",
				0);	
	public static final ContentNodeTypeEnum REPORT = new ContentNodeTypeEnum("REPORT", 1);
	public static final ContentNodeTypeEnum REPORT_GROUP = new ContentNodeTypeEnum("REPORT_GROUP",
				2);
	public static final ContentNodeTypeEnum FOLDER = new ContentNodeTypeEnum("FOLDER", 3);
	public static final ContentNodeTypeEnum SOFTLINK = new ContentNodeTypeEnum("SOFTLINK", 4);
	public static final ContentNodeTypeEnum REPORT_PROFILE = new ContentNodeTypeEnum("REPORT_PROFILE",
				5);
	public static final ContentNodeTypeEnum COMPOSITE_REPORT = new ContentNodeTypeEnum("COMPOSITE_REPORT",
				6);
	public static final ContentNodeTypeEnum QUERY_STUDIO_REPORT = new ContentNodeTypeEnum("QUERY_STUDIO_REPORT",
				7); 
	public static final ContentNodeTypeEnum ANALYSIS_STUDIO_REPORT =
		new ContentNodeTypeEnum("ANALYSIS_STUDIO_REPORT", 8);
	

	/**
	 * FOLDER serves only as an instance on which to call the inherited helper, as in the two parse
	 * methods below.
	 */
	public static String toJsObject() {
		return FOLDER.getDefaultJsObject();
	}

	public ContentNodeTypeEnum(String aName, int aIntValue) {
		super(aName, aIntValue);
	}

	public static ContentNodeTypeEnum parseFromName(String aName) {
		return (ContentNodeTypeEnum) FOLDER.defaultParseFromName(aName);
	}

	public static ContentNodeTypeEnum parseFromValue(int aValue) {
		return (ContentNodeTypeEnum) FOLDER.defaultParseFromValue(aValue);
	}

}
