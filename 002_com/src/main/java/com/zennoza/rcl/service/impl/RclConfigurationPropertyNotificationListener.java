/*
 * Turns JMX attribute-change notifications into stored configuration properties. As a filter it
 * admits only AttributeChangeNotification instances. The handler maps the source ObjectName to a
 * property name through the configuration service and writes the new value as text through the
 * property service. Only changed Integer values of mapped beans are written. Other types are
 * logged as errors, unmapped beans as warnings, and unchanged values are dropped quietly. Both
 * services must be injected before notifications arrive.
 */
package com.zennoza.rcl.service.impl;

import com.zennoza.rcl.service.IConfigPropertyService;
import com.zennoza.rcl.service.IRclConfigurationService;

import javax.management.AttributeChangeNotification;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RclConfigurationPropertyNotificationListener implements
        NotificationListener, NotificationFilter {

    public static final Log log = 
        LogFactory.getLog(RclConfigurationPropertyNotificationListener.class);

    
    
    
    private IRclConfigurationService configurationService;
    private IConfigPropertyService propertyService;
    
    /**
     * @return the configurationService
     */
    public IRclConfigurationService getConfigurationService() {
        return configurationService;
    }



    /**
     * @param aConfigurationService the configurationService to set
     */
    public void setConfigurationService(
            IRclConfigurationService aConfigurationService) {
        configurationService = aConfigurationService;
    }



    /**
     * @return the propertyService
     */
    public IConfigPropertyService getPropertyService() {
        return propertyService;
    }



    /**
     * @param aPropertyService the propertyService to set
     */
    public void setPropertyService(IConfigPropertyService aPropertyService) {
        propertyService = aPropertyService;
    }



    @Override
    public boolean isNotificationEnabled(Notification aNotification) {
        // isAssignableFrom admits AttributeChangeNotification and any subclass of it, the same set
        // an instanceof test would admit.
        return AttributeChangeNotification.class.isAssignableFrom(aNotification.getClass());
    }

    @Override
    public void handleNotification(Notification aNotification, Object aHandback) {
    	log.info("updating the persistent information for " + aNotification.getSource());
        // The type is checked again here, so other notifications are ignored even when delivered
        // without this filter.
        if (aNotification instanceof AttributeChangeNotification) {
            // we'll use this to grab the values
            AttributeChangeNotification changeNotification = (AttributeChangeNotification) aNotification;
            // Calls equals on the old value, so a non-null old value is expected; equal old and
            // new values skip the write entirely.
            if (!changeNotification.getOldValue().equals(changeNotification.getNewValue())) {
                 // get the name of the bean
                ObjectName name = (ObjectName) changeNotification.getSource();
                // The notification source must be an ObjectName for this cast; a null result means
                // no persistent property is mapped to that bean.
                String propertyName = configurationService.getPropertyNameFromJmxName(name);
                if (propertyName != null) {
                    // Only Integer values are stored; for any other type the error is logged and
                    // nothing is written.
                    if (!(changeNotification.getNewValue() instanceof Integer)) {
                        log.error("The new value is not a valid type. It is of type " + changeNotification.getNewValue().getClass());
                        return;
                    }
                    Integer newValue = (Integer) changeNotification.getNewValue();
                    // The value is stored as its decimal text, so 30 is written as "30", with
                    // "reportService" and false passed as the remaining arguments.
                    propertyService.setPropertyValue(propertyName, newValue.toString(), "reportService", false);
                } else {
                    log.warn("Unable to update the persistent value of " + name.getCanonicalName() + " there seems to be no mapped persistent property");
                }
            }
        }
    }
}
