/*
 * Holds a report's queries in a map keyed by query name. createFromReportSpec parses each
 * /report/queries/query element into a BiQuery that keeps a reference back to this set, and those
 * queries call getBiQuery to resolve names referenced in their expressions. toJSONObject lists
 * every held query under "queries".
 */
package com.zennoza.rcl.crn.reportspec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.Document;
import org.dom4j.Element;

public class BiQuerySet implements Serializable {

    private static final Log log = LogFactory.getLog(BiQuerySet.class);

    private static final long serialVersionUID = 1L;

    /**
     * A HashMap from name to BiQuery, so the order of getBiQueries and of the JSON array is not
     * fixed.
     */
    private Map queriesByName = new HashMap();

    /**
     * A second query with the same name replaces the first.
     */
    void addBiQuery(BiQuery aBiQuery) {
        queriesByName.put(aBiQuery.getName(), aBiQuery);
    }

    public BiQuery getBiQuery(String aQueryName) {
        return (BiQuery) queriesByName.get(aQueryName);
    }

    public Collection getBiQueries() {
        return this.queriesByName.values();
    }

    public boolean hasQuery(String aQueryName) {
        return queriesByName.containsKey(aQueryName);
    }

    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();
        
        JSONArray jsonQueries = new JSONArray();
        for (Object query : getBiQueries()) {
            jsonQueries.put(((BiQuery) query).toJSONObject());
        }
        
        jsonObject.put("queries", jsonQueries);

        return jsonObject;
    }
    
    public static BiQuerySet createFromReportSpec(Document aReportSpecDoc,
                    boolean aCalculateIsVisibleInfo) {
        BiQuerySet querySet = new BiQuerySet();

        List queryNodes = aReportSpecDoc.selectNodes("/report/queries/query");
        for (Iterator itor = queryNodes.iterator(); itor.hasNext();) {
            // The set under construction is passed in so each query can resolve sibling queries by
            // name through it.
            querySet.addBiQuery(BiQuery.createFromDomElement(querySet,
                            (Element) itor.next(), aCalculateIsVisibleInfo));
        }

        return querySet;
    }

}
