/*
 * A named, serializable bucket of view items that the content view builders fill and return.
 * getItems hands out the live list, which the builders add to directly.
 */
package com.zennoza.rcl.web.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ContentViewCategory implements Serializable{

	private List items = new ArrayList();
	private String name;
	
	/**
	 * Orders categories by name.
	 */
	public static final Comparator ByContentViewNameComparator = new Comparator(){
		public int compare(Object aLhs, Object aRhs) {
			ContentViewCategory lhs = (ContentViewCategory)aLhs;
			ContentViewCategory rhs = (ContentViewCategory)aRhs;
			// Uses plain case-sensitive String.compareTo, so a category with a null name makes the
			// sort throw a NullPointerException.
			return lhs.getName().compareTo(rhs.getName());
		}
	}; 
	public ContentViewCategory(String aName) {
		name = aName;
	}
	public List getItems() {
		return items;
	}
	public void setItems(List aItems) {
		this.items = aItems;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param aName the name to set
	 */
	public void setName(String aName) {
		this.name = aName;
	}
}
