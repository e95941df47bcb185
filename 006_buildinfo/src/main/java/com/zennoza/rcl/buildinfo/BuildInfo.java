package com.zennoza.rcl.buildinfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Represents build time and version information that can be written to and read from
 * a java properties stream.
 */
public class BuildInfo implements Serializable {

	private String buildVersion;
	private String name;
	/**
	 * Defaults to the time this object is constructed, in Date.toString form; reading from
	 * properties replaces it.
	 */
	private String date = new Date().toString();
	Properties  props = new Properties();

	private static final String BUILD_INFO_NAME = "BuildInfo.name";
	private static final String BUILD_INFO_VERSION = "BuildInfo.version";
	private static final String BUILD_INFO_DATE = "BuildInfo.date";
	private static final String BUILD_INFO_PROPERTIES_LENGTH = "BuildInfo.properties.length";
	private static final String PROP = "Prop.";
	private static final String PROP_DELIM = "||";
	
public BuildInfo() { }
	
	public String getBuildVersion() {
		return buildVersion;
	}
	
	public void setBuildVersion(String version) {
		this.buildVersion = version;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getDate() {
		return date;
	}
	
	void setDate(String date) {
		this.date = date;
	}
	
	/** Returns an iterator over the String names of the properties. **/
	public Iterator getPropNames() {
		// The iterator is read-only: remove throws UnsupportedOperationException. It is backed by
		// the live key set, so changing props while iterating can fail.
		Collection unmodifiableCollection = Collections.unmodifiableCollection(props.keySet());
		return unmodifiableCollection.iterator();
	}

	/** Returns the value of the specified property name if it exists, null otherwise. **/
	public String getProp(String propName) {
		return (String) this.props.get(propName);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(BuildInfo.class.getName() + ": [");
		sb.append(" name[" + name + "]");
		sb.append(" buildVersion[" + buildVersion + "]");
		sb.append(" date[" + date + "]");
		sb.append(" props[" + props + "]");
		sb.append("]");
		return sb.toString();
	}
	
	void setProp(String name, String value) {
		this.props.setProperty(name, value);
	}

	/** Populates the <code>Properties</code> object with name value pairs corresponding to the build information.*/
	public void populateProperties(Properties targetProps) {
		// any existing properties are replaced by the BuildInfo ones, so start with empty properties.
		targetProps.clear();
		// Properties rejects null values, so name and version must be set before this is called.
		targetProps.setProperty(BUILD_INFO_NAME, this.getName());
		targetProps.setProperty(BUILD_INFO_VERSION, this.getBuildVersion());
		targetProps.setProperty(BUILD_INFO_DATE, this.getDate());
		addAllProperties(targetProps);		
	}

	private void addAllProperties(Properties targetProps) {
		// This count tells initFromProperties how many Prop.N keys to read. N runs from 0 to
		// size-1, in the hash order of props.
		targetProps.setProperty(BUILD_INFO_PROPERTIES_LENGTH, "" + props.size());
		int ndx = 0;
		for (Iterator iter = props.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry)iter.next();
			// Each extra entry is stored as ||name||value. For example, name host with value a1
			// gives Prop.0=||host||a1.
			targetProps.setProperty(PROP+ndx, PROP_DELIM + entry.getKey() + PROP_DELIM + (String)entry.getValue());
			ndx++;
		}
	}
	
	private static BuildInfo fromProperties(Properties pProps) {
		BuildInfo rBuildInfo = new BuildInfo();
		rBuildInfo.initFromProperties(pProps);
		return rBuildInfo;
	}

	private void initFromProperties(Properties pProps) {
		// Missing header keys fall back to placeholder text rather than null.
		String name = pProps.getProperty(BUILD_INFO_NAME, "No Name");
		String buildVersion = pProps.getProperty(BUILD_INFO_VERSION, "No Version");
		String buildDate = pProps.getProperty(BUILD_INFO_DATE, "No Date");
		setName(name);
		setBuildVersion(buildVersion);
		setDate(buildDate);
		
		int ndx = 0;
		// number of additional properties beyond those specifically for buildinfo
		int syntheticPropLength = Integer.parseInt(pProps.getProperty(BUILD_INFO_PROPERTIES_LENGTH, "0")); 
		while (ndx < syntheticPropLength ) {
			// A missing Prop.N is skipped without ending the loop.
			String propLine = pProps.getProperty(PROP + ndx, null);
			if (propLine != null) {
				// The delimiter string is treated as a set of characters, so any '|' splits and a
				// run of them counts as one. The leading || therefore yields no empty token. Names
				// and values are expected to contain no '|', and names to be non-empty; a missing
				// value token is read as an empty value.
				StringTokenizer tok = new StringTokenizer(propLine, PROP_DELIM);
				String propName = null;
				String propValue = "";
				if (tok.hasMoreTokens()) {
					propName = tok.nextToken();
				}
				if (tok.hasMoreTokens()) {
					propValue = tok.nextToken();
				}
				setProp(propName, propValue);
			}
			ndx++;
		}
	}
	
	/** Writes <code>BuildInfo</code> to the specified <code>OutputStream</code> as a text based java properties file.
	 * The <code>OutputStream</code> must be closed by the caller. 
	 */
	public void writeAsProperties(OutputStream pOut) {
		// A fresh Properties shadows the field, so only the encoded BuildInfo keys are stored.
		Properties props = new Properties();
		populateProperties(props);
		try {
			props.store(pOut, "BUILDINFO");
		} catch (IOException e) {
			e.printStackTrace(System.out);
			// Rethrown unchecked so callers need not declare IOException.
			throw new RuntimeException(e.getMessage());
		}
	}
	
	/** Reads and generates a <code>BuildInfo</code> corresponding to the contents provided via the <code>InputStream</code>
	 * parameter. The InputStream must be a java formatted properties stream.
	 * The InputStream is not closed by this method.
	 * @param pIn - <code>InputStream</code> java formatted properties stream that describes a BuildInfo.
	 * @return A <code>BuildInfo</code> corresponding to the <code>InputStream</code>.
	 */
	public static BuildInfo fromPropStream(InputStream pIn) {
		Properties props = new Properties();
		try {
			props.load(pIn);
		} catch (IOException e) {
			e.printStackTrace(System.out);
			throw new RuntimeException(e.getMessage());
		}
		return BuildInfo.fromProperties(props);
	}
	
	/**
	 * Name/value holder passed to addConfiguredProp. The value defaults to empty, and toString
	 * shows only the name.
	 */
	public static class Prop {
		String name;
		String value = "";
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(Prop.class.getName() + ": [");
			sb.append(" name[" + name + "]");
			sb.append("]");
			return sb.toString();
		}
	}
	
	/** Adds a nested property. 
	 * @param pProp - the <code>Prop</code> containing the name value pair of the property to add. */
	public void addConfiguredProp(Prop pProp) {
		// The name must be non-null, because Properties rejects null keys.
		this.setProp(pProp.getName(), pProp.getValue());
	}
}
