package com.zennoza.rcl.crn;

import java.io.Serializable;

/**
 * A container class for any type of HTML, designed in particular to go into
 * a visual container.
 * Typical html content would be a CDATA element with some html in it.
 */
public class HtmlItem implements Serializable {

	private String name;
	private String content;

	public HtmlItem(String aName, String aContent) {
		name = aName;
		content = aContent;
	}

	public String getName() {
		return name;
	}

	public void setName(String aName) {
		name = aName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String aContent) {
		content = aContent;
	}

	/**
	 * Two items are equal when both name and content match; a null only matches another null.
	 */
	@Override
	public boolean equals(Object anObject) {
		if (this == anObject) {
			return true;
		}
		if (!(anObject instanceof HtmlItem)) {
			return false;
		}

		HtmlItem htmlItem = (HtmlItem) anObject;

		if (content != null ? !content.equals(htmlItem.content) : htmlItem.content != null) {
			return false;
		}
		if (name != null ? !name.equals(htmlItem.name) : htmlItem.name != null) {
			return false;
		}

		return true;
	}

	/**
	 * The setters change fields used here, so an item must not be changed while it sits in a
	 * hash-based collection.
	 */
	@Override
	public int hashCode() {
		int result;
		result = (name != null ? name.hashCode() : 0);
		result = 31 * result + (content != null ? content.hashCode() : 0);
		return result;
	}
}
