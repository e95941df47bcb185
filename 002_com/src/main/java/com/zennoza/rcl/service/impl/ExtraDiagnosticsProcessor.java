/*
 * Adds a traceable marker filter to every query of the report when the environment enables extra
 * diagnostics; otherwise the report is left untouched. Either way the processor returns success.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.crn.FilterUsageEnum;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.IRerPreExecutionProcessor;

import java.util.List;

public class ExtraDiagnosticsProcessor implements IRerPreExecutionProcessor
{

  public ExtraDiagnosticsProcessor () {}

  /**
   * when enabled, adds an always-true marker filter to each query of the
   * report so the request can be traced in the generated queries
   * @param aExtraArgs - extra processing parameters (not used)
   * @return always SUCCESSFUL
   */
  @Override
  public RerExecutionProcessorResult 
   processRequest (IRerPreExecutionContext aPreExecutionContext,
                                                     String                  aExtraArgs)
  {
    if (RclEnvironment.isExtraDiagnosticsProcessorEnabled())
    {
      List<String> queryNames =
        aPreExecutionContext.getModifiedReport().getBiQueryNames();
      String originLabel =
        aPreExecutionContext.getRerInfo().getOrigin();
      for (String eachQueryName : queryNames)
      {
        // Builds a quoted literal from host name, request id, query name and origin; for host
        // app1, request 42, query Q1 and origin web it is 'RerId:app1-42-Q1-web'.
        String marker = "'RerId:" +
                         Util.getLocalHostNameFromCache() + 
                         "-" +
                         aPreExecutionContext.getRerInfo().getRerId() + 
                         "-" +
                         eachQueryName + 
                         "-" + 
                         originLabel +
                        "'";
        // Comparing the literal with itself is always true, so the required filter does not change
        // the query's rows while the marker shows up in the generated query text.
        aPreExecutionContext
            .getModifiedReport()
            .addDetailFilter(eachQueryName,
                             marker + " = " + marker,
                             FilterUsageEnum.REQUIRED);
      }
    }
    return RerExecutionProcessorResult.SUCCESSFUL;
  }
}
