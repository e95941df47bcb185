/*
 * Controls a monitoring report sent by email. The on/off flag and the recipient list are stored as
 * config properties in the "RclAdminService" family, so updateMonitoringConfiguration writes what
 * performMonitorFunction later reads. When monitoring is enabled and there are recipients,
 * performMonitorFunction asks the generator bean to build a payload file from the registered
 * contributors. It mails that file as "monitor-payload.zip" with the customer name and host name
 * in the subject, then deletes the file. Contributors are kept unique by name when added through
 * addMonitorFunctionContributor.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.ftl.util.EmailMessage;
import com.zennoza.ftl.util.Util;
import com.zennoza.rcl.AbstractRclAppContext;
import com.zennoza.rcl.RclEnvironment;
import com.zennoza.rcl.admin.CreateMonitorPayloadResult;
import com.zennoza.rcl.admin.IMonitorFunctionContributor;
import com.zennoza.rcl.admin.IMonitorPayloadGenerator;
import com.zennoza.rcl.customer.IRclCustomerEnvironment;
import com.zennoza.rcl.service.IAdminService;
import com.zennoza.rcl.service.IConfigPropertyService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdminService implements IAdminService {
      private static final Log log = LogFactory.getLog(AdminService.class);

      private IConfigPropertyService configPropertyService;

      /**
       * Starts empty; the setter replaces the list itself, and later additions go into whatever
       * list was set.
       */
      private List monitorFunctionContributors;

      private static final String ADMIN_SERVICE_FAMILY = "RclAdminService";
      private static final String MONITOR_FUNCTION_ENABLED = "rcl.admin.monitor.enabled";
      private static final String MONITOR_FUNCTION_DELIVER_TO = "rcl.admin.monitor.deliverTo";

      public AdminService() {
            monitorFunctionContributors = new ArrayList();
      }

      public void updateMonitoringConfiguration(boolean aIsEnabled, String aEmailAddresses) {
            // The flag is stored as the text "true" or "false", which isMonitorServiceEnabled
            // parses back.
            configPropertyService.setPropertyValue(MONITOR_FUNCTION_ENABLED, Boolean.toString(aIsEnabled), ADMIN_SERVICE_FAMILY, false);
            configPropertyService.setPropertyValue(MONITOR_FUNCTION_DELIVER_TO, aEmailAddresses, ADMIN_SERVICE_FAMILY, false);
      }

      public boolean isMonitorServiceEnabled() {
            // Only "true", in any case, enables monitoring; a missing property defaults to
            // "false", and any other text counts as false.
            return Boolean.valueOf(configPropertyService.getPropertyValue(MONITOR_FUNCTION_ENABLED, ADMIN_SERVICE_FAMILY, "false"));
      }

      public String getMonitorFunctionDeliverTo() {
            return configPropertyService.getPropertyValue(MONITOR_FUNCTION_DELIVER_TO, ADMIN_SERVICE_FAMILY, "");
      }

      public void performMonitorFunction() {
            if (isMonitorServiceEnabled()) {
                  String deliverTo = getMonitorFunctionDeliverTo();

                  // Null and empty both count as no recipients, but a whitespace-only value does
                  // not and goes on to sending.
                  if (!StringUtils.isEmpty(deliverTo)) {
                        log.debug("performing monitor function...");

                        // The generator is fetched from the application context on each call
                        // rather than injected.
                        IMonitorPayloadGenerator payloadGenerator = (IMonitorPayloadGenerator)AbstractRclAppContext.getAppContext().getBean("rclMonitorPayloadGenerator");
                        CreateMonitorPayloadResult payloadResult = payloadGenerator.createPayload(monitorFunctionContributors);

                        // On failure, the generator's reason is only logged and nothing is sent.
                        if (payloadResult.succeeded()) {
                              File monitorPayload = payloadResult.getPayload();

                              EmailMessage emailMessage = new EmailMessage();
                              emailMessage.setTo(deliverTo);
                              emailMessage.setSubject("[monitor] [" + RclEnvironment.getCustomerName() + "] [" + Util.getLocalHostName() + "]");
                              emailMessage.setBody("see attached");
                              emailMessage.addAttachment("monitor-payload.zip", monitorPayload);

                              IRclCustomerEnvironment rclCustomerEnvironment = (IRclCustomerEnvironment)AbstractRclAppContext.getAppContext().getBean("rclCustomerEnvironment");
                              try {
                                    // Sending sits in a try so that the payload file is deleted
                                    // whether sending succeeds or throws; any send exception still
                                    // reaches the caller.
                                    emailMessage.send(rclCustomerEnvironment.getSystemEmailConfig());
                              }
                              finally {
                                    if (monitorPayload != null) {
                                          // If immediate deletion fails, the file is marked for
                                          // removal when the JVM exits.
                                          if (!monitorPayload.delete()) {
                                                monitorPayload.deleteOnExit();
                                          }
                                    }
                              }
                        }
                        else {
                              log.warn("monitor payload generation failed [" + payloadResult.getFailureReasonOrCause() + "]");
                        }
                  }
                  else {
                        log.debug("no one to deliver monitor output to, nothing to do...");
                  }
            }
            else {
                  log.debug("monitoring function is not enabled...");
            }
      }

      public List getMonitorFunctionContributors() {
            return monitorFunctionContributors;
      }

      public void setMonitorFunctionContributors(List aMonitorFunctionContributors) {
            monitorFunctionContributors = aMonitorFunctionContributors;
      }

      /**
       * Replaces any contributor with the same name and appends the new one at the end; for
       * example, adding B2 named "B" to [A, B] gives [A, B2]. Names are compared with equals, so
       * every listed contributor must have a non-null name.
       */
      public void addMonitorFunctionContributor(final IMonitorFunctionContributor aContributor) {
            IMonitorFunctionContributor priorVersion = (IMonitorFunctionContributor)CollectionUtils.find(monitorFunctionContributors, new Predicate() {
                  public boolean evaluate(Object anObject) {
                        return ((IMonitorFunctionContributor)anObject).getName().equals(aContributor.getName());
                  }
            });

            if (priorVersion != null) {
                  log.warn("WARNING - there's already a monitor contributor named [" + aContributor.getName() + "], removing prior version to replace with new version, old version [" + priorVersion + "], new version [" + aContributor + "]");
                  // Removes the earlier contributor that the search found, and exactly one match
                  // is removed.
                  monitorFunctionContributors.remove(priorVersion);
            }

            monitorFunctionContributors.add(aContributor);
      }

      public IConfigPropertyService getConfigPropertyService() {
            return configPropertyService;
      }

      public void setConfigPropertyService(IConfigPropertyService aConfigPropertyService) {
            configPropertyService = aConfigPropertyService;
      }
}
