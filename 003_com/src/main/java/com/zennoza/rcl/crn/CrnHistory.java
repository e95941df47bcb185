/*
 * Wraps one history object from the content store and reads its user, run times and output format
 * from the raw IHistory it was built with. getAllHistoryProperties lists the properties to request
 * when querying histories: the base set plus history fields, and one more field when the session
 * version is at or above Cognos8_4. getOutputFormatType loads the child history details with a
 * content-manager query on first use, caches them in details, then scans their request-argument
 * options for the output format run option. getDetails, setDetails and addHistoryDetail share that
 * same list, so whatever they put in it is what the scan sees.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.CognosVersion;
import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.content.IBaseHistoryDetail;
import com.zalvaza.cogfusion.content.IHistory;
import com.zalvaza.cogfusion.content.IHistoryDetailRequestArguments;
import com.zalvaza.cogfusion.enumeration.IRunOptionEnum;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;
import com.zalvaza.cogfusion.exception.QueryDeserializationException;
import com.zalvaza.cogfusion.impl.enumeration.factory.PropEnumFactoryImpl_8_4;
import com.zalvaza.cogfusion.option.IOption;
import com.zalvaza.cogfusion.option.IRunOptionStringArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnHistory extends AbstractCrnObject
{
  private static final Log log = LogFactory.getLog(CrnHistory.class);

  public static final CrnProperties getAllHistoryProperties(ICognosSession aCognosSession)
  {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    CrnProperties    props    = AbstractCrnObject.getAllProperties(aCognosSession).add(
    propEnum.ActualCompletionTime(),
    propEnum.ActualExecutionTime(),
    propEnum.DispatcherID(),
    propEnum.EventID(),
    propEnum.MaximumDetailSeverity(),
    propEnum.OwnerEventID(),
    propEnum.RequestedExecutionTime(),
    propEnum.RestartEventID(),
    propEnum.ScheduleTriggerName(),
    propEnum.ScheduleType(),
    propEnum.Status(),
    propEnum.User());

    // The cast assumes the session factory returns a PropEnumFactoryImpl_8_4 whenever this version
    // check passes; any other factory type would throw ClassCastException here.
    if (aCognosSession.getVersion().compareTo(CognosVersion.Cognos8_4) >= 0)
    {
      props.add(((PropEnumFactoryImpl_8_4) propEnum).ExpirationTime());
    }

    return (props);
  }

  /**
   * Cached history details. The list starts empty, so the first getOutputFormatType call loads
   * them from the server. Because the load is triggered by an empty or null list, a history with
   * no details, or one after setDetails(null), queries again on every call.
   */
  private ArrayList<CrnHistoryDetail> details = new ArrayList<CrnHistoryDetail>();

  protected CrnHistory(IHistory aHistory, CrnFacade aCrnFacade)
  {
    super(aHistory, aCrnFacade);
  }

  protected CrnHistory(String aSearchPath, IHistory aHistory, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath)
  {
    super(aSearchPath, aHistory, aCrnFacade, aParseDefaultNameFromPath);
  }

  protected CrnHistory(ContentStorePath aContentStorePath, IHistory aHistory, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath)
  {
    super(aContentStorePath, aHistory, aCrnFacade, aParseDefaultNameFromPath);
  }

  @Override
  public CrnObjectClassEnum getObjectClassEnum()
  {
    return (CrnObjectClassEnum.history);
  }

  @Override
  public CrnProperties getAllProperties()
  {
    return getAllHistoryProperties(this.getCognosSession());
  }

  /**
   * Loads only the default name and search path properties, going through the shared CrnFactory.
   * The cast assumes the path names a history; any other object class would throw
   * ClassCastException.
   */
  static CrnHistory loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade)
  {
    return loadFromCrn(aContentStorePath, aCrnFacade, CrnProperties.getDefaultNameAndSearchPaths(aCrnFacade.getCognosSession()));
  }

  static CrnHistory loadFromCrn(String aContentStorePath, CrnFacade aCrnFacade, CrnProperties aProps)
  {
    return ((CrnHistory)CrnFactory.instance().loadFromCrn(aContentStorePath, aCrnFacade, aProps));
  }

  /**
   * Returns the search path of the first user entry only. It returns null when the user list is
   * null or empty, so callers must handle a missing user.
   */
  public String getUser()
  {
    boolean hasUser = ((getRawHistory().getUser() != null) && (!getRawHistory().getUser().isEmpty()));
    if (hasUser)
    {
      return (getRawHistory().getUser().get(0).getSearchPath());
    }
    else
    {
      return null;
    }
  }

  public IHistory getRawHistory()
  {
    return ((IHistory) this.getRawCrnBaseObject());
  }

  /**
   * getTime is called directly on the raw value, so a null completion time throws
   * NullPointerException; getActualExecutionTime below behaves the same way.
   */
  public Date getActualCompletionTime()
  {
    return (getRawHistory().getActualCompletionTime().getTime());
  }

  public Date getActualExecutionTime()
  {
    return (getRawHistory().getActualExecutionTime().getTime());
  }

  /**
   * Returns the output format values joined by commas. For example, an OutputFormat option holding
   * [PDF, HTML] gives "PDF,HTML", a single [PDF] gives "PDF", and an empty value list or no
   * matching option in any detail gives "NONE".
   */
  public String getOutputFormatType()
  {
    if (this.details == null || this.details.isEmpty())
    {
      this.details = new ArrayList<CrnHistoryDetail>();
      List<IBaseClass> results = null;
      try
      {
        results = this.getCrnFacade().getContentManagerService().query(this.getSearchPath() + "/*", CrnHistoryDetail.getAllHistoryDetailProperties(this.getCognosSession()).getProps(), Collections.emptyList(), this.getCognosSession().getFactory().newQueryOptions());
      }
      catch (QueryDeserializationException e)
      {
        log.error(e.getMessage(), e);
        throw new IllegalStateException("Could not load history details for " + this.getSearchPath(), e);
      }
      for (IBaseClass result : results)
      {
        // Children of any other class are skipped and not cached.
        if (result instanceof IBaseHistoryDetail)
        {
          CrnHistoryDetail historyDetail = new CrnHistoryDetail(result, this.getCrnFacade());
          this.details.add(historyDetail);
        }
      }
    }
    // The first detail whose options contain the output format option decides the result; later
    // details are not examined.
    for (CrnHistoryDetail eachDetail : this.details)
    {
      IBaseHistoryDetail detail = (IBaseHistoryDetail) eachDetail.getRawCrnBaseObject();
      if (detail instanceof IHistoryDetailRequestArguments)
      {
        List<IOption> options = ((IHistoryDetailRequestArguments) detail).getOptions();
        IRunOptionEnum outputFormat = this.getCognosSession().getFactory().runOptionEnum().OutputFormat();

        for (IOption eachOption : options)
        {
          if (eachOption instanceof IRunOptionStringArray)
          {
            if (outputFormat.equals(((IRunOptionStringArray) eachOption).getName()))
            {
              List<String> outputs = ((IRunOptionStringArray) eachOption).getValue();
              if (outputs.isEmpty()) return "NONE";
              if (outputs.size() == 1) return outputs.get(0);
              return StringUtils.join(outputs, ',');
            }
          }
        }
      }
    }

    return "NONE";
  }

  public ArrayList<CrnHistoryDetail> getDetails()
  {
    return details;
  }

  public void setDetails(ArrayList<CrnHistoryDetail> details)
  {
    this.details = details;
  }

  public void addHistoryDetail(CrnHistoryDetail aDetail)
  {
    this.details.add(aDetail);
  }
}
