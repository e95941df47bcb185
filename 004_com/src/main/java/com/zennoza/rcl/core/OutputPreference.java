package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import com.zennoza.rcl.crn.OutputFormatEnum;
import com.zennoza.rcl.crn.config.EnumerationAdapter;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.dom4j.Branch;
import org.dom4j.Element;

public class OutputPreference implements ISupportsDomRepresentation, Serializable {

	private static final long serialVersionUID = 1L;
	private OutputFormatEnum outputFormat;
	private boolean isEnabled;

	public OutputPreference(OutputFormatEnum aOutputFormat, boolean aIsEnabled) {
		outputFormat = aOutputFormat;
		isEnabled = aIsEnabled;
	}

	public OutputPreference() {
	}

	@XmlJavaTypeAdapter(EnumerationAdapter.class)
	public OutputFormatEnum getOutputFormat() {
		return outputFormat;
	}

	/**
	 * Package-private, so only classes in this package can change the format after construction.
	 */
	void setOutputFormat(OutputFormatEnum aOutputFormat) {
		outputFormat = aOutputFormat;
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public boolean getIsEnabled() {
		return isEnabled();
	}

	/**
	 * Excluded from JAXB binding, so the format is bound only through getOutputFormat and its
	 * adapter.
	 */
	@XmlTransient
	public String getOutputFormatAsString() {
		return outputFormat.toString();
	}

	public void setOutputFormatAsString(String aOutputFormat) {
		outputFormat = OutputFormatEnum.parseFromName(aOutputFormat);
	}

	public void setIsEnabled(boolean aEnabled) {
		isEnabled = aEnabled;
	}

	/**
	 * Builds an element containing the return of this class.
	 */
	@Override
	public Element toDomElement(Branch aParent) {

		Element outputPreference = aParent.addElement("outputPreference");

		outputPreference.addAttribute("enabled", Boolean.toString(isEnabled));
		// Needs a non-null format: an instance built with the no-argument constructor and never
		// given one cannot be written here.
		outputPreference.addAttribute("format", outputFormat.getName());

		return outputPreference;
	}

	/**
	 * resets the state of this object.
	 */
	public void clear() {
		// Only disables the preference; the format is kept.
		isEnabled = false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}

		if (!(anObject instanceof OutputPreference)) {
			return false;
		}
		final OutputPreference outputPreference = (OutputPreference) anObject;
		if (isEnabled != outputPreference.isEnabled) {
			return false;
		}
		if (outputFormat != null ? !outputFormat.equals(outputPreference.outputFormat) : outputPreference.outputFormat != null) {
			return false;
		}

		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int hashCode() {
		int result = (outputFormat != null) ? outputFormat.hashCode() : 0;
		// For example, a format hashing to 5 gives 29*5+1 = 146 when enabled and 145 when
		// disabled.
		result = 29 * result + (isEnabled ? 1 : 0);
		return result;
	}
}
