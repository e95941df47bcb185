/*
 * Request form for the report-fragment administration screens. It holds the list of report
 * fragments plus the fields of the one fragment being edited, and turns them into text for the
 * client. An action fills allFragments, or the single-fragment fields and injectorList, and a page
 * then reads one getter: a JavaScript snippet, a full JSON list, a sorted page of JSON, or one
 * fragment's JSON. reset returns every field to its default between requests. The paged getter
 * reorders allFragments itself, so later reads of that list see the sorted order.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.reportservice.ReportFragment;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageFragmentsForm extends AbstractExtForm {
    private static final Log log = LogFactory.getLog(ManageFragmentsForm.class);
    
    /**
     * Holds ReportFragment objects and is kept non-null by reset and setAllFragments, so the
     * summary getters can iterate without a null check.
     */
    private List allFragments = new ArrayList();
    
    private Long fragmentId;
    private String fragmentXml;
    private String fragmentName;
    private String fragmentParameters;
    private boolean global = false;
    private String injectorName;
    private Map injectorList;
    FormFile xmlFile;
    
    private Long adjacentId;
    private Long targetFragmentId;
    private String viewGesture;
    
    private String pageTitle;
    
    private String operation;
    
    private String injectClientJs;
    
    /**
     * Paging and sorting inputs, read only by getPagedJsonFragmentSummaries. start is a zero-based
     * offset and must not be negative. A limit of zero or less turns paging off. sort picks
     * fragmentId, fragmentGlobal or, for any other value, name order, and dir equal to DESC
     * reverses it.
     */
    private int start;
    private int limit;
    private String sort;
    private String dir;
    
    /**
     * Returns each field to its default so values from an earlier request do not carry into the
     * next one. injectorList becomes null here, so it has to be set again before getJsonFragment
     * is called.
     */
    public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest)  {
        allFragments = new ArrayList();
        fragmentId = null;
        fragmentXml = null;
        fragmentName = null;
        fragmentParameters = null;
        injectorName = null;
        injectorList = null;
        global = false;
        adjacentId = null;
        targetFragmentId = null;
        xmlFile = null;
        injectClientJs = null;
        viewGesture = null;
        pageTitle = null;
        operation = null;
        start = 0;
        limit = 0;
        sort = null;
        dir = null;
    }
    
    public String getInjectClientJs () {
        return injectClientJs;
    }
    
    public void setInjectClientJs (String aInjectClientJs) {
        injectClientJs = aInjectClientJs;
    }
    
    /**
     * Setter of the injectorList property.
     * 
     * @param aInjectorList injectorList property.
     */
    public void setInjectorList(Map aInjectorList) {
        injectorList = aInjectorList;
    }
    
    /**
     * Getter of the injectorList property.
     * 
     * @return injectorList property.
     */
    public Map getInjectorList() {
        return injectorList;
    }
    
    /**
     * Getter of the allFragments property.
     * 
     * @return allFragments property.
     */
    public List getAllFragments() {
        return allFragments;
    }
    
    /**
     * Setter of the allFragments property.
     * 
     * @param aAllFragments allFragments property.
     */
    public void setAllFragments(List aAllFragments) {
        // A null argument is replaced with an empty list so allFragments is never null.
        if(aAllFragments != null) {
            allFragments = aAllFragments;
        } else {
            allFragments = new ArrayList();
        }
    }
    
    public Long getTargetFragmentId() {
        return targetFragmentId;
    }
    
    /**
     * Setter of the targetFragmentId property.
     * 
     * @param aTargetFragmentId targetFragmentId property.
     */
    public void setTargetFragmentId(Long aTargetFragmentId) {
        targetFragmentId = aTargetFragmentId;
    }
    
    /**
     * Getter of the injectorName property.
     * 
     * @return injectorName property.
     */
    public String getInjectorName() {
        return injectorName;
    }
    
    /**
     * Setter of the injectorName property.
     * 
     * @param aInjectorName injectorName property.
     */
    public void setInjectorName(String aInjectorName) {
        injectorName = aInjectorName;
    }
    
    /**
     * Getter of the fragmentId property.
     * 
     * @return fragmentId property.
     */
    public Long getFragmentId() {
        return fragmentId;
    }
    
    /**
     * Setter of the fragmentId property.
     * 
     * @param aFragmentId fragmentId property.
     */
    public void setFragmentId(Long aFragmentId) {
        fragmentId = aFragmentId;
    }
    
    /**
     * Getter of the xmlFile property.
     * 
     * @return xmlFile property.
     */
    public FormFile getXmlFile() {
        return xmlFile;
    }
    
    /**
     * Setter of the xmlFile property.
     * 
     * @param aXmlFile xmlFile property.
     */
    public void setXmlFile(FormFile aXmlFile) {
        xmlFile = aXmlFile;
    }

    public String getFragmentXml() {
        return fragmentXml;
    }

    public void setFragmentXml(String aFragmentXml) {
        fragmentXml = aFragmentXml;
    }
    
    public String getFragmentName() {
        return fragmentName;
    }

    public void setFragmentName(String aFragmentName) {
        fragmentName = aFragmentName;
    }
    
    public String getFragmentParameters() {
        return fragmentParameters;
    }

    public void setFragmentParameters(String aFragmentParameters) {
        fragmentParameters = aFragmentParameters;
    }

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean aGlobal) {
		global = aGlobal;
	}

	public Long getAdjacentId() {
		return adjacentId;
	}

	public void setAdjacentId(Long aAdjacentId) {
		adjacentId = aAdjacentId;
	}

	public String getViewGesture() {
		return viewGesture;
	}

	public void setViewGesture(String aViewGesture) {
		viewGesture = aViewGesture;
	}

	public String getPageTitle() {
		return pageTitle;
	}

	public void setPageTitle(String aPageTitle) {
		pageTitle = aPageTitle;
	}

	public String getOperation() {
		return operation;
	}

	public void setOperation(String aOperation) {
		operation = aOperation;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int aStart) {
		start = aStart;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int aLimit) {
		limit = aLimit;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String aSort) {
		sort = aSort;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String aDir) {
		dir = aDir;
	}

	/**
	 * Builds a script that declares fragmentSummaries and pushes one FragmentSummary per fragment,
	 * in list order, with the bare id, the escaped name and the global flag as a quoted 'true' or
	 * 'false' string.
	 */
	public String getJsFragmentSummaries() {
        StringBuffer js = new StringBuffer(2048);
        js.append("var fragmentSummaries = new Array();\n");
        
        Iterator itor = allFragments.iterator();
        
        while(itor.hasNext()) {
            ReportFragment eachFragment = (ReportFragment)itor.next();
            
            // A fragment whose line throws is logged and left out, and the loop goes on with the
            // next one, so one bad entry does not lose the whole script.
            try {
                getUserLocale();
                // escapeJavaScript stops a quote or backslash in a name from ending the
                // single-quoted literal early; the id is written unquoted as a number.
                js.append("fragmentSummaries.push(new FragmentSummary(" +
                          eachFragment.getId() + ", '" + StringEscapeUtils.escapeJavaScript(eachFragment.getName()) +  "', '" + Boolean.toString(eachFragment.isGlobal())  + "'));\n");
            } catch (Exception e) {
                log.error("error occurred while trying to create JS FragmentSummary, " +
                		"exception occurred [" + e.getMessage() + "]", e);
            }
        }
        
        return js.toString();
    }

	/**
	 * Returns every fragment, unsorted and unpaged, as {data: [...], totalCount: n}, where n
	 * counts the entries and so equals the list size.
	 */
	public String getJsonFragmentSummaries() {
		this.getUserLocale();
		JSONObject result = new JSONObject();
		
		JSONArray data = new JSONArray();

        int total = 0;
        for (Object frag : allFragments) {
            ReportFragment curFragment = (ReportFragment) frag;
            
            JSONObject jsonPrompt = new JSONObject();
            jsonPrompt.put("fragmentId", curFragment.getId());
            jsonPrompt.put("fragmentName", curFragment.getName());
            jsonPrompt.put("fragmentGlobal", curFragment.isGlobal());
            data.add(jsonPrompt);
            total++;
        }

        result.put("data", data);
        result.put("totalCount", total);
        return result.toJSONString();
	}

	public String getPagedJsonFragmentSummaries() {
		this.getUserLocale();
		JSONObject result = new JSONObject();
		
		JSONArray data = new JSONArray();

		// Sorts allFragments in place, so the stored order changes for any later caller, including
		// getJsFragmentSummaries and getJsonFragmentSummaries.
		Collections.sort(allFragments, new Comparator(){
        	public int compare(Object aLhs, Object aRhs) {
        		ReportFragment lhs = (ReportFragment)aLhs;
        		ReportFragment rhs = (ReportFragment)aRhs;
        		
        		int dirModifier = 1;
        		// Any dir other than exactly DESC, null included, sorts ascending.
        		if (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) {
        			dirModifier = -1;
        		}
        		
        		if (StringUtils.isNotEmpty(sort) && sort.equals("fragmentId")) {
        			return dirModifier * lhs.getId().compareTo(rhs.getId());
        		}
        		
        		// Boolean ordering puts false before true, so ascending lists non-global fragments
        		// first.
        		if (StringUtils.isNotEmpty(sort) && sort.equals("fragmentGlobal")) {
        			Boolean lhsIsGlobal = new Boolean(lhs.isGlobal());
        			Boolean rhsIsGlobal = new Boolean(rhs.isGlobal());
        			return dirModifier * lhsIsGlobal.compareTo(rhsIsGlobal);
        		}
        		
        		// Any other sort value, none included, orders by name with a Collator for the
        		// user's Java locale, so names compare by that locale's rules rather than by raw
        		// character codes.
        		Collator collator = Collator.getInstance(getUserJavaLocale());
        		return dirModifier * collator.compare(lhs.getName(), rhs.getName());
        	}
        });
		
        // totalCount is the full list size, not the page size, so the client can work out how many
        // pages exist.
        int total = allFragments.size();
        
        List pagedList = allFragments;
        // A limit of zero or less returns every fragment. The end index is clamped to the size:
        // start 20, limit 10, 25 fragments gives entries 20 to 24. A start past the size gives an
        // empty page.
        if (limit > 0) {
        	int end = start + limit;
        	end = (end > total ? total : end);
        	// subList throws when its from index exceeds its to index; clamping from to end turns
        	// a start beyond the list into an empty range. The result is a view backed by
        	// allFragments.
        	pagedList = allFragments.subList(Math.min(start, end), end);
        }
        for (Object frag : pagedList) {
            ReportFragment curFragment = (ReportFragment) frag;
            
            JSONObject jsonPrompt = new JSONObject();
            jsonPrompt.put("fragmentId", curFragment.getId());
            jsonPrompt.put("fragmentName", curFragment.getName());
            jsonPrompt.put("fragmentGlobal", curFragment.isGlobal());
            data.add(jsonPrompt);
        }

        result.put("data", data);
        result.put("totalCount", total);
        return result.toJSONString();
	}

	/**
	 * Serializes the single fragment being edited as {success: "true", data: {...}}, where success
	 * is the string "true" rather than a boolean. injectorList must be set first, since its
	 * entries are read without a null check.
	 */
	@SuppressWarnings("unchecked")
	public String getJsonFragment() {
        JSONObject result = new JSONObject();
        result.put("success", "true");

        JSONObject data = new JSONObject();
        data.put("fragmentId", fragmentId);
        data.put("fragmentName", fragmentName);
        data.put("fragmentXml", fragmentXml);
        data.put("global", global);
        data.put("injectorName", injectorName);
        JSONArray injectorArray = new JSONArray();
        // Each map entry becomes one object: the key goes under injectorName and the value, cast
        // to String, under injectorClass.
        for (Object injectorKey : injectorList.keySet()) {
        	String injectorVal = (String)injectorList.get(injectorKey);
            JSONObject injectorEntry = new JSONObject();
            injectorEntry.put("injectorName", (String)injectorKey);
            injectorEntry.put("injectorClass", injectorVal);
            injectorArray.add(injectorEntry);
        }
        
        data.put("injectorList", injectorArray);
        
        result.put("data", data);
        return result.toJSONString();
	}
}
