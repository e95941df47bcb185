/*
 * Spring application listener that hands the source of every AuthenticationSuccessEvent to the
 * customer environment's processSuccessfulLogin and ignores all other events. The environment
 * comes in through the setter and must be set before the first successful login is published.
 */
package com.zennoza.rcl.web.security;

import com.zennoza.rcl.customer.IRclCustomerEnvironment;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;

public class PostLoginHook implements ApplicationListener {
IRclCustomerEnvironment rclCustomerEnvironment;

public void onApplicationEvent(ApplicationEvent anEvent) {
    if (anEvent instanceof AuthenticationSuccessEvent)
    {
        rclCustomerEnvironment.processSuccessfulLogin(anEvent.getSource());
    }
}

public IRclCustomerEnvironment getRclCustomerEnvironment() {
    return rclCustomerEnvironment;
}

public void setRclCustomerEnvironment(IRclCustomerEnvironment aRclCustomerEnvironment) {
    rclCustomerEnvironment = aRclCustomerEnvironment;
}
}
