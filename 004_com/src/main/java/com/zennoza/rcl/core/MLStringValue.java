/*
 * Pairs a locale with a text. copy makes a new value with the same locale and text, and equals and
 * hashCode both read the two fields, with a null matching only another null.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

/**
 * The text of an MLString in one locale.
 */
public class MLStringValue implements Serializable
{
	private RclLocale locale;
	private String value;

	public RclLocale getLocale()
	{
		return locale;
	}

	public void setLocale(RclLocale aLocale)
	{
		locale = aLocale;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String aValue)
	{
		value = aValue;
	}

	/**
	 * Only the holder is new: the copy points at the same locale object as this value.
	 */
	public MLStringValue copy()
	{
		MLStringValue copy = new MLStringValue();
		copy.setLocale(locale);
		copy.setValue(value);
		return copy;
	}

	/**
	 * Equal when locale and text are equal, so MLString.equals compares texts.
	 */
	public boolean equals(Object anObject)
	{
		if (this == anObject)
		{
			return true;
		}
		if (!(anObject instanceof MLStringValue))
		{
			return false;
		}
		MLStringValue that = (MLStringValue) anObject;
		return (locale != null ? locale.equals(that.locale) : that.locale == null)
			&& (value != null ? value.equals(that.value) : that.value == null);
	}

	public int hashCode()
	{
		// Equal values always give equal hashes because both parts come from the fields that
		// equals compares; a null locale with null text hashes to 0.
		return 29 * (locale != null ? locale.hashCode() : 0) + (value != null ? value.hashCode() : 0);
	}
}
