/*
 * Keeps an ordered list of RuntimeFilter objects and writes it either as a dom4j
 * "runtimeFilterSet" element or as a JSON object holding a "filters" array. toJSONObject renames
 * each filter by its position before converting it, so it changes the filters it reads.
 */
package com.zennoza.rcl.core;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * This class encapsulates and iterates over the different instances of
 * {@link RuntimeFilter}s.
 *
 */
public class RuntimeFilters implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * Starts empty. getFilters returns this live list, and setFilters(null) makes getSize, clear
     * and both output methods throw NullPointerException.
     */
    private List<RuntimeFilter> filters = new ArrayList<RuntimeFilter>();

    // --------------------------------------------------------

    public int getSize() {
        return filters.size();
    }

    // --------------------------------------------------------

    @XmlElement
    public List<RuntimeFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<RuntimeFilter> aFilters) {
        filters = aFilters;
    }

    // --------------------------------------------------------

    public Element toDomElement(Branch aParent) {
        Element rfElement = aParent.addElement("runtimeFilterSet");

        Iterator itor = filters.iterator();
        while (itor.hasNext()) {
            RuntimeFilter filter = (RuntimeFilter) itor.next();
            // Each filter adds its own "runtimeFilter" child, in list order.
            filter.toDomElement(rfElement);
        }

        return rfElement;
    }

    // --------------------------------------------------------

    public void clear() {
        filters.clear();
    }

    // --------------------------------------------------------

    public boolean equals(Object aRhs) {
        if (this == aRhs) return true;
        // The exact class check keeps subclass instances from equalling a plain RuntimeFilters.
        if (aRhs == null || getClass() != aRhs.getClass()) return false;

        RuntimeFilters that = (RuntimeFilters) aRhs;

        if (filters != null ? !filters.equals(that.filters) : that.filters != null) return false;

        return true;
    }

    public int hashCode() {
        return (filters != null ? filters.hashCode() : 0);
    }

	public JSONObject toJSONObject() throws Exception {
		JSONObject jsonObject = new JSONObject();
		List aFilters = getFilters();
		
		JSONArray filtersArray = new JSONArray();
		// Numbering starts at 1 with no space before the number. Three filters become "Runtime
		// Filter1", "Runtime Filter2" and "Runtime Filter3", replacing any names they had.
		// RuntimeFilter equality ignores the name, so the list still equals what it did before.
		int i = 1;
		for(Object filter: aFilters){
			RuntimeFilter runtimeFilter = (RuntimeFilter)filter;
			runtimeFilter.setFilterName("Runtime Filter" + i);
			filtersArray.put(runtimeFilter.toJSONObject());
			i++;
		}
		
		jsonObject.put("filters", filtersArray);
		
		return jsonObject;
	}

}
