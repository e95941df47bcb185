/*
 * Holds the request values of the processor chain admin screen and turns chains into JSON text for
 * the client script. populateForm and dumpToDomain copy the name and type between a chain and the
 * form; populateForm also keeps the chain's link list for getJsonChain. getPagedJsonChainsList
 * sorts the chain list in place by the sort and dir fields, slices it with start and limit, and
 * reports the full count as totalCount. Chain types are shown as localized, JavaScript-escaped
 * labels looked up from the same three message keys that the action uses for its options.
 */
package com.zennoza.rcl.web.ext.admin;

import com.zennoza.rcl.core.RerProcessorChain;
import com.zennoza.rcl.core.RerProcessorChainLink;
import com.zennoza.rcl.web.ext.AbstractExtForm;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ManageRerProcessorChainsForm extends AbstractExtForm {
  /**
   * An id of 0 is read by the action as a new chain.
   */
  private Long chainId;
  private String chainName;
  private int chainType;
  private List chainList;
  /**
   * Ids of the chains chosen for deletion.
   */
  private Long[] selectedChains;
  private List chainLinksList;
  /**
   * Pipe-separated link entries that the action parses into chain links on save.
   */
  private String chainLinksString;
  /**
   * Label and type pairs set by the action for the type select list.
   */
  private List processorChainTypes;
  /**
   * Index of the first chain on the requested page; limit is the page size, and a limit of 0 or
   * less returns every chain.
   */
  private int start;
  private int limit;
  /**
   * "chainId" sorts by id, "chainType" by localized type label, and any other value, including
   * empty, by name.
   */
  private String sort;
  /**
   * Only the exact value "DESC" reverses the order.
   */
  private String dir;

  public Long getChainId() {
    return this.chainId;
  }

  public void setChainId(Long aChainId) {
    this.chainId = aChainId;
  }

  public String getChainName() {
    return this.chainName;
  }

  public void setChainName(String aChainName) {
    chainName = aChainName;
  }
  
  public int getChainType() {
    return chainType;
  }

  public void setChainType(int aChainType) {
    chainType = aChainType;
  }
  
  public List getChainList() {
    return this.chainList;
  }

  public void setChainList(List aChainList) {
    this.chainList = aChainList;
  }

  public Long[] getSelectedChains() {
    return this.selectedChains;
  }

  public void setSelectedChains(Long[] aSelectedChains) {
    this.selectedChains = aSelectedChains;
  }

  public List getChainLinksList() {
    return chainLinksList;
  }

  public void setChainLinksList(List aChainLinksList) {
    chainLinksList = aChainLinksList;
  }

  public String getChainLinksString() {
    return chainLinksString;
  }

  public void setChainLinksString(String aChainLinksString) {
    chainLinksString = aChainLinksString;
  }

  public List getProcessorChainTypes() {
    return processorChainTypes;
  }
  
  public void setProcessorChainTypes(List aProcessorChainTypes) {
    processorChainTypes = aProcessorChainTypes;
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
   * Holds on to the chain's own link list rather than a separate one, so getJsonChain renders the
   * stored links.
   */
  public void populateForm(RerProcessorChain aProcessorChain) {
    chainId = aProcessorChain.getId();
    chainName = aProcessorChain.getName();
    chainType = aProcessorChain.getType();
    chainLinksList = aProcessorChain.getRerProcessorChainLinks();
  }

  /**
   * Links are not copied here; the action rebuilds them from chainLinksString.
   */
  public void dumpToDomain(RerProcessorChain aProcessorChain) {
    aProcessorChain.setName(chainName);
    aProcessorChain.setType(chainType);
  }
  
  /**
   * Renders every chain without sorting or paging, escaping names for JavaScript; totalCount
   * equals the number of chains written.
   */
  public String getJsonChainsList() {
    this.getUserLocale();
    JSONObject result = new JSONObject();
    JSONArray data = new JSONArray();
    int total = 0;

    for (Iterator iterator = chainList.iterator(); iterator.hasNext();) {
      RerProcessorChain curChain = (RerProcessorChain) iterator.next();
      JSONObject jsonPrompt = new JSONObject();
      jsonPrompt.put("chainId", curChain.getId());
      jsonPrompt.put("chainName", StringEscapeUtils.escapeJavaScript(curChain.getName()));
      // 0 = pre execution, 1 = output execution, 2 = post execution
      switch (curChain.getType()) {
        case RerProcessorChain.PRE_EXECTION_TYPE: jsonPrompt.put("chainType", StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.pre", new Object[0], this.getUserLocale().getJavaLocale())));
          break;
        case RerProcessorChain.OUTPUT_EXECTION_TYPE: jsonPrompt.put("chainType", StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.output", new Object[0], this.getUserLocale().getJavaLocale())));
          break;
        case RerProcessorChain.POST_EXECTION_TYPE: jsonPrompt.put("chainType", StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.post", new Object[0], this.getUserLocale().getJavaLocale())));
          break;
      }
      // A chain whose type matches no case is still added, only without a chainType key.
      data.add(jsonPrompt);
      total++;
    }
    result.put("data", data);
    result.put("totalCount", total);
    return result.toJSONString();
  }
  
  /**
   * totalCount is the size of the whole list, not of the page, so the client can work out how many
   * pages there are.
   */
  public String getPagedJsonChainsList() {
    this.getUserLocale();
    JSONObject result = new JSONObject();
    JSONArray data = new JSONArray();

    // Labels are looked up once and shared by the comparator and the output loop.
    final String preExecutionTypeDesc = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.pre", new Object[0], this.getUserLocale().getJavaLocale()));
    final String outputExecutionTypeDesc = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.output", new Object[0], this.getUserLocale().getJavaLocale()));
    final String postExecutionTypeDesc = StringEscapeUtils.escapeJavaScript(getLocalizedStrings().getMessage("admin.rerProcessorChain.type.post", new Object[0], this.getUserLocale().getJavaLocale()));
    
    // The sort reorders the form's own chainList, so later reads of it see the sorted order.
    Collections.sort(chainList, new Comparator() {
            public int compare(Object aLhs, Object aRhs) {
                // -1 flips every comparison result, giving descending order.
                int dirModifier = (StringUtils.isNotEmpty(dir) && dir.equals("DESC")) ? -1 : 1;
                RerProcessorChain lhs = (RerProcessorChain) aLhs;
                RerProcessorChain rhs = (RerProcessorChain) aRhs;

                Collator collator = Collator.getInstance(getUserJavaLocale());

                if (StringUtils.isNotEmpty(sort) && sort.equals("chainId")) {
                  return dirModifier * lhs.getId().compareTo(rhs.getId());
                } else if (StringUtils.isNotEmpty(sort) && sort.equals("chainType")){
                  // need to translate the chain type
                  String lhsChainTypeDesc = "";
                  // Types are compared by their localized labels, so the order of types can differ
                  // between locales.
                  switch (lhs.getType()) {
                    case RerProcessorChain.PRE_EXECTION_TYPE: lhsChainTypeDesc = preExecutionTypeDesc;
                      break;
                    case RerProcessorChain.OUTPUT_EXECTION_TYPE: lhsChainTypeDesc = outputExecutionTypeDesc;
                      break;
                    case RerProcessorChain.POST_EXECTION_TYPE: lhsChainTypeDesc = postExecutionTypeDesc;
                      break;
                  }

                  // A type with no matching case keeps the empty string and sorts before the known
                  // labels in ascending order.
                  String rhsChainTypeDesc = "";
                  switch (rhs.getType()) {
                    case RerProcessorChain.PRE_EXECTION_TYPE: rhsChainTypeDesc = preExecutionTypeDesc;
                      break;
                    case RerProcessorChain.OUTPUT_EXECTION_TYPE: rhsChainTypeDesc = outputExecutionTypeDesc;
                      break;
                    case RerProcessorChain.POST_EXECTION_TYPE: rhsChainTypeDesc = postExecutionTypeDesc;
                      break;
                  }
                	  
                  return dirModifier * collator.compare(lhsChainTypeDesc, rhsChainTypeDesc);
                } else {
                	// The collator compares names by the rules of the user's locale rather than by
                	// raw character codes.
                	return dirModifier * collator.compare(lhs.getName(), rhs.getName());
                }
              }
            });

    int total = chainList.size();
    List pagedChainList = chainList;
    // Example with 25 chains: start 20 and limit 10 give end 30, clipped to 25, so chains 20 to 24
    // are returned. With start 30, Math.min makes the range 25 to 25, which is empty.
    if (limit > 0) {
      int end = start + limit;
      end = (end > total) ? total : end;
      pagedChainList = chainList.subList(Math.min(start, end), end);
    }
    
    for (Iterator iterator = pagedChainList.iterator(); iterator.hasNext();) {
      RerProcessorChain curChain = (RerProcessorChain) iterator.next();
      JSONObject jsonPrompt = new JSONObject();
      jsonPrompt.put("chainId", curChain.getId());
      jsonPrompt.put("chainName", curChain.getName());
      switch (curChain.getType()) {
        case RerProcessorChain.PRE_EXECTION_TYPE: jsonPrompt.put("chainType", preExecutionTypeDesc);
          break;
        case RerProcessorChain.OUTPUT_EXECTION_TYPE: jsonPrompt.put("chainType", outputExecutionTypeDesc);
          break;
        case RerProcessorChain.POST_EXECTION_TYPE: jsonPrompt.put("chainType", postExecutionTypeDesc);
          break;
      }
      data.add(jsonPrompt);
    }
    result.put("data", data);
    result.put("totalCount", total);
    return result.toJSONString();
  }
  
  /**
   * "success" is the string "true", not a boolean.
   */
  public String getJsonChain() {
    JSONObject result = new JSONObject();
    result.put("success", "true");
    
    JSONObject data = new JSONObject();
    data.put("chainId", this.chainId);
    data.put("chainName", this.chainName);
    data.put("chainType", this.chainType);

    JSONArray chainLinksArr = new JSONArray();
    // Without a link list, as on add, "chainLinks" is an empty array.
    if (this.chainLinksList != null) {
      for (Iterator iter = this.chainLinksList.iterator(); iter.hasNext();){
        RerProcessorChainLink curLink = (RerProcessorChainLink) iter.next();
        JSONObject jsonLink = new JSONObject();
        jsonLink.put("chainLinkId", curLink.getId());
        jsonLink.put("chainLinkProcessorClassName", curLink.getProcessorClassName());
        jsonLink.put("chainLinkExtraArgs", curLink.getExtraArgs());
        
        chainLinksArr.add(jsonLink);
      }
    }
    data.put("chainLinks", chainLinksArr);

    result.put("data", data);
    return result.toJSONString();
  }
  
  /**
   * Immutable label and type pair for the type select list; the action escapes the label before it
   * is stored.
   */
  public static class ProcessorTypeOption {
    private String name;
    private int type;
    
    public ProcessorTypeOption(String  aName, int aType) {
      name = aName;
      type = aType;
    }
    
    public String getName() {
      return name;
    }
    
    public int getType() {
      return type;
    }
  }
}
