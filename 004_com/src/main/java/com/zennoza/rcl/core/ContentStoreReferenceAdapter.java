package com.zennoza.rcl.core;

import com.zennoza.rcl.crn.ContentStorePath;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * An JAXB Adapter that lets one marshall/unmarshall content store paths. For
 * example, unmarshalling will simply return the content store path as a new
 * object, and marshalling will only render out the value of the path and no
 * other field.
 */
public class ContentStoreReferenceAdapter extends XmlAdapter<String, ContentStorePath>
{

	public ContentStorePath unmarshal(String s) throws Exception
	{
		return new ContentStorePath(s);
	}

	/**
	 * A null path marshals to an empty string. Unmarshal wraps any string, including an empty one,
	 * in a new path.
	 */
	public String marshal(ContentStorePath aContentStorePath) throws Exception
	{
		return (aContentStorePath != null) ? aContentStorePath.getValue() : "";
	}

}
