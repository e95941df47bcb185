package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.core.DeliveryPreferenceSet;
import com.zennoza.rcl.core.DeliveryTypeEnum;
import com.zennoza.rcl.core.IDeliveryPreference;
import com.zennoza.rcl.service.IRerPostExecutionProcessor;
import com.zennoza.rcl.service.ReportExecutionRequestInfo;

import java.util.Collection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jms.core.JmsOperations;

public class DeliveryServiceProcessor implements IRerPostExecutionProcessor
{

  private static final Log log =
    LogFactory.getLog(DeliveryServiceProcessor.class);

  public DeliveryServiceProcessor () {}

  /**
   * queues the request for delivery if it has active delivery
   * preferences other than storing in the database
   * @param aExtraArgs - extra processing parameters (not used)
   * @return always true
   */
  @Override
  public boolean processRequest (ReportExecutionRequestInfo aRerInfo,
                                        String              aExtraArgs)
  {
    DeliveryPreferenceSet      deliveryPrefs =
      aRerInfo.getReportExecutionInputs().getDeliveryPreferences();
    Collection                 activeDeliveryPreferences =
      deliveryPrefs.getActiveDeliveryPreferences();
    IDeliveryPreference        storeInDbPref =
      deliveryPrefs.getDeliveryPreference(DeliveryTypeEnum.STORE_IN_DATABASE);
    // if the only active pref available is STORE_IN_DATABASE
    // then there is nothing more that needs to be processed
    if ( (activeDeliveryPreferences.size() > 1) ||
         ( (activeDeliveryPreferences.size() == 1) &&
           (!activeDeliveryPreferences.contains(storeInDbPref)) ) )
    {
      log.debug("generating JMS message for delivery of RER [" +
                aRerInfo.getRerId() + "]");
      JmsOperations deliveryServiceQueue =
        ((JmsOperations)(AbstractRclAppContext.getAppContext().getBean("deliveryTemplate")));
      deliveryServiceQueue.convertAndSend( new ReportExecutionRequestMessage(aRerInfo));
    }
    else
    {
      log.debug("RER [" + aRerInfo.getRerId() +
                "] has no delivery prefs that need action");
    }
    return true;
  }
}
