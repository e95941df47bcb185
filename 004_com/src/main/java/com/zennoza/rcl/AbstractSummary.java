package com.zennoza.rcl;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.simple.JSONAware;
import org.json.simple.JSONObject;

/**
 * An abstract class for implementing simplified forms of classes for use in JSON output.
 * This abstract class introspects the implementing class and creates a map containing
 * all the java bean-style properties of the class at the time {@link #getSummaryProperties()}
 * is called and then adds all entries of the map returned by
 * {@link #getAdditionalProperties()} to it.
 *
 *  <pre>
 *  {@code
 *  public class CredentialStatusSummary extends AbstractSummary {
 *      CredentialStatus credentialStatus;
 *      private CredentialStatusSummary(CredentialStatus athat, JSONObject aAdditionalProperties) {
 * 	       credentialStatus = athat;
 * 	       this.addAdditionalProperties(aAdditionalProperties);
 *      }
 *
 *      public CredentialStatus getCredentialStatus() { return credentialStatus;}
 *      public void setCredentialStatus(CredentialStatus aCredentialStatus) {this.credentialStatus = aCredentialStatus; }
 *  }
 *
 *  private CredentialStatusSummary summary = new CredentialStatusSummary(aCredentialStatus, aAdditionalProperties);
 *
 *  ctx.getPageFlowScope().put("credentialStatusSummary", summary);
 *  httpServletResponse.getWriter().write(summary.toJSONString());
 *  }
 *  </pre>
 */
abstract public class AbstractSummary implements JSONAware {
	private static final Log log =  LogFactory.getLog(AbstractSummary.class);
	/**
	 * FastDateFormat is thread-safe, so one shared static instance serves every summary. The
	 * pattern gives a two-digit month, day and year and a 12-hour time with an AM/PM marker.
	 */
	protected static final FastDateFormat dateFormatter = FastDateFormat.getInstance("MM/dd/yy hh:mm a");
	/**
	 * Starts non-null so addAdditionalProperties can call putAll without a check.
	 */
	private JSONObject additionalProperties = new JSONObject();

	/**
	 * Introspect the implementing class and create a map of its summary properties.
	 * @return a key/value pair JSONObject of all the java bean-style properties of the class, or null on failure.
	 */
	public JSONObject getSummaryProperties() {
		try {
			JSONObject summaryProperties = new JSONObject();
			PropertyDescriptor propertyDescriptors[] = PropertyUtils.getPropertyDescriptors(this);
			for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
				String propertyName  = propertyDescriptor.getName();
				// Skipping summaryProperties stops the getter from calling itself through
				// introspection and recursing without end. Skipping class and additionalProperties
				// keeps them out of the bean map.
				if ("class".equals(propertyName) || "additionalProperties".equals(propertyName) || "summaryProperties".equals(propertyName)) {
					continue;
				}
				// A property with no read method makes this throw. The catch below then discards
				// the whole map and returns null.
				Object value = PropertyUtils.getProperty(this, propertyName);
				if (value instanceof Date) {
					summaryProperties.put(propertyName, dateFormatter.format(value));
				} else {
					summaryProperties.put(propertyName, value);
				}
			}
			return summaryProperties;

		} catch (InvocationTargetException ex) {
			// The getter's own exception is logged rather than the reflection wrapper.
			log.error(ex.getTargetException());
			return null;
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}


	/**
	 * Create the summary rendered by this class.
	 * @return a JSON string representation of the implementer of this abstract class.
	 */
	public String toJSONString() {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null summary makes putAll throw, and the catch returns null. Additional properties
			// go in second, so they override bean properties with the same name.
			jsonObject.putAll(this.getSummaryProperties());
			jsonObject.putAll(this.additionalProperties);
			// Dates from the additional properties are formatted here too. Replacing the value of
			// an existing key does not change the key set, so iterating it stays valid.
			for (Object key : jsonObject.keySet()) {
				if (jsonObject.get(key) instanceof Date) {
					jsonObject.put(key, dateFormatter.format(jsonObject.get(key)));
				}
			}
			return jsonObject.toJSONString();
		} catch (Exception e) {
			log.error(e);
			return null;
		}
	}


	/**
	 * A "decoration" method that adds a single additional property to this summary.
	 * @param aName the "key"
	 * @param aValue the value.
	 * @return this instance
	 */
	public AbstractSummary addAdditionalProperty(String aName, Object aValue) {
		if (additionalProperties == null)
			additionalProperties = new JSONObject();
		additionalProperties.put(aName, aValue);
		return this;
	}


	/**
	 * This "decorator" adds all of the JSON objects key/value pairs to the additional properties map.
	 * @param aAdditionalProperties At the conclusion of this decorator, the additional properties of this instance
	 *                          will be a superset of the input object, with the input object overriding
	 *                          any duplicate entries.
	 * @return this instance
	 */
	public AbstractSummary addAdditionalProperties(JSONObject aAdditionalProperties) {
		// A null argument makes putAll throw NullPointerException.
		additionalProperties.putAll(aAdditionalProperties);
		return this;
	}

	public JSONObject getAdditionalProperties() {
		return additionalProperties;
	}
}
