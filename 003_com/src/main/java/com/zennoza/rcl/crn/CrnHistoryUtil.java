/*
 * Queries the content store for history objects and wraps each IHistory result in a new
 * CrnHistory. The three getCrnHistory overloads differ only in their search path: under a report
 * for one owner, under a report for any owner, or anywhere for one owner. Each requests the full
 * history property set with an empty sort list and new default query options. On a
 * QueryDeserializationException each one logs the error and returns the list built so far instead
 * of throwing, which is empty when the query itself failed.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IHistory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnHistoryUtil
{
  private static final Log log = LogFactory.getLog(CrnHistoryUtil.class);

  public static ArrayList<CrnHistory> getCrnHistory(CrnFacade aCrnFacade, CrnReport crnReport, String camId)
  {
    // A camId that already contains CAMID(" is used as is; otherwise it is wrapped, so abc becomes
    // CAMID("abc") and the path ends in //history[ownedBy(CAMID("abc"))]. A null camId is not
    // rejected: StringUtils.contains returns false and the concatenation yields CAMID("null"). The
    // // matches histories at any depth below the report.
    String searchPath = crnReport.getSearchPath() + "//history[ownedBy(" + ((StringUtils.contains(camId, "CAMID(\"")) ? camId : "CAMID(\"" + camId + "\")") + ")]";
    ArrayList<CrnHistory> historyList = new ArrayList<CrnHistory>();
    try
    {
      List<IBaseClass> results = aCrnFacade.getContentManagerService().query(searchPath,
                                                                             CrnHistory.getAllHistoryProperties(aCrnFacade.getCognosSession()).getProps(),
                                                                             Collections.emptyList(),
                                                                             aCrnFacade.getCognosSession().getFactory().newQueryOptions());
      for (IBaseClass result : results)
      {
        // Results of other classes are dropped without notice.
        if (result instanceof IHistory)
        {
          CrnHistory history = new CrnHistory((IHistory) result, aCrnFacade);
          historyList.add(history);
        }
      }
    }
    catch (QueryDeserializationException e)
    {
      log.error(e.getMessage(), e);
    }

    return historyList;
  }

  public static ArrayList<CrnHistory> getCrnHistory(CrnFacade aCrnFacade, CrnReport crnReport)
  {
    // No owner filter, so every history at any depth under the report is returned.
    String searchPath = crnReport.getSearchPath() + "//history";
    ArrayList<CrnHistory> historyList = new ArrayList<CrnHistory>();
    try
    {
      List<IBaseClass> results = aCrnFacade.getContentManagerService().query(searchPath,
                                                                             CrnHistory.getAllHistoryProperties(aCrnFacade.getCognosSession()).getProps(),
                                                                             Collections.emptyList(),
                                                                             aCrnFacade.getCognosSession().getFactory().newQueryOptions());
      for (IBaseClass result : results)
      {
        if (result instanceof IHistory)
        {
          CrnHistory history = new CrnHistory((IHistory) result, aCrnFacade);
          historyList.add(history);
        }
      }
    }
    catch (QueryDeserializationException e)
    {
      log.error(e.getMessage(), e);
    }

    return historyList;
  }

  public static ArrayList<CrnHistory> getCrnHistory(CrnFacade aCrnFacade, String camId)
  {
    // Starts with // and has no report prefix, so it searches the whole content store for that
    // owner's histories.
    String searchPath = "//history[ownedBy(" + ((StringUtils.contains(camId, "CAMID(\"")) ? camId : "CAMID(\"" + camId + "\")") + ")]";

    ArrayList<CrnHistory> historyList = new ArrayList<CrnHistory>();
    try
    {
      List<IBaseClass> results = aCrnFacade.getContentManagerService().query(searchPath,
                                                                             CrnHistory.getAllHistoryProperties(aCrnFacade.getCognosSession()).getProps(),
                                                                             Collections.emptyList(),
                                                                             aCrnFacade.getCognosSession().getFactory().newQueryOptions());
      for (IBaseClass result : results)
      {
        if (result instanceof IHistory)
        {
          CrnHistory history = new CrnHistory((IHistory) result, aCrnFacade);
          historyList.add(history);
        }
      }
    }
    catch (QueryDeserializationException e)
    {
      log.error(e.getMessage(), e);
    }

    return historyList;
  }
}
