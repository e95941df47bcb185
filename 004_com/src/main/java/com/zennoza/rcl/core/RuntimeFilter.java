package com.zennoza.rcl.core;

import com.zennoza.ftl.util.xml.ISupportsDomRepresentation;
import org.json.JSONObject;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAnyElement;

import org.dom4j.Branch;
import org.dom4j.Element;

/**
 * An instance of this class represents a runtime filter, which is a data item that the user
 * wants to filter on at report execution time.
 *
 */
public class RuntimeFilter implements ISupportsDomRepresentation, Serializable {

    /**
     * The no-arg constructor therefore always has a non-null expression, while the one-arg
     * constructor accepts whatever it is given, null included.
     */
    private IRuntimeFilterExpression runtimeFilterExpression = new RuntimeFilterExpression();
    private String query;

	private String filterName;

    // --------------------------------------------------------

    public RuntimeFilter(IRuntimeFilterExpression aRuntimeFilterExpression) {
        runtimeFilterExpression = aRuntimeFilterExpression;
    }

    public RuntimeFilter() {
    }

    // --------------------------------------------------------

    @XmlAnyElement(lax=true)
    public IRuntimeFilterExpression getRuntimeFilterExpression() {
        return runtimeFilterExpression;
    }

    public void setRuntimeFilterExpression(IRuntimeFilterExpression aRuntimeFilterExpression) {
        runtimeFilterExpression = aRuntimeFilterExpression;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String aQuery) {
        query = aQuery;
    }

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public Element toDomElement(Branch aParent) {
        Element filter = aParent.addElement("runtimeFilter");

        // A null expression or null query leaves out its child element, so an empty
        // "runtimeFilter" element is possible.
        if (runtimeFilterExpression != null) {
            runtimeFilterExpression.toDomElement(filter);
        }

        if (query != null) {
            Element queryElement = filter.addElement("query");
            queryElement.addText(query);
        }

        return filter;
    }

    // --------------------------------------------------------

    public boolean equals(Object anObject) {
        if (this == anObject) return true;
        if (!(anObject instanceof RuntimeFilter)) return false;

        RuntimeFilter that = (RuntimeFilter) anObject;

        // filterName is not compared, so two filters that differ only in display name are equal.
        if (query != null ? !query.equals(that.query) : that.query != null) return false;
        if (runtimeFilterExpression != null ? !runtimeFilterExpression.equals(that.runtimeFilterExpression) : that.runtimeFilterExpression != null)
            return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = (runtimeFilterExpression != null ? runtimeFilterExpression.hashCode() : 0);
        result = 31 * result + (query != null ? query.hashCode() : 0);
        return result;
    }

	public JSONObject toJSONObject() throws Exception {
		JSONObject jsonObject = new JSONObject();
		// org.json removes a key whose value is null, so an unset filterName or query leaves that
		// key out of the result.
		jsonObject.put("filterName", filterName);
		// The query is written under the key "queryName", not "query".
		jsonObject.put("queryName", query);
		jsonObject.put("columnName", runtimeFilterExpression.getDataItemName());
		jsonObject.put("expression", runtimeFilterExpression.getExpression());
		jsonObject.put("multiValues", runtimeFilterExpression.isMultiValues());
		jsonObject.put("relation", runtimeFilterExpression.getRelation());
		jsonObject.put("values", runtimeFilterExpression.getValues());
		
		return jsonObject;
	}
}
