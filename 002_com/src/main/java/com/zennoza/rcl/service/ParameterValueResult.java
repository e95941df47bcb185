/*
 * Holds one page of parameter values with its page number, page count and the count of values left
 * after filtering. setPagedResultsFromAllValues builds that state from a full list: it applies the
 * request's predicates and an optional Transformer, then cuts the page. The paging methods write a
 * new page number into the shared request, execute it again and copy the new page's fields back
 * into this object.
 */
package com.zennoza.rcl.service;

import com.zennoza.rcl.core.IReportParameterValue;
import org.json.JSONArray;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Transformer;
import org.json.simple.JSONObject;

public class ParameterValueResult implements Serializable {
  private List values;
  private int pageNumber;
  private int totalPages;
  /**
   * Counts values after filtering and before paging; it is read only by toJsonString.
   */
  private long valueCount;

  private ParameterValueRequest request;

  ParameterValueResult() {
  }

  public ParameterValueResult(ParameterValueRequest aRequest) {
    this.request = aRequest;
  }

  public ParameterValueResult(ParameterValueRequest aRequest, List aValues, int aPageNumber, int aTotalPages) {
    this.request = aRequest;
    this.values = aValues;
    this.pageNumber = aPageNumber;
    this.totalPages = aTotalPages;
  }

  public List getValues() {
    return values;
  }

  public void setValues(List aValues) {
    this.values = aValues;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public void setPageNumber(int aPageNumber) {
    this.pageNumber = aPageNumber;
  }

  public int getTotalPages() {
    return totalPages;
  }

  public void setTotalPages(int aTotalPages) {
    this.totalPages = aTotalPages;
  }

  public ParameterValueRequest getRequest() {
    return request;
  }

  /**
   * On the last page this asks for one past the end, which paging clamps back to the last page.
   */
  public void nextPage() {
    request.setSkipToPage(pageNumber + 1);
    executeUpdatedRequest();
  }

  public void previousPage() {
    // On page 0 this asks for page -1, which paging clamps to 0.
    request.setSkipToPage(pageNumber - 1);
    executeUpdatedRequest();
  }

  public void jumpToPage(int aValue) {
    request.setSkipToPage(aValue);
    executeUpdatedRequest();
  }

  public void firstPage() {
    request.setSkipToPage(0);
    executeUpdatedRequest();
  }

  public void lastPage() {
    request.setSkipToPage(totalPages - 1);
    executeUpdatedRequest();
  }

  /**
   * Copies page number, page count and values from the new result; the request itself was already
   * changed by the caller.
   */
  private void executeUpdatedRequest() {
    ParameterValueResult nextPageResult = request.execute();
    pageNumber = nextPageResult.pageNumber;
    totalPages = nextPageResult.totalPages;
    values = nextPageResult.values;
  }

  public void setPagedResultsFromAllValues(List aAllValues) {
    setPagedResultsFromAllValues(aAllValues, null);
  }

  public void setPagedResultsFromAllValues(List aAllValues,
      Transformer aTransformer) {
    // Zero items per page becomes Integer.MAX_VALUE, so every list fits on one page.
    int localItemsPerPage = request.getItemsPerPage() == 0 ? Integer.MAX_VALUE
        : request.getItemsPerPage();

    List allFilteredValues;

    // if this request doesnt have any filters and the parameter value result
    // doesnt have a transformer, use the supplied list as is,
    // otherwise create a new list of the appropriate size and resolve the
    // filters for each value (as necessary)
    if ((request.hasFilters()) || (aTransformer != null)) {
      // With filters the final size is unknown, so the list starts empty; with only a transformer
      // every value is kept, so the full size is reserved.
      allFilteredValues = request.hasFilters() ? new ArrayList(): new ArrayList(
          aAllValues.size());
      for (int i = 0; i < aAllValues.size(); i++) {
        Object eachNativeObject = aAllValues.get(i);
        IReportParameterValue eachParameterValue = (IReportParameterValue) ((aTransformer != null) ? aTransformer
            .transform(eachNativeObject)
            : eachNativeObject);
        if (request.matches(eachParameterValue)) {
          allFilteredValues.add(eachParameterValue);
        }
      }
    } else {
      // No copy is made: the caller's list, or on a cache hit the stored read-only view, becomes
      // the values when it fits on one page.
      allFilteredValues = aAllValues;
    }

    valueCount = allFilteredValues.size();

    // A list that fits, including an empty one, gives one page numbered 0, and the requested page
    // is ignored.
    if (allFilteredValues.size() <= localItemsPerPage) {
      totalPages = 1;
      pageNumber = 0;
      values = allFilteredValues;
    } else {
      // Example: 25 values at 10 per page gives ceil(2.5) = 3 pages. A request for page 5 is
      // clamped to 2, so startAt is 20, endAt 30 is cut back to 25, and the page holds 5 values.
      totalPages = (int) Math.ceil(((float) allFilteredValues.size())
          / request.getItemsPerPage());
      pageNumber = request.getSkipToPage();

      if (pageNumber < 0) {
        pageNumber = 0;
      }
      if (pageNumber >= totalPages) {
        pageNumber = totalPages - 1;
      }

      int startAt = (pageNumber * localItemsPerPage);
      int endAt = (pageNumber * localItemsPerPage) + localItemsPerPage;
      if (endAt > allFilteredValues.size()) {
        endAt = allFilteredValues.size();
      }

      values = new ArrayList(localItemsPerPage);
      for (int i = startAt; i < endAt; i++) {
        try {
          values.add(allFilteredValues.get(i));
        } catch (ClassCastException e) {
          throw new IllegalArgumentException(
              "the supplied transfomer must transform native objects into some implementation of IReportParameterValue");
        }
      }
    }
  }

  /**
   * True when everything fits on one page, including an empty result.
   */
  public boolean isCompleteSetOfValues() {
    return totalPages == 1;
  }

  public boolean isHasNextPage() {
    return pageNumber < totalPages - 1;
  }

  public boolean isHasPreviousPage() {
    return pageNumber > 0;
  }

  /**
   * Writes pageNumber, totalCount and pageContents, each entry holding value and displayValue; the
   * page count is not included.
   */
  public String toJsonString() {
    JSONObject result = new JSONObject();
    result.put("pageNumber", pageNumber);
    result.put("totalCount", valueCount);

    JSONArray valuesArray = new JSONArray();
    for (Iterator i = values.iterator(); i.hasNext();) {
      IReportParameterValue eachReportParameterValue = (IReportParameterValue) i
          .next();
      JSONObject jsonValue = new JSONObject();
      jsonValue.put("value", eachReportParameterValue.getValue());
      jsonValue.put("displayValue", eachReportParameterValue.getDisplayText());
      valuesArray.put(jsonValue);
    }

    result.put("pageContents", valuesArray);
    return result.toString();
  }

}
