/*
 * Records one report execution statistic, made of user id, target report id and request id, for
 * each request that names a target report. The DAO may be injected through the setter; if it is
 * not, it is fetched once from the application context and kept in the field. Failures are
 * returned inside the processor result rather than thrown, and every other case reports success.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.RerExecutionProcessorResult;
import com.zennoza.rcl.metadata.ReportExecutionStatistic;
import com.zennoza.rcl.metadata.dao.IReportExecutionStatisticDao;
import com.zennoza.rcl.service.IExecutionStatisticsProcessor;
import com.zennoza.rcl.service.IRerPreExecutionContext;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecutionStatisticsProcessor 
  implements IExecutionStatisticsProcessor
{

  private static final Log log = LogFactory.getLog(ExecutionStatisticsProcessor.class);

  private IReportExecutionStatisticDao reportExecutionStatisticDao;

  public ExecutionStatisticsProcessor() {}

  public IReportExecutionStatisticDao getReportExecutionStatisticDao()
  {
    return reportExecutionStatisticDao;
  }

  public void setReportExecutionStatisticDao(IReportExecutionStatisticDao aReportExecutionStatisticDao)
  {
    this.reportExecutionStatisticDao = aReportExecutionStatisticDao;
  }

  @Override
  public RerExecutionProcessorResult processRequest(IRerPreExecutionContext aPreExecutionContext, String aExtraArgs)
  {
     try 
     {
       ReportExecutionRequestInfo  rerInfo = aPreExecutionContext.getRerInfo();
       // A request without a target report id saves nothing and still returns SUCCESSFUL.
       if (rerInfo.getTargetReportId() != null)
       {
         ReportExecutionStatistic     aStat =
           new ReportExecutionStatistic(rerInfo.getUserId(), 
                                        rerInfo.getTargetReportId(), 
                                        rerInfo.getRerId());
         // Lazy fallback: the "reportExecutionStatisticDao" bean is looked up only on first use
         // when no DAO was set, and then reused.
         if (reportExecutionStatisticDao == null)
         {
           reportExecutionStatisticDao =
              (IReportExecutionStatisticDao)
                 AbstractRclAppContext.getAppContext().getBean("reportExecutionStatisticDao");             
         }
         reportExecutionStatisticDao.save(aStat);
       }
     } catch (Exception e) {
       // Any exception, including a failed bean lookup or save, is wrapped in the returned result
       // instead of propagating to the caller.
       return new RerExecutionProcessorResult(e);
     }
     return RerExecutionProcessorResult.SUCCESSFUL;      
  }
}
