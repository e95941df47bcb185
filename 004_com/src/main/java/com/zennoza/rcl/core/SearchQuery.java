/*
 * Holds the settings for one search: a connection name, the main query with a filter clause and a
 * count query, a value name, a display value name, and a model path. isDatabaseQuery reports
 * whether a connection name is set. No equals or hashCode is defined, so instances compare by
 * identity.
 */
package com.zennoza.rcl.core;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

/**
 * An entity that represents a search query.
 *
 */
public class SearchQuery implements Serializable {

    /**
     * The only field that isDatabaseQuery looks at.
     */
    private String dbConnectionName;
    private String query;
    private String filterClause;
    private String countQuery;
    private String valueName;
    private String displayValueName; 
    private String modelPath;

    // --------------------------------------------------------

    public String getDbConnectionName() {
        return dbConnectionName;
    }

    public void setDbConnectionName(String aDbConnectionName) {
        dbConnectionName = aDbConnectionName;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String aQuery) {
        query = aQuery;
    }

    public String getFilterClause() {
        return filterClause;
    }

    public void setFilterClause(String aFilterClause) {
        filterClause = aFilterClause;
    }

    public String getCountQuery() {
        return countQuery;
    }

    public void setCountQuery(String aCountQuery) {
        countQuery = aCountQuery;
    }

    public String getValueName() {
        return valueName;
    }

    public void setValueName(String aValueName) {
        valueName = aValueName;
    }

    public String getDisplayValueName() {
        return displayValueName;
    }

    public void setDisplayValueName(String aDisplayValueName) {
        displayValueName = aDisplayValueName;
    }

    public boolean isDatabaseQuery() {
        // null and "" both give false. isEmpty does not trim, so a name of a single space counts
        // as set and gives true.
        return !StringUtils.isEmpty(dbConnectionName);
    }

	public String getModelPath() {
		return modelPath;
	}

	public void setModelPath(String modelPath) {
		this.modelPath = modelPath;
	}

}
