package com.zennoza.rcl.core;

import com.zennoza.ftl.util.Util;
import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.OutputFormatEnum;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.collections.map.Flat3Map;
import org.apache.commons.lang.Validate;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * Defines a set of preferences for the various output formats in the appsuite.
 */
@XmlRootElement
public class OutputPreferenceSet implements ISupportsDomRepresentation, Serializable {

	private static final long serialVersionUID = 1L;
	public static final Log log = LogFactory.getLog(OutputPreferenceSet.class);

	/** The output preferences available in this current set. */
	private Map<OutputFormatEnum, OutputPreference> outputPreferences = new Flat3Map();

	/**
	 * This provides an override to the xsl url used to transform this output.
	 */
	private String xslUrl = null;

	/**
	 * Resets the output preferences of this object.
	 */
	public void clear() {
		outputPreferences.clear();
	}

	/**
	 * Initializes the current state from the input argument.
	 *
	 * @param aOutputPreferenceSet the set of output preferences to initialize from.
	 */
	public void initialize(OutputPreferenceSet aOutputPreferenceSet) {
		// Deep copy, so this set and the source share no preference objects. Sanitizing the copy
		// leaves the source's unsupported entries in place.
		outputPreferences = (Map) Util.deepCopyBySerialization(aOutputPreferenceSet.outputPreferences);
		sanitize();
		xslUrl = aOutputPreferenceSet.xslUrl;
	}

	/**
	 * Removes the entries whose output format is not supported.
	 */
	private void sanitize() {
		Collection<OutputPreference> preferences = getOutputPreferences();
		for (OutputPreference preference : preferences) {
			if (!preference.getOutputFormat().check()) {
				log.warn(preference.getOutputFormat() + " is not supported for this version of cognos.  It is being removed from the preference set");
				// preferences is a copy, so remove from the backing map
				outputPreferences.remove(preference.getOutputFormat());
			}
		}
	}

	/**
	 * Indicates whether this output preference set has at least one set of enabled preferences.
	 *
	 * @return {@code true} iff {@link #getEnabledOutputPreferences()} has at least one entry.
	 */
	public boolean hasEnabledOutputPreferences() {
		return getEnabledOutputPreferences().size() > 0;
	}

