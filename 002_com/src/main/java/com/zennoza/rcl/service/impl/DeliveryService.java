/*
 * Runs report delivery for an execution request and manages output destinations. The three
 * doDelivery overloads chain from a request id, to its request info, to an explicit preference
 * set. The last one builds one delivery context from the request's user, report instance and
 * summary. It then hands each enabled preference, other than database-store and file-system types,
 * to the delivery agent of the matching destination in the user's organization. The destination
 * methods pass straight to the destination DAO, except deletion, which also detaches each
 * destination from its organization.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.delivery.DefaultDeliveryContext;
import com.zennoza.rcl.delivery.IDeliveryAgent;
import com.zennoza.rcl.delivery.ReportOutputDestination;
import com.zennoza.rcl.delivery.dao.IReportOutputDestinationDao;
import com.zennoza.rcl.reportservice.ReportExecutionRequest;
import com.zennoza.rcl.reportservice.ReportInstance;
import com.zennoza.rcl.reportservice.ReportInstanceSummary;
import com.zennoza.rcl.reportservice.dao.IReportExecutionRequestDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceDao;
import com.zennoza.rcl.reportservice.dao.IReportInstanceSummaryDao;
import com.zennoza.rcl.reportservice.dao.IReportOutputDataDao;
import com.zennoza.rcl.security.IRclUser;
import com.zennoza.rcl.security.Organization;
import com.zennoza.rcl.security.dao.IRclUserDao;
import com.zennoza.rcl.service.IDeliveryService;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;

public class DeliveryService implements IDeliveryService
{

  private static final Log              log                           =
    LogFactory.getLog(DeliveryService.class);

  /**
   * These collaborators are only set through the setters below; the delivery and destination
   * methods use them without a null check, so they must be injected first.
   */
  private IRclUserDao                   userDao;

  private IReportExecutionRequestDao    reportExecutionRequestDao;

  private IReportInstanceDao            reportInstanceDao;

  private IReportInstanceSummaryDao     reportInstanceSummaryDao;

  private IReportOutputDataDao          reportOutputDataDao;

  private IReportOutputDestinationDao   reportOutputDestinationDao;

  private JmsOperations                 deliveryServiceQueue;

  @Override
  public void doDelivery (Long aRerId)
  {
    // Loads the stored request and wraps it, so delivery by id follows the same path as delivery
    // by request info.
    ReportExecutionRequest rer =
      reportExecutionRequestDao.selectById(aRerId);
    doDelivery(new ReportExecutionRequestInfo(rer));
  }

  @Override
  public void doDelivery (ReportExecutionRequestInfo aReportExecutionRequest)
  {
    // Uses the delivery preferences saved with the request's own execution inputs.
    doDelivery(aReportExecutionRequest,
               aReportExecutionRequest.getReportExecutionInputs()
                                      .getDeliveryPreferences());
  }

  @Override
  public void doDelivery (ReportExecutionRequestInfo aRerInfo,
                          DeliveryPreferenceSet aDeliveryPreferences)
  {
    log.debug("starting delivery for RER [" + aRerInfo.getRerId() + "]");
    // The user is found by logon, and that user's organization later supplies every destination
    // used below.
    IRclUser forUser = userDao.selectByUserLogon(aRerInfo.getUserLogon());
    ReportInstance reportInstance =
      reportInstanceDao.selectByReportExecutionRequestId(aRerInfo.getRerId());
    ReportInstanceSummary reportInstanceSummary =
      reportInstanceSummaryDao.selectByRerId(aRerInfo.getRerId());
    // One context is shared by every agent called for this request, so all of them see the same
    // instance, summary and output data.
    DefaultDeliveryContext deliveryContext =
      new DefaultDeliveryContext(reportInstance, reportInstanceSummary,
                                 aRerInfo, reportOutputDataDao, forUser);
    try
    {
      for (Iterator itor = aDeliveryPreferences.getDeliveryPreferences().iterator();
           itor.hasNext(); )
      {
        IDeliveryPreference eachDeliveryPref = (IDeliveryPreference)itor.next();
        // Database-store and file-system preferences are skipped here whether or not they are
        // enabled; only the other types reach an agent.
        if (!(DeliveryTypeEnum.STORE_IN_DATABASE.equals(eachDeliveryPref.getDeliveryType()) ||
                DeliveryTypeEnum.FILE_SYSTEM.equals(eachDeliveryPref.getDeliveryType())))
        {
          if (eachDeliveryPref.isEnabled())
          {
            // The destination is resolved only among the user's organization destinations, by the
            // id stored in the preference.
            ReportOutputDestination destination =
              forUser.getOrganization().getDestinationById(eachDeliveryPref.getDestinationId());
            IDeliveryAgent deliveryAgent =

              destination.getDeliveryAgent(DeliveryService.class.getClassLoader());
            // Agents run in the preference set's iteration order; an exception from one stops the
            // later ones, but the finally block still cleans up the context.
            deliveryAgent.deliverTo(destination, eachDeliveryPref,
                                    deliveryContext);
          }
        }
      }
    }
    finally
    {
      deliveryContext.cleanUp(); // make sure to clean up the delivery context... regardless
    }
  }

  @Override
  public List getReportOutputDestinationsByOrganizationId (Long anOrganizationId)
  {
    return reportOutputDestinationDao.selectByOrganizationId(anOrganizationId);
  }

  @Override
  public ReportOutputDestination getReportOutputDestinationById (Long anId)
  {
    return reportOutputDestinationDao.selectById(anId);
  }

  @Override
  public void
    saveReportOutputDestination (ReportOutputDestination aReportOutputDestination)
  {
    reportOutputDestinationDao.save(aReportOutputDestination);
  }

  @Override
  public void deleteReportOutputDestinations (Long anId)
  {
    // Wraps the single id in a one-element array so both overloads share the same delete loop.
    deleteReportOutputDestinations(new Long[]{ anId });
  }

  @Override
  public void deleteReportOutputDestinations (Long[] anIds)
  {
    for (Long nId : anIds)
    {
      ReportOutputDestination destination =
        reportOutputDestinationDao.selectById(nId);
      // The destination is removed from its organization before its row is deleted, so the
      // organization stops listing it.
      Organization org = destination.getOrganization();
      org.removeDestination(destination);
      reportOutputDestinationDao.delete(nId);
    }
  }

  public IRclUserDao getUserDao ()
  {
    return userDao;
  }

  public void setUserDao (IRclUserDao aUserDao)
  {
    this.userDao = aUserDao;
  }

  public IReportInstanceDao getReportInstanceDao ()
  {
    return reportInstanceDao;
  }

  public void setReportInstanceDao (IReportInstanceDao aReportInstanceDao)
  {
    this.reportInstanceDao = aReportInstanceDao;
  }

  public IReportInstanceSummaryDao getReportInstanceSummaryDao ()
  {
    return reportInstanceSummaryDao;
  }

  public void setReportInstanceSummaryDao (IReportInstanceSummaryDao aReportInstanceSummaryDao)
  {
    this.reportInstanceSummaryDao = aReportInstanceSummaryDao;
  }

  public IReportOutputDataDao getReportOutputDataDao ()
  {
    return reportOutputDataDao;
  }

  public void setReportOutputDataDao (IReportOutputDataDao aReportOutputDataDao)
  {
    this.reportOutputDataDao = aReportOutputDataDao;
  }

  public JmsOperations getDeliveryServiceQueue ()
  {
    return deliveryServiceQueue;
  }

  public void setDeliveryServiceQueue (JmsOperations aDeliveryServiceQueue)
  {
    this.deliveryServiceQueue = aDeliveryServiceQueue;
  }

  public IReportExecutionRequestDao getReportExecutionRequestDao ()
  {
    return reportExecutionRequestDao;
  }

  public void setReportExecutionRequestDao (IReportExecutionRequestDao aReportExecutionRequestDao)
  {
    this.reportExecutionRequestDao = aReportExecutionRequestDao;
  }

  public IReportOutputDestinationDao getReportOutputDestinationDao ()
  {
    return reportOutputDestinationDao;
  }

  public void setReportOutputDestinationDao (IReportOutputDestinationDao aReportOutputDestinationDao)
  {
    this.reportOutputDestinationDao = aReportOutputDestinationDao;
  }
}
