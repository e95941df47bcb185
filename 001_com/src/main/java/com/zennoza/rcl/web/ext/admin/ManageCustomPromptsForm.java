/*
 * Holds the request state of the custom-prompt admin screens and turns it into JSON for the
 * client. Struts fills the fields through the setters, and reset clears them between requests. An
 * action either loads CustomPrompt objects into allCustomPrompts or copies one prompt into the
 * single-prompt fields through setValuesFromCustomPrompt. getJsonPromptList and
 * getPagedJsonPromptList read that list; the paged one first sorts it in place by sort and dir,
 * then cuts a page from start and limit. getJsonCustomPrompt serialises the single-prompt fields.
 * The list must be set before either list method is called, since both iterate it directly.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.CustomPrompt;
import com.zennoza.rcl.core.RclLocale;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageCustomPromptsForm extends AbstractExtForm
{
	private static final Log log = LogFactory.getLog(ManageCustomPromptsForm.class);

	/**
	 * Raw list of CustomPrompt objects; both JSON list methods cast each element to CustomPrompt
	 * as they iterate it.
	 */
	private List allCustomPrompts;
	
	private String customPromptName;

	private String customPromptDesc;

	private String customPromptActionPath;
	
	private Long customPromptId;

	private Long adjacentId;

	private String viewGesture;

	private String pageTitle;

	private String operation; // add / edit
	
	private boolean useXmlSpec;

	private FormFile xmlSpec;

	private Long[] targetCustomPromptIds;

    /**
     * Paging and sorting parameters, read only by getPagedJsonPromptList: limit 0 means no paging,
     * sort picks the key and dir "DESC" reverses the order.
     */
    private int start;

    private int limit;

    private String sort;
	private String dir;
	
	/**
	 *  @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping, javax.servlet.ServletRequest)
	 */
	public void reset(ActionMapping aActionMapping, ServletRequest aServletRequest)
	{
		// Every field returns to its empty value so nothing from one request carries into the next
		// when Struts reuses the form; limit 0 turns paging off.
		super.reset(aActionMapping, aServletRequest);
		this.allCustomPrompts = null;
		this.customPromptName = null;
		this.customPromptDesc = null;
		this.customPromptActionPath = null;
		this.customPromptId = null;
		this.adjacentId = null;
		this.viewGesture = null;
		this.pageTitle = null;
		this.operation = null;
		this.targetCustomPromptIds = null;
		this.xmlSpec = null;
		this.useXmlSpec = false;
	    start = 0;
	    limit = 0;
	    sort = null;
		dir = null;
	}
	
	/**
	 * @return Returns the customPromptName.
	 */
	public String getCustomPromptName()
	{
		return customPromptName;
	}

	/**
	 * @param aName The customPromptName to set.
	 */
	public void setCustomPromptName(String aName)
	{
		customPromptName = aName;
	}

	/**
	 * @return Returns the customPromptDesc.
	 */
	public String getCustomPromptDesc()
	{
		return customPromptDesc;
	}

	/**
	 * @param aDesc The customPromptDesc to set.
	 */
	public void setCustomPromptDesc(String aDesc)
	{
		customPromptDesc = aDesc;
	}

	/**
	 * @return Returns the allCustomPrompts.
	 */
	public List getAllCustomPrompts()
	{
		return allCustomPrompts;
	}

	/**
	 * @param aCustomPrompts The allCustomPrompts to set.
	 */
	public void setAllCustomPrompts(List aCustomPrompts)
	{
		allCustomPrompts = aCustomPrompts;
	}

	/**
	 * @return Returns the customPromptActionPath.
	 */
	public String getCustomPromptActionPath()
	{
		return customPromptActionPath;
	}

	/**
	 * @param aCustomPromptActionPathh The customPromptActionPath to set.
	 */
	public void setCustomPromptActionPath(String aCustomPromptActionPathh)
	{
		customPromptActionPath = aCustomPromptActionPathh;
	}

	/**
	 * @return Returns the customPromptId.
	 */
	public Long getCustomPromptId()
	{
		return customPromptId;
	}

	/**
	 * @param aWidgetId The customPromptId to set.
	 */
	public void setCustomPromptId(Long aWidgetId)
	{
		customPromptId = aWidgetId;
	}
	
	/**
	 * Name and description are taken in the locale from getUserLocale, so the form shows the
	 * user's localised text; id, action path and the spec flag are copied as they are.
	 */
	public void setValuesFromCustomPrompt(CustomPrompt aCustomPrompt)
	{
        RclLocale locale = getUserLocale();
		setCustomPromptName(aCustomPrompt.getName(locale));
		setCustomPromptDesc(aCustomPrompt.getDescription(locale));
		setCustomPromptActionPath(aCustomPrompt.getActionPath());
		setCustomPromptId(aCustomPrompt.getId());
		setUseXmlSpec(aCustomPrompt.isUsePromptSpec());
	}

    public String getViewGesture()
    {
        return viewGesture;
    }

    public void setViewGesture(String aViewGesture)
    {
        viewGesture = aViewGesture;
    }

    /**
     * @return Returns the pageTitle.
     */
    public String getPageTitle()
    {
        return pageTitle;
    }

    /**
     * @param aPageTitle The pageTitle to set.
     */
    public void setPageTitle(String aPageTitle)
    {
        pageTitle = aPageTitle;
    }

    /**
     * @return Returns the operation.
     */
    public String getOperation()
    {
        return operation;
    }

    /**
     * @param aOperation The operation to set.
     */
    public void setOperation(String aOperation)
    {
        operation = aOperation;
    }

    /**
     * @return Returns the targetCustomPromptIds.
     */
    public Long[] getTargetCustomPromptIds()
    {
        return targetCustomPromptIds;
    }

    /**
     * @param aTargetCustomPromptIds The targetCustomPromptIds to set.
     */
    public void setTargetCustomPromptIds(Long[] aTargetCustomPromptIds)
    {
        targetCustomPromptIds = aTargetCustomPromptIds;
    }

    public Long getAdjacentId()
    {
        return adjacentId;
    }

    public void setAdjacentId(Long aAdjacentId)
    {
        adjacentId = aAdjacentId;
    }

    /**
     * @return Returns the xmlSpec.
     */
    public FormFile getXmlSpec()
    {
        return xmlSpec;
    }
    
    /**
     * @param aXmlSpec The xmlSpec to set.
     */
    public void setXmlSpec(FormFile aXmlSpec)
    {
        xmlSpec = aXmlSpec;
    }

    /**
     * @return Returns the useXmlSpec.
     */
    public boolean isUseXmlSpec()
    {
        return useXmlSpec;
    }
    
    /**
     * @param aUseXmlSpec The useXmlSpec to set.
     */
    public void setUseXmlSpec(boolean aUseXmlSpec)
    {
        useXmlSpec = aUseXmlSpec;
    }

    public int getStart()
    {
        return start;
    }

    public void setStart(int aStart)
    {
        start = aStart;
    }

    public int getLimit()
    {
        return limit;
    }

    public void setLimit(int aLimit)
    {
        limit = aLimit;
    }

    public String getSort()
    {
        return sort;
    }

    public void setSort(String aSort)
    {
        sort = aSort;
    }

    public String getDir()
    {
        return dir;
    }

    public void setDir(String aDir)
    {
        dir = aDir;
    }

    /**
     * Builds {data:[...], totalCount:n} from every prompt in list order, passing name and
     * description through escapeJavaScript; totalCount counts the rows written, so it equals the
     * array length.
     */
    public String getJsonPromptList()
	{
	    RclLocale locale = getUserLocale();

		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();
		int total = 0;
		for (Iterator iter = allCustomPrompts.iterator(); iter.hasNext();)
		{
			CustomPrompt curPrompt = (CustomPrompt) iter.next();
			JSONObject jsonPrompt = new JSONObject();

			jsonPrompt.put("promptId", curPrompt.getId());
			jsonPrompt.put("promptName", StringEscapeUtils.escapeJavaScript(curPrompt.getName(locale)));
			jsonPrompt.put("description", StringEscapeUtils.escapeJavaScript(curPrompt.getDescription(locale)));
			data.add(jsonPrompt);
			++total;
		}
		result.put("data", data);
		result.put("totalCount", total);

		return result.toJSONString();
	}

	/**
	 * Sorts allCustomPrompts in place, so the list keeps the new order for any later caller, then
	 * returns one page; totalCount is the size of the whole list, not of the page, so the client
	 * can work out how many pages there are.
	 */
	public String getPagedJsonPromptList()
	{
	    final RclLocale locale = getUserLocale();
	    
		JSONObject result = new JSONObject();
		JSONArray data = new JSONArray();

		Collections.sort(allCustomPrompts, new Comparator()
			{
				public int compare(Object aLhs, Object aRhs)
				{
					CustomPrompt lhs = (CustomPrompt) aLhs;
					CustomPrompt rhs = (CustomPrompt) aRhs;

					// Only the exact value "DESC" reverses the order; null, empty or any other
					// value, including lower-case "desc", sorts ascending.
					int dirModifier = (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) ? -1 : 1;
					Collator collator = Collator.getInstance(getUserJavaLocale());

					
				    // sort "promptId" compares ids numerically, "description" compares localised
				    // descriptions, and any other value, including null, falls back to the
				    // localised name; text is compared with a Collator for the user's Java locale.
				    if((StringUtils.isNotEmpty(sort) && sort.equals("promptId")))
				    {
				    	return dirModifier*lhs.getId().compareTo(rhs.getId());
				    }
				    else if((StringUtils.isNotEmpty(sort) && sort.equals("description")))
				    {
				    	return dirModifier*collator.compare(lhs.getDescription(locale), rhs.getDescription(locale));
				    }
				    else
					{
						return dirModifier*collator.compare(lhs.getName(locale), rhs.getName(locale));
					}
				}
			});

		int total = allCustomPrompts.size();
		// Without a positive limit the whole sorted list is the page; otherwise subList gives a
		// view of the sorted list, not a copy.
		List pagedCustomPrompts = allCustomPrompts;
		
		// Example: with 25 prompts, start 20 and limit 10, end 30 is clamped to 25, giving items
		// 20 to 24; with start 30, from is pulled down to 25 and the page is empty rather than
		// subList throwing.
		if(limit > 0)
		{
		    int end = start+limit;
		    end = (end > total) ? total : end;
		    int from = (start > end) ? end : start;
		    pagedCustomPrompts = allCustomPrompts.subList(from, end);
		}
		
		for (Iterator iter = pagedCustomPrompts.iterator(); iter.hasNext();)
		{
			CustomPrompt curPrompt = (CustomPrompt) iter.next();
			JSONObject jsonPrompt = new JSONObject();

			jsonPrompt.put("promptId", curPrompt.getId());
			jsonPrompt.put("promptName", curPrompt.getName(locale));
			jsonPrompt.put("description", curPrompt.getDescription(locale));
			data.add(jsonPrompt);
		}
		result.put("data", data);
		result.put("totalCount", total);

		return result.toJSONString();
}
	/**
	 * Serialises the single-prompt fields as they stand, so setValuesFromCustomPrompt or the
	 * request setters must have run first; success is sent as the string "true", not a boolean.
	 */
	public String getJsonCustomPrompt()
	{
		JSONObject result = new JSONObject();
		result.put("success", "true");
		JSONObject data = new JSONObject();
		data.put("customPromptId", customPromptId);
		data.put("customPromptName", customPromptName);
		data.put("customPromptDesc", customPromptDesc);
		data.put("customPromptActionPath", customPromptActionPath);
		data.put("useXmlSpec", useXmlSpec);
		result.put("data", data);

		return result.toJSONString();
	}
}