	/**
	 * Returns the <b>enabled</b> output preferences for this object.
	 * @see #getOutputPreferences()
	 */
	public List<OutputPreference> getEnabledOutputPreferences() {
		// Builds a new list on each call, so changes to it don't affect this set.
		List enabled = new ArrayList();
		//use commons-collection predicate to filter this collection to make our life easier.
		CollectionUtils.select(outputPreferences.values(), new Predicate() {
			/**
			 * Filters the argument object to determine whether it is enabled or not.
			 *
			 * @param aObject OutputPreference to evaluate
			 * @return {@code true} iff the outputPreference is enabled.
			 */
			public boolean evaluate(Object aObject) {
				OutputPreference outputPreference = (OutputPreference) aObject;
				return outputPreference.isEnabled();
			}
		}, enabled);
		return enabled;
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getPagedHtmlPreference() {
		return getOutputPreference(OutputFormatEnum.PAGED_HTML);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getHtmlPreference() {
		return getOutputPreference(OutputFormatEnum.HTML);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getPdfPreference() {
		return getOutputPreference(OutputFormatEnum.PDF);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getXmlPreference() {
		return getOutputPreference(OutputFormatEnum.XML);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getXlsPreference() {
		return getOutputPreference(OutputFormatEnum.XLS);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getXls2007Preference() {
		return getOutputPreference(OutputFormatEnum.spreadsheetML);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getCsvPreference() {
		return getOutputPreference(OutputFormatEnum.CSV);
	}

	/**
	 * self-explanatory
	 *
	 * @return the output preferences value
	 */
	public OutputPreference getSingleXlsPreference() {
		return getOutputPreference(OutputFormatEnum.singleXLS);
	}

	/**
	 * Returns the OuputPreference specified by <code>anOutputFormat</code>. If no preference exists,
	 * it is created and returned (not persisted).
	 *
	 * @param anOutputFormat desired output format.
	 * @return the new or existing preference for <code>anOutputFormat</code>.
	 * @see #getOutputPreference(OutputFormatEnum, boolean)
	 */
	public OutputPreference getOutputPreference(OutputFormatEnum anOutputFormat) {
		return getOutputPreference(anOutputFormat, true);
	}

	/**
	 * Returns the OuputPreference specified by <code>anOutputFormat</code>. Can optionally create a preference object (but does
	 * not persist it).
	 *
	 * @param anOutputFormat desired output format.
	 * @param aAutoCreate if {@code true}, a new preference will be created if one does not exist
	 * @return the preference for the specified output format or null if there's no preference currently defined.
	 */
	public OutputPreference getOutputPreference(OutputFormatEnum anOutputFormat, boolean aAutoCreate) {
		OutputPreference pref = outputPreferences.get(anOutputFormat);
		// A created preference starts disabled. If its format fails check() it is returned but not
		// stored, so later changes to it are lost. The convenience getters above auto-create, so
		// merely calling them can add entries and change equals().
		if (pref == null && aAutoCreate) {
			pref = new OutputPreference(anOutputFormat, false);
			if (anOutputFormat.check()) {
				outputPreferences.put(anOutputFormat, pref);
			} else {
				log.error(anOutputFormat + " is not supported for this version of cognos");
			}
		}
		return pref;
	}

	/**
	 * @return a copy of all output preferences in this set
	 */
	@XmlTransient
	public Collection<OutputPreference> getOutputPreferences() {
		// A copy, so callers can iterate it while entries are removed from the map.
		Collection<OutputPreference> c = new ArrayList();
		c.addAll(outputPreferences.values());
		return c;
	}

	/**
	 * Adds the given preference.
	 *
	 * @param aPref the non-<code>null</code> preference to add to the preference set.
	 */
	public void addOutputPreference(OutputPreference aPref) {
		Validate.notNull(aPref, "null preference is not allowed");
		// Keyed by the preference's own format, so a later preference for the same format replaces
		// the earlier one. The given object is stored as is.
		if (aPref.getOutputFormat().check()) {
			outputPreferences.put(aPref.getOutputFormat(), aPref);
		} else {
			log.error(aPref.getOutputFormat() + " is not supported for this version of cognos");
		}
	}

	/**
	 * Replaces the preferences of this set with the enabled entries of the argument.
	 *
	 * @param aActivePrefs set of output preferences to set as active.
	 */
	public void setActiveOutputPreferences(List<OutputPreference> aActivePrefs) {
		// Everything held before, enabled or not, is discarded. Disabled entries in the argument
		// are skipped.
		clear();
		for (OutputPreference eachPref : aActivePrefs) {
			if (eachPref.isEnabled()) {
				addOutputPreference(eachPref);
			}
		}
	}

	/** What JAXB reads and writes in place of getActiveOutputPreferences, whose copy would take no values. */
	@XmlElement(name = "activeOutputPreferences")
	private List<OutputPreference> xmlActiveOutputPreferences;

	void beforeMarshal(Marshaller aMarshaller) { xmlActiveOutputPreferences = getActiveOutputPreferences(); }

	void afterUnmarshal(Unmarshaller anUnmarshaller, Object aParent) {
		if (xmlActiveOutputPreferences != null) setActiveOutputPreferences(xmlActiveOutputPreferences);
		xmlActiveOutputPreferences = null;
	}

	/**
	 * @return enabled output preferences
	 */
	@XmlTransient
	public List<OutputPreference> getActiveOutputPreferences() {
		// The XML element carries only enabled preferences; getOutputPreferences is transient.
		return getEnabledOutputPreferences();
	}

	/**
	 * @return the xsl url to use for transforming this section
	 */
	@XmlAttribute
	public String getXslUrl() {
		return xslUrl;
	}

	/**
	 * Sets the xsl url for this section.
	 *
	 * @param aXslUrl string form of the url for the stylesheet to use for this section, or {@code null}, if
	 * the default style sheet should be used.
	 */
	public void setXslUrl(String aXslUrl) {
		xslUrl = aXslUrl;
	}

	/**
	 * Builds an element containing the return of this class.
	 */
	@Override
	public Element toDomElement(Branch aParent) {

		Element set = aParent.addElement("outputPreferenceSet");
		if (xslUrl != null) {
			set.addAttribute("xslUrl", xslUrl);
		}

		// Disabled preferences are not written, so the DOM form holds only enabled ones.
		for (OutputPreference eachPref : getEnabledOutputPreferences()) {
			eachPref.toDomElement(set);
		}

		return set;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(final Object aRhs) {
		if (this == aRhs) {
			return true;
		}

		if (!(aRhs instanceof OutputPreferenceSet)) {
			return false;
		}
		final OutputPreferenceSet that = (OutputPreferenceSet) aRhs;
		// Compares the whole map, disabled entries included, so two sets with the same enabled
		// formats can still differ.
		if (!outputPreferences.equals(that.outputPreferences)) {
			return false;
		}
		if (xslUrl != null ? !xslUrl.equals(that.xslUrl) : that.xslUrl != null) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int result = outputPreferences.hashCode();
		result = 31 * result + (xslUrl != null ? xslUrl.hashCode() : 0);
		return result;
	}

	/**
	 * Ensures that this output preference set has at least the minimal output preferences setup.  If there are no
	 * enabled output preferences, PDF and HTML output are enabled.
	 */
	public void ensureMinimalOutputPreferences() {
		if (!hasEnabledOutputPreferences()) {
			// These getters create missing entries. Both end up enabled only if their formats pass
			// check().
			getPdfPreference().setIsEnabled(true);
			getHtmlPreference().setIsEnabled(true);
		}
	}

	/**
	 * @return comma delimited list of the output formats as a string for printing. e.g. "PDF, XML"
	 */
	public String getEnabledOutputFormatsText() {
		List enabledPrefs = getEnabledOutputPreferences();
		StringBuilder buffer = new StringBuilder();
		// No enabled formats gives an empty string. The separator goes only between entries.
		for (Iterator it = enabledPrefs.iterator(); it.hasNext();) {
			OutputPreference outputPreference = (OutputPreference) it.next();
			buffer.append(outputPreference.getOutputFormat().getDisplayValue());
			if (it.hasNext()) {
				buffer.append(", ");
			}
		}
		return buffer.toString();
	}

	/**
	 * Converts this object into a {@link JSONObject}
	 *
	 * @return a {@link JSONObject} mirroring this object.
	 *
	 * @throws Exception if an error occured during processing.
	 */
	public JSONObject toJSONObject() throws Exception {
		// Mutates this set. PDF and HTML are enabled if nothing was, and every getter below adds a
		// disabled entry for a supported format that is missing.
		ensureMinimalOutputPreferences();
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("CSV", getCsvPreference().getIsEnabled());
		jsonObject.put("HTML", getHtmlPreference().getIsEnabled());
		jsonObject.put("PDF", getPdfPreference().getIsEnabled());
		jsonObject.put("XML", getXmlPreference().getIsEnabled());
		jsonObject.put("singleXLS", getSingleXlsPreference().getIsEnabled());
		jsonObject.put("spreadsheetML", getXls2007Preference().getIsEnabled());
		return jsonObject;
	}
}
