/*
 * Wraps one history detail record, the child objects that CrnHistory queries beneath a history and
 * then scans for run options. getAllHistoryDetailProperties adds detail text, detail time,
 * severity, options, parameters and output to the base property list. CrnHistory passes that set
 * to its child query, so each loaded detail already carries its options. The constructors only
 * hand their arguments to the base class.
 */
package com.zennoza.rcl.crn;

import com.zalvaza.cogfusion.ICognosSession;
import com.zalvaza.cogfusion.content.IBaseClass;
import com.zalvaza.cogfusion.enumeration.factory.IPropEnumFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CrnHistoryDetail extends AbstractCrnObject
{
  private static final Log log        = LogFactory.getLog(CrnHistoryDetail.class);

  public static final CrnProperties getAllHistoryDetailProperties(ICognosSession aCognosSession)
  {
    IPropEnumFactory propEnum = aCognosSession.getFactory().propEnum();
    return (AbstractCrnObject.getAllProperties(aCognosSession).add(
    propEnum.Detail(),
    propEnum.DetailTime(),
    propEnum.Severity(),
    propEnum.Options(),
    propEnum.Parameters(),
    propEnum.Output()));
  }

  /**
   * Used by CrnHistory to wrap each IBaseHistoryDetail query result; the raw object is read back
   * later through getRawCrnBaseObject.
   */
  protected CrnHistoryDetail(IBaseClass aCrnObject, CrnFacade aCrnFacade)
  {
    super(aCrnObject, aCrnFacade);
  }

  protected CrnHistoryDetail(String aSearchPath, IBaseClass aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath)
  {
    super(aSearchPath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
  }

  protected CrnHistoryDetail(ContentStorePath aContentStorePath, IBaseClass aCrnObject, CrnFacade aCrnFacade, boolean aParseDefaultNameFromPath)
  {
    super(aContentStorePath, aCrnObject, aCrnFacade, aParseDefaultNameFromPath);
  }

  @Override
  public CrnObjectClassEnum getObjectClassEnum()
  {
    return (CrnObjectClassEnum.historyDetail);
  }

  @Override
  public CrnProperties getAllProperties()
  {
    return getAllHistoryDetailProperties(getCognosSession());
  }
}
